/*
 * Builds the close-click report event, reportType 7, whose body sits in a one-element data array
 * on the base JSON from Tools.getRepoBaseJson. isInstant returns true, and isNecessaryReport
 * returns the caller's flag.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoClose extends ReportBase implements ReportEvent {

    /**
     * No typeCode parameter is taken, so getParams writes whatever value ReportBase's typeCode
     * field holds. sessionId is stored but getParams does not send it.
     */
    public RepoClose(int type, String hkUnitId, String thirdPartyUnitId, String sessionId,
                     boolean isReport) {
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent RepoClose:repoType=7", new Object[0]);
        }

        this.reportType = 7;
        this.platFormType = type;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.isReport = isReport;
        this.sessionId = sessionId;
    }

    @Override
    public boolean isInstant() {
        return true;
    }

    @Override
    public boolean isNecessaryReport() {
        return isReport;
    }

    /**
     * count is fixed at 1. A JSONException is printed, and the rest of the payload is still
     * returned.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_CLOSE_CLICK");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("thirdPartySpIds", getThirdPartyUnitId());
            joBody.put("platformId", getPlatFormType());
            joBody.put("typeCode", getTypeCode());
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
