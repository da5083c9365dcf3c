/*
 * Parses one double config entry from a JSON object, with version from "fromVersion" and the value
 * from "value" or "grayValue".
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条Double配置属性内容
 */

public final class DoubleElement extends BaseElement {

    public double value;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DoubleElement, Value:" + value + ", VersionNo:" + versionNo;
    }

    /**
     * On a JSONException the partly filled element is still returned rather than null, so a
     * missing value shows up as 0.0 and a missing version as 0.
     */
    public static DoubleElement fromJson(JSONObject jsonObject) {
        DoubleElement element = null;
        try {
            element = new DoubleElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getDouble(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Gray-aware variant: getValueKey picks "grayValue" only if isGray is true and the key exists,
     * otherwise "value".
     */
    public static DoubleElement fromJson(JSONObject jsonObject, boolean isGray) {
        DoubleElement element = null;
        try {
            element = new DoubleElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getDouble(getValueKey(jsonObject, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }
}
