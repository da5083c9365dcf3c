/*
 * Reports a failed ad load, reportType 6, with the numeric error code stored as text. The
 * constructor fills the shared ReportBase fields, and getParams places one body with the error
 * code in a data array on the base JSON from Tools.getRepoBaseJson. isInstant returns false, and
 * isNecessaryReport returns the caller's flag.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoFailed extends ReportBase implements ReportEvent {

    private String errorCode;

    public RepoFailed(int type, int errorCode, String hkUnitId, String thirdPartyUnitId, String sessionId, int typeCode, boolean isReport) {
        if (DevModeFlags.enabled) {
            L.i(true, "repoAdEvent RepoFailed:repoType=6", new Object[0]);
        }

        this.reportType = 6;
        this.platFormType = type;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.typeCode = typeCode;
        // String concatenation turns the int into its decimal text, so -1 becomes "-1". After
        // construction the field can be null only if setErrorCode is later given null.
        this.errorCode = "" + errorCode;
        this.isReport = isReport;
        this.sessionId = sessionId;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    /**
     * NIL covers a null value set through setErrorCode, which keeps the errorCode key in the
     * payload.
     */
    public String getErrorCode() {
        if (errorCode == null) {
            return "NIL";
        }
        return errorCode;
    }

    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_LOAD_FAIL");
            joBody.put("spaceId", getHkUnitId());
            joBody.put("thirdPartySpIds", getThirdPartyUnitId());
            joBody.put("platformId", getPlatFormType());
            joBody.put("typeCode", getTypeCode());
            joBody.put("count", 1);
            joBody.put("errorCode", getErrorCode());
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

    /**
     * The caller decides at construction whether this failure must be reported.
     */
    @Override
    public boolean isNecessaryReport() {
        return isReport;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
