/*
 * Parses one string config entry from a JSON object, with version from "fromVersion" and the value
 * from "value" or "grayValue".
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条String配置属性内容
 */
public final class StringElement extends BaseElement {

    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "StringElement, Value:" + value + ", VersionNo:" + versionNo;
    }

    /**
     * Always returns an element; if the value key is missing, value stays null after the exception
     * is printed, and a missing version leaves 0.
     */
    public static StringElement fromJson(JSONObject jsonObject) {
        StringElement element = null;
        try {
            element = new StringElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getString(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Gray-aware variant: getValueKey picks "grayValue" when requested and present, otherwise it
     * falls back to "value".
     */
    public static StringElement fromJson(JSONObject jsonObject, boolean isGray) {
        StringElement element = null;
        try {
            element = new StringElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getString(getValueKey(jsonObject, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }
}
