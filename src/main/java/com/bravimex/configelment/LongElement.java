/*
 * Parses one long config entry from a JSON object; the version is still read as an int from
 * "fromVersion", and only the value is read as a long.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条Long配置属性内容
 */

public final class LongElement extends BaseElement {

    public long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "LongElement, Value:" + value + ", VersionNo:" + versionNo;
    }

    /**
     * A JSONException is printed, not rethrown, and the element comes back with defaults (0) for
     * any field that failed to parse.
     */
    public static LongElement fromJson(JSONObject jsonObject) {
        LongElement element = null;
        try {
            element = new LongElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getLong(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Gray-aware variant: it reads "grayValue" only when isGray is true and the key exists,
     * otherwise "value".
     */
    public static LongElement fromJson(JSONObject jsonObject, boolean isGray) {
        LongElement element = null;
        try {
            element = new LongElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            element.setValue(jsonObject.getLong(getValueKey(jsonObject, isGray)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }
}
