/*
 * Parses one boolean config entry from a JSON object, taking its version from "fromVersion" and
 * its value from "value", or from "grayValue" through getValueKey.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条boolean配置属性内容
 */

public final class BooleanElement extends BaseElement {

    public boolean value;

    public boolean getValue() {
        return value;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BooleanElement, Value:" + value + ", VersionNo:" + versionNo;
    }

    /**
     * Never returns null: on a JSONException (missing key or wrong type) the trace is printed and
     * the element is returned with whatever was set, e.g. versionNo 0 and value false if
     * fromVersion is missing.
     */
    public static BooleanElement fromJson(JSONObject jsonObject) {
        BooleanElement element = null;
        try {
            element = new BooleanElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getBoolean(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Same as above, except that the value key comes from getValueKey, so gray entries fall back
     * to "value" when no grayValue is present.
     */
    public static BooleanElement fromJson(JSONObject jsonObject, boolean isGray) {
        BooleanElement element = null;
        try {
            element = new BooleanElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getBoolean(getValueKey(jsonObject, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }
}
