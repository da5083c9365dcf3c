/*
 * Shared base for single typed config entries read from JSON: it holds the "fromVersion" number
 * and chooses which key supplies the value.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * 定制属性配置表模板类
 */

public abstract class BaseElement {
    public static final String VALUE_TAG = "value";
    public static final String GRAY_VALUE_TAG = "grayValue";
    public static final String VERSION_TAG = "fromVersion";

    public int versionNo;

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * Uses "grayValue" only when isGray is set and that key exists; for example, isGray true with
     * no grayValue falls back to "value".
     */
    public static String getValueKey(JSONObject jsonObject, boolean isGray) {
        return isGray && jsonObject.has(GRAY_VALUE_TAG) ? GRAY_VALUE_TAG : VALUE_TAG;
    }
}
