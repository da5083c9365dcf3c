/*
 * Builds the click report event, reportType 4, for a third-party ad in an ad space. The
 * constructor copies the platform, space ids, type code and session into ReportBase fields.
 * getParams turns them into one body object inside a data array on the base JSON from
 * Tools.getRepoBaseJson. isInstant and isNecessaryReport both return true.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoClick extends ReportBase implements ReportEvent{


    public RepoClick(int type, String hkUnitId, String thirdPartyUnitId, String sessionId
            , int typeCode) {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoClick:repoType=4", new Object[0]);
        }

        this.reportType = 4;
        this.platFormType = type;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.typeCode = typeCode;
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

    /**
     * Unlike RepoClose, this body includes ssnId. A JSONException on any put is printed, and the
     * keys already set are kept.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_CLICK");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("thirdPartySpIds", getThirdPartyUnitId());
            joBody.put("platformId", getPlatFormType());
            joBody.put("typeCode", getTypeCode());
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
