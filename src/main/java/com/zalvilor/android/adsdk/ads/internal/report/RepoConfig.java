/*
 * Reports the result of a config fetch, reportType 1, with a config code and a push-spaces string.
 * getParams builds one body from these and places it in a data array on the base JSON from
 * Tools.getRepoBaseJson. No ad-space, platform or session fields are set. isInstant returns false,
 * and isNecessaryReport returns true.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoConfig extends ReportBase implements ReportEvent {

    private int configCode;

    private String pushSpaces;

    public RepoConfig(String pushSpaces, int configCode) {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoConfig:repoType=1", new Object[0]);
        }

        this.reportType = 1;
        this.pushSpaces = pushSpaces;
        this.configCode = configCode;
    }

    public int getConfigCode() {
        return configCode;
    }

    /**
     * Substitutes NIL for a null value so the pushSpaces key is always written, since
     * JSONObject.put with a null value removes the key instead of storing it. The field itself
     * stays null. The chosen value is logged in dev mode.
     */
    public String getPushSpaces() {
        String pushSpaces = this.pushSpaces;
        if (pushSpaces == null) {
            pushSpaces = "NIL";
        }
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent config_pushSpaces=" + pushSpaces, new Object[0]);
        }
        return pushSpaces;
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }

    public void setConfigCode(int configCode) {
        this.configCode = configCode;
    }

    public void setPushSpaces(String pushSpaces) {
        this.pushSpaces = pushSpaces;
    }

    /**
     * getPushSpaces is called here, so every payload build also writes its dev-mode log line.
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject joBody = new JSONObject();
        try {
            joBody.put("eventname", "POLY_CONFIG");
            joBody.put("pushSpaces", getPushSpaces());
            joBody.put("configCode", getConfigCode());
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
