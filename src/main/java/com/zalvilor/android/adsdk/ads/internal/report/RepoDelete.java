/*
 * Reports that an expired ad was deleted, reportType 27, identified by platform, space ids and ad
 * id. getParams puts one body object in a data array on the base JSON from Tools.getRepoBaseJson.
 * isInstant returns false, and isNecessaryReport returns the caller's flag.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoDelete extends ReportBase implements ReportEvent{

    private String adId;

    public RepoDelete(int type, String hkUnitId, String thirdPartyUnitId, String adId,
                      boolean isReport) {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoDelete:repoType=27", new Object[0]);
        }

        this.reportType = 27;
        this.platFormType = type;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.adId = adId;
        this.isReport = isReport;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    /**
     * Returns NIL for a null adId so the adId key is still written. JSONObject.put with a null
     * value would drop the key.
     */
    public String getAdId() {
        if (adId == null) {
            return "NIL";
        }
        return adId;
    }

    /**
     * No typeCode or session is sent for this event. count stays 1, and a JSONException on put is
     * printed rather than thrown.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_EXPIRED_DEL");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("thirdPartySpIds", getThirdPartyUnitId());
            joBody.put("platformId", getPlatFormType());
            joBody.put("adId", getAdId());
            joBody.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(joBody);

        JSONObject joRepog = Tools.getRepoBaseJson(context);
        try {
            joRepog.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return joRepog;
    }

    @Override
    public boolean isNecessaryReport() {
        return isReport;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
