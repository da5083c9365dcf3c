/*
 * Builds an app-load report event, reportType 21, that carries how many ad spaces a load asked
 * for. The constructor keeps the concurrency info in unitCount, but getParams sends only count, as
 * loadSpCount, together with the space id and type code. The payload is the base JSON from
 * Tools.getRepoBaseJson with one body object in a data array. isInstant and isNecessaryReport both
 * return false.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoAppRequest extends ReportBase implements ReportEvent{

    /**
     * 本地请求的广告位总数
     */
    private JSONObject unitCount;

    /**
     * 请求的广告位总数
     */
    private int count;

    /**
     * concurrentInfo must be non-null whenever DevModeFlags.enabled is set, because its toString
     * is called for the log line.
     */
    public RepoAppRequest(int typeCode, JSONObject concurrentInfo, String hkUnitId, int count) {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoAppRequest:repoType=21"
                    + " unitCount:" + concurrentInfo.toString(), new Object[0]);
        }

        this.reportType = 21;
        this.typeCode = typeCode;
        this.hkUnitId = hkUnitId;
        this.count = count;
        this.unitCount = concurrentInfo;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean isNecessaryReport() {
        return false;
    }

    public int getCount() {
        return count;
    }

    public JSONObject getUnitCount() {
        return unitCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUnitCount(JSONObject unitCount) {
        this.unitCount = unitCount;
    }

    /**
     * count is fixed at 1 per event, while loadSpCount carries the constructor's count. For
     * example, a count of 3 gives loadSpCount 3 and count 1. A JSONException from put is printed
     * and that key is skipped.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_APP_LOAD");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("typeCode", getTypeCode());
            joBody.put("count", 1);
            joBody.put("loadSpCount", getCount());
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
