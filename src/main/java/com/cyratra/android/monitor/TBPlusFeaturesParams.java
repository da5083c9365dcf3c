/*
 * Holds publisher, config and URL values from the feature entry under key 8, used by MonitorHelper
 * for init parameters, config URLs and an override config.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Keep
class TBPlusFeaturesParams extends TBAbsSdkFeature {

    public static final int KEY = 8;

    @SerializedName("pub_id")
    private String publisherName;

    @SerializedName("config_id")
    private String configId;

    @SerializedName("config_url")
    private String configUrl;

    @SerializedName("lang_url")
    private String langUrl;

    @SerializedName("override_config")
    private String overrideConfig;

    public TBPlusFeaturesParams() {
        super(KEY);
    }

    String getPublisherName() {
        return publisherName;
    }

    String getConfigId() {
        return configId;
    }

    String getConfigUrl() {
        return configUrl;
    }

    String getLangUrl() {
        return langUrl;
    }

    String getOverrideConfig() {
        return overrideConfig;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) {
        // optString gives "" for missing keys, and the keys match the @SerializedName values, so a
        // Gson-stored copy parses back into the same fields.
        publisherName = jsonObject.optString("pub_id");
        configId = jsonObject.optString("config_id");
        configUrl = jsonObject.optString("config_url");
        langUrl = jsonObject.optString("lang_url");
        overrideConfig = jsonObject.optString("override_config");
    }
}
