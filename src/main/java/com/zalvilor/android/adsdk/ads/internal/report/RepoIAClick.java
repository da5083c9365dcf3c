/*
 * Builds a click report, reportType 23, for an ad identified by its own ad id instead of
 * third-party ids. The body adds the space id, the session and an adType from
 * ReportBase.getAdType. isInstant and isNecessaryReport both return true.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoIAClick extends ReportBase implements ReportEvent {

    private String adId;

    public RepoIAClick(String hkUnitId, String adId, String sessionId) {
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent RepoIAClick:repoType=23", new Object[0]);
        }

        this.reportType = 23;
        this.hkUnitId = hkUnitId;
        this.adId = adId;
        this.sessionId = sessionId;
    }

    @Override
    public boolean isInstant() {
        return true;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * getAdType(context) is evaluated when the payload is built, not when the event is created. A
     * null adId or session drops that key, because JSONObject.put removes null values.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_IA_CLICK");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("adId", getAdId());
            joBody.put("adType", getAdType(context));
            joBody.put("count", 1);
            joBody.put("ssnId", getSessionId());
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
