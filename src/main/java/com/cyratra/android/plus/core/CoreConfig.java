/*
 * Holds the core section of the remote config. Gson fills it from JSON through the serialized
 * field names, and it is passed between components as a Parcelable. getRequiredFields lists the
 * keys the validator insists on, and two optional fields carry defaults that apply when the JSON
 * leaves them out.
 */
package com.cyratra.android.plus.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.core.kill_switch.KillSwitchConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CoreConfig extends BaseConfig implements Parcelable {

    public static final String CORE_CONFIG = "core";
    private static final String CONFIG_REFRESH_JOB_TRIGGER_INTERVAL_MS = "configRefreshJobTriggerIntervalMs";
    /**
     * Package-visible so CoreConfigValidator can fetch the kill switch object under the same key.
     */
    static final String KILL_SWITCH = "killSwitch";
    private static final String KUSTO_REPORT_FREQUENCY = "kustoReportFrequency";
    private static final String CONFIG_CACHE_EXPIRATION_TIME_MS = "configCacheExpirationTimeMs";
    private static final String TABOOLA_API_KEY = "taboolaApiKey";
    private static final String CONFIG_VARIANT = "configVariant";
    private static final String CONFIG_VERSION = "_configVersion";


    @SerializedName(CONFIG_VERSION)
    private String configVersion;

    /**
     * Defaults to one day, which is 86,400,000 ms. Gson keeps this value when the key is absent
     * because the class has a no-argument constructor.
     */
    @SerializedName(CONFIG_CACHE_EXPIRATION_TIME_MS)
    private long configCacheExpirationTimeMs = TimeUnit.DAYS.toMillis(1);

    /**
     * Has no default, so it would read 0 if absent, but its key is in the required list.
     */
    @SerializedName(CONFIG_REFRESH_JOB_TRIGGER_INTERVAL_MS)
    private long configRefreshJobTriggerIntervalMs;

    /**
     * Defaults to 0.1 when the key is absent; this key is not in the required list.
     */
    @SerializedName(KUSTO_REPORT_FREQUENCY)
    private float kustoReportFrequency = 0.1f;

    @SerializedName(CONFIG_VARIANT)
    private String configVariant;

    @SerializedName(KILL_SWITCH)
    private KillSwitchConfig killSwitch;

    @SerializedName(TABOOLA_API_KEY)
    private String taboolaApiKey;

    /**
     * Returns a new mutable list of the five required keys on each call, so callers may add to it.
     * kustoReportFrequency and configCacheExpirationTimeMs are optional.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(CONFIG_VERSION, CONFIG_REFRESH_JOB_TRIGGER_INTERVAL_MS, CONFIG_VARIANT, TABOOLA_API_KEY, KILL_SWITCH));
    }

    public long getConfigCacheExpirationTimeMs() {
        return configCacheExpirationTimeMs;
    }

    public long getConfigRefreshJobTriggerIntervalMs() {
        return configRefreshJobTriggerIntervalMs;
    }

    public String getConfigVariant() {
        return configVariant;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public KillSwitchConfig getKillSwitch() {
        return killSwitch;
    }

    public float getKustoReportFrequency() {
        return kustoReportFrequency;
    }

    public String getTaboolaApiKey() {
        return taboolaApiKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields are written. Order here must match the Parcel constructor.
        dest.writeString(this.configVersion);
        dest.writeLong(this.configCacheExpirationTimeMs);
        dest.writeLong(this.configRefreshJobTriggerIntervalMs);
        dest.writeFloat(this.kustoReportFrequency);
        dest.writeString(this.configVariant);
        dest.writeString(this.taboolaApiKey);
        dest.writeParcelable(this.killSwitch, flags);
    }

    public CoreConfig() {
    }

    /**
     * Reads the fields in writeToParcel order, and restores the kill switch with its own class
     * loader.
     */
    CoreConfig(Parcel in) {
        this.configVersion = in.readString();
        this.configCacheExpirationTimeMs = in.readLong();
        this.configRefreshJobTriggerIntervalMs = in.readLong();
        this.kustoReportFrequency = in.readFloat();
        this.configVariant = in.readString();
        this.taboolaApiKey = in.readString();
        this.killSwitch = in.readParcelable(KillSwitchConfig.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CoreConfig> CREATOR = new Parcelable.Creator<CoreConfig>() {
        public CoreConfig createFromParcel(Parcel source) {
            return new CoreConfig(source);
        }

        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };
}
