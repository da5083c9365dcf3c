/*
 * Parses one int config entry from a JSON object, with version from "fromVersion" and the value
 * from "value" or "grayValue".
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条Int配置属性内容
 */

public final class IntElement extends BaseElement {

    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "IntElement, Value:" + value + ", VersionNo:" + versionNo;
    }

    /**
     * Returns a non-null element even when parsing fails; keys that were not read keep their
     * default of 0, so callers cannot tell a stored 0 from a missing key.
     */
    public static IntElement fromJson(JSONObject jsonObject) {
        IntElement element = null;
        try {
            element = new IntElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getInt(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Gray-aware variant: the value key falls back to "value" when isGray is false or "grayValue"
     * is absent.
     */
    public static IntElement fromJson(JSONObject jsonObject, boolean isGray) {
        IntElement element = null;
        try {
            element = new IntElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getInt(getValueKey(jsonObject, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }
}
