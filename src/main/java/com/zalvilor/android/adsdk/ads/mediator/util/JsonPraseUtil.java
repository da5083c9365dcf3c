package com.zalvilor.android.adsdk.ads.mediator.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reads: absent or broken input gives null, "" or 0 instead of an exception.
 */
public class JsonPraseUtil {

    /**
     * The parsed object, or null for empty or invalid text.
     */
    public static JSONObject praseJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The value as text (nested objects and arrays as JSON), "" when the object or key is missing.
     */
    public static String getStr4JsonObj(JSONObject object, String key) {
        return object == null ? "" : object.optString(key, "");
    }

    public static int getInt4JsonObj(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key, 0);
    }
}
