/*
 * Copies PicURL and DownLoadURL from the given JSON into a new object, or returns null for null
 * input. Both keys are written even when absent from the input, taking optString's fallback value.
 */
package com.ralsalia.calculator.cc.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告结果
 */
public class OperateAdResult implements CCResult {

    @Override
    public JSONObject getResult(JSONObject json) {
        JSONObject jsonObject = null;
        if (null != json) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("PicURL", json.optString("PicURL"));
                jsonObject.put("DownLoadURL", json.optString("DownLoadURL"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
