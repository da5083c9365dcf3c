/*
 * Maps each feature enum to its section of the config JSON held by CCManager: praise-guide and
 * commercial-ad flags, the software update object, and the list of operate ads. Each lookup
 * returns null when no config is loaded or the section is missing.
 */
package com.ralsalia.calculator.cc;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCType {


    static JSONObject getJson(CCBooleanType type) {
        JSONObject json = null;
        JSONObject org = CCManager.getCCJson();
        if (org == null) {
            return null;
        }
        try {
            // GUIDE_PAUSE and GUIDE_FAV read the same PraiseGuide object; the ad types read Ad1 to
            // Ad4 inside CommerceAd.
            switch (type) {

                case GUIDE_PAUSE:
                case GUIDE_FAV:
                    json = org.optJSONObject("PraiseGuide");
                    break;

                case AD_1:
                    // optJSONObject returns null for a missing CommerceAd, so the chained call
                    // throws; the catch below turns that into a null result.
                    json = org.optJSONObject("CommerceAd").optJSONObject("Ad1");
                    break;
                case AD_2:
                    json = org.optJSONObject("CommerceAd").optJSONObject("Ad2");
                    break;
                case AD_3:
                    json = org.optJSONObject("CommerceAd").optJSONObject("Ad3");
                    break;
                case AD_4:
                    json = org.optJSONObject("CommerceAd").optJSONObject("Ad4");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    static JSONObject getJson(CCJsonType type) {
        JSONObject json = null;
        JSONObject org = CCManager.getCCJson();
        if (org == null) {
            return null;
        }
        try {
            switch (type) {
                case UPDATE:
                    json = org.optJSONObject("SoftwareUg");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    static JSONArray getJsonArray(CCJsonArrayType type) {
        JSONArray json = null;
        JSONObject org = CCManager.getCCJson();
        if (org == null) {
            return null;
        }
        try {
            switch (type) {
                case OPERATE_AD:
                    // A missing OperateAd also throws on the chained call and ends as null through
                    // the catch; each entry of Ads is gated separately by CCManager.
                    json = org.optJSONObject("OperateAd").optJSONArray("Ads");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public enum CCBooleanType {
        GUIDE_PAUSE,
        GUIDE_FAV,

        AD_1,
        AD_2,
        AD_3,
        AD_4
    }

    public enum CCJsonType {
        UPDATE,
    }

    public enum CCJsonArrayType {
        OPERATE_AD
    }
}
