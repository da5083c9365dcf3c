package com.zalvilor.android.adsdk.ads.mediator.util;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a placement's "levSdk" config, the list of ad networks that may fill it: each entry has the
 * network's platform id, its own unit id ("spaceKey") and a weight.
 */
public class DataResolver {

    /**
     * One entry per network of the list, never null. The SDK's own server (HAWK) is port type 2,
     * every other network port type 1.
     */
    public static List<PlatFormAlgEntity> getOtherPlatFormConfs(String levSdk, String hawkUnid) {
        return getOtherPlatFormConfs(levSdk, hawkUnid, null);
    }

    /**
     * As above, keeping only the networks whose ids are given (all of them for null).
     */
    public static List<PlatFormAlgEntity> getOtherPlatFormConfs(String levSdk, String hawkUnid, int[] onlyIds) {
        List<PlatFormAlgEntity> platForms = new ArrayList<>();
        for (JSONObject entry : entries(levSdk)) {
            int id = entry.optInt("id", 0);
            if (onlyIds != null && !contains(onlyIds, id)) {
                continue;
            }
            platForms.add(new PlatFormAlgEntity.Build()
                    .setId(id)
                    .setName(name(id))
                    .setUnid(entry.optString("spaceKey", ""))
                    .setHawkUnid(hawkUnid)
                    .setWeight(entry.optInt("weight", 0))
                    .setPortType(id == HawkAdPlatform.PlatForms.HAWK.id ? 2 : 1)
                    .build());
        }
        return platForms;
    }

    /**
     * The parameters a banner or interstitial adapter reads: the network's unit id under the keys
     * the adapters use.
     */
    public static Map<String, String> getServerParams(PlatFormAlgEntity platForm) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_unit", platForm.getUnid());
        params.put("pubid", platForm.getUnid());
        params.put("placementid", platForm.getUnid());
        return params;
    }

    public static boolean isEnabled(String levSdk, int platformId) {
        for (JSONObject entry : entries(levSdk)) {
            if (entry.optInt("id", 0) == platformId) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> entries(String levSdk) {
        List<JSONObject> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(levSdk);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        } catch (JSONException | NullPointerException e) {
            L.e("bad levSdk config: %1$s", levSdk);
        }
        return entries;
    }

    private static boolean contains(int[] ids, int id) {
        for (int each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private static String name(int id) {
        for (HawkAdPlatform.PlatForms platForm : HawkAdPlatform.PlatForms.values()) {
            if (platForm.id == id) {
                return platForm.name();
            }
        }
        return "";
    }
}
