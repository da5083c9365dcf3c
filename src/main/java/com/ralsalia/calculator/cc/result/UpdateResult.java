/*
 * Turns the UgType flags of a config entry into an update descriptor holding upType and
 * VersionCode, or returns null when the input or UgType is missing or no flag is true.
 */
package com.ralsalia.calculator.cc.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新结果
 */
public class UpdateResult implements CCResult {

    @Override
    public JSONObject getResult(JSONObject json) {
        JSONObject jsonObject = null;
        if (null != json) {
            JSONObject ugType = json.optJSONObject("UgType");
            if (null != ugType) {
                // The checks run Normal, Ignore, then Force, each replacing the object, so the
                // last true flag wins: Normal and Force both true gives upType 3.
                if (ugType.optBoolean("Normal", false)) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("upType", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ugType.optBoolean("Ignore", false)) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("upType", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ugType.optBoolean("Force", false)) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("upType", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (null != jsonObject) {
                    try {
                        // VersionCode is copied as a long, 0 when absent, and only once some
                        // upType has been set.
                        jsonObject.put("VersionCode", json.optLong("VersionCode", 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonObject;
    }

}
