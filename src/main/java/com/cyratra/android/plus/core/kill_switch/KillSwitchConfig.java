/*
 * Top-level kill switch settings: a list of blocked device names and the nested frequent-crash
 * block settings. Gson maps both from the JSON keys held in the constants. Both fields start
 * non-null, so an absent key leaves an empty list and a default FrequentCrashBlockConfig. When
 * parcelled, the nested config is written first and the string list second, and the Parcel
 * constructor reads them back in that same order.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KillSwitchConfig implements Parcelable {
    private static final String BLOCKED_DEVICES = "blockedDevices";
    private static final String FREQUENT_CRASH_BLOCK = "frequentCrashBlock";

    public KillSwitchConfig() {
    }

    /**
     * Builds a new mutable list holding only the frequent-crash key, so a caller may change it
     * without affecting later calls.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Collections.singletonList(FREQUENT_CRASH_BLOCK));
    }

    @SerializedName(FREQUENT_CRASH_BLOCK)
    private FrequentCrashBlockConfig frequentCrashBlockConfig = new FrequentCrashBlockConfig();

    @SerializedName(BLOCKED_DEVICES)
    private List<String> blockedDevices = new ArrayList<>();

    @Size(min = 0)
    @NonNull
    public List<String> getBlockedDevices() {
        return blockedDevices;
    }

    @NonNull
    public FrequentCrashBlockConfig getFrequentCrashBlockConfig() {
        return frequentCrashBlockConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.frequentCrashBlockConfig, flags);
        dest.writeStringList(this.blockedDevices);
    }

    protected KillSwitchConfig(Parcel in) {
        // Passes the nested class's own class loader so that the nested Parcelable can be found
        // and rebuilt.
        this.frequentCrashBlockConfig = in.readParcelable(FrequentCrashBlockConfig.class.getClassLoader());
        this.blockedDevices = in.createStringArrayList();
    }

    public static final Parcelable.Creator<KillSwitchConfig> CREATOR = new Parcelable.Creator<KillSwitchConfig>() {
        @Override
        public KillSwitchConfig createFromParcel(Parcel source) {
            return new KillSwitchConfig(source);
        }

        @Override
        public KillSwitchConfig[] newArray(int size) {
            return new KillSwitchConfig[size];
        }
    };
}
