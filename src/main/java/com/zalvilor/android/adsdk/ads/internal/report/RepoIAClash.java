/*
 * Builds a clash report, reportType 26, that carries only an ad id and no space, platform or
 * session fields. getParams places the body in a one-element data array on top of
 * Tools.getRepoBaseJson. isInstant returns false, and isNecessaryReport always returns true.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoIAClash extends ReportBase implements ReportEvent {

    private String adId;


    public RepoIAClash(String adId) {
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent RepoIAClash:repoType=26", new Object[0]);
        }

        this.reportType = 26;
        this.adId = adId;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Returns the raw value with no NIL substitute. A null adId makes JSONObject.put drop the adId
     * key from the body.
     */
    public String getAdId() {
        return adId;
    }

    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_IA_CLASH");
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
}
