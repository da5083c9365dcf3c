/*
 * Builds an app-request report event, tagged with reportType 22, that records whether an ad came
 * back. The constructor fills the shared ReportBase fields. getParams wraps one body object in a
 * data array on top of the base JSON from Tools.getRepoBaseJson. isInstant returns false, and
 * isNecessaryReport returns the flag passed to the constructor.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoAppGet extends ReportBase implements ReportEvent {

    private int hasAd;

    /**
     * sessionId is stored on the event, but getParams does not write it into the payload.
     */
    public RepoAppGet(int type, String hkUnitId, String thirdPartyUnitId, String sessionId,
                      int typeCode, int hasAd, boolean isReport) {
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent RepoAppGet:repoType=22", new Object[0]);
        }

        this.reportType = 22;
        this.platFormType = type;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.typeCode = typeCode;
        this.hasAd = hasAd;
        this.isReport = isReport;
        this.sessionId = sessionId;
    }

    public int getHasAd() {
        return hasAd;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    /**
     * count is always 1 for a single event. Each JSONException is caught and printed, so a failed
     * put leaves that key out and the method still returns a payload.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_APP_REQUEST");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("thirdPartySpIds", getThirdPartyUnitId());
            joBody.put("platformId", getPlatFormType());
            joBody.put("typeCode", getTypeCode());
            joBody.put("count", 1);
            joBody.put("hasAd", getHasAd());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(joBody);

        // The body goes under data as a one-element array. For example, hasAd 1 gives data
        // [{eventname POLY_APP_REQUEST, count 1, hasAd 1, ...}] merged into the base object.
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

    public void setHasAd(int hasAd) {
        this.hasAd = hasAd;
    }
}
