/*
 * Carries the hot keywords feature settings, filled by Gson through the SerializedName keys and
 * passed between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order: the enabled flag as a byte, then protocolVersion, methodName, appType and
 * finally the lifespan.
 */
package com.cyratra.android.hotkeywords.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class HotKeywordsConfig extends BaseConfig implements Parcelable {

    private static final String KEYWORD_LIFESPAN_INTERVAL_MS = "keywordLifespanIntervalMs";
    private static final String IS_HOT_KEYWORDS_FEATURE_ENABLED = "isHotKeywordsFeatureEnabled";
    private static final String PROTOCOL_VERSION = "protocolVersion";
    private static final String METHOD_NAME = "methodName";
    private static final String APP_TYPE = "appType";

    public static final Parcelable.Creator<HotKeywordsConfig> CREATOR = new Parcelable.Creator<HotKeywordsConfig>() {
        @Override
        public HotKeywordsConfig createFromParcel(Parcel source) {
            return new HotKeywordsConfig(source);
        }

        @Override
        public HotKeywordsConfig[] newArray(int size) {
            return new HotKeywordsConfig[size];
        }
    };
    @SerializedName(KEYWORD_LIFESPAN_INTERVAL_MS)
    private long keywordLifespanIntervalMs = 1000 * 60 * 60 * 24;
    @SerializedName(IS_HOT_KEYWORDS_FEATURE_ENABLED)
    private boolean isHotKeywordsFeatureEnabled;
    @SerializedName(PROTOCOL_VERSION)
    private String protocolVersion;
    @SerializedName(METHOD_NAME)
    private String methodName;
    @SerializedName(APP_TYPE)
    private String appType;

    public HotKeywordsConfig() {
    }

    /**
     * Lists every serialized key except the lifespan key; a new list is made on each call, so
     * callers may change it freely.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(IS_HOT_KEYWORDS_FEATURE_ENABLED, PROTOCOL_VERSION, METHOD_NAME, APP_TYPE));
    }

    protected HotKeywordsConfig(Parcel in) {
        // Reads in the same order writeToParcel writes; any non-zero byte gives true.
        this.isHotKeywordsFeatureEnabled = in.readByte() != 0;
        this.protocolVersion = in.readString();
        this.methodName = in.readString();
        this.appType = in.readString();
        this.keywordLifespanIntervalMs = in.readLong();
    }

    public String getAppType() {
        return appType;
    }

    public long getKeywordLifespanIntervalMs() {
        return keywordLifespanIntervalMs;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isHotKeywordsFeatureEnabled() {
        return isHotKeywordsFeatureEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isHotKeywordsFeatureEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.protocolVersion);
        dest.writeString(this.methodName);
        dest.writeString(this.appType);
        dest.writeLong(this.keywordLifespanIntervalMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
