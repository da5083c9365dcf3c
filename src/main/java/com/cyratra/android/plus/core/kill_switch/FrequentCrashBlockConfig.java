/*
 * Holds the settings for blocking notifications after frequent crashes: an on/off flag, how many
 * exceptions within a rolling period trigger a block, and how long the block lasts. Gson fills the
 * fields from the JSON keys named by the constants, and a key that is absent keeps the field's
 * initial value (enabled, 5 exceptions, a 1 day period, a 3 day block). The Parcelable methods
 * carry the four values between components, and writeToParcel and the Parcel constructor must
 * handle them in the same order.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class FrequentCrashBlockConfig implements Parcelable {
    private static final String IS_FREQUENT_CRASH_BLOCK_ENABLED = "isFrequentCrashBlockEnabled";
    private static final String EXCEPTION_COUNT_THRESHOLD = "exceptionCountThreshold";
    private static final String EXCEPTION_COUNT_PERIOD_MS = "exceptionCountPeriodMs";
    private static final String KILL_SWITCH_DURATION_MS = "killSwitchDurationMs";

    /**
     * Gson creates the object through this no-arg constructor, so the field initializers below
     * supply the defaults for any key the JSON leaves out.
     */
    public FrequentCrashBlockConfig() {

    }

    @SerializedName(IS_FREQUENT_CRASH_BLOCK_ENABLED)
    private boolean isFrequentCrashBlockEnabled = true; // default value
    @SerializedName(EXCEPTION_COUNT_THRESHOLD)
    private long exceptionCountThreshold = 5; // default value
    @SerializedName(EXCEPTION_COUNT_PERIOD_MS)
    private long exceptionCountPeriodMs = TimeUnit.DAYS.toMillis(1); // default value 1 day
    @SerializedName(KILL_SWITCH_DURATION_MS)
    private long killSwitchDurationMs = TimeUnit.DAYS.toMillis(3); // default value 3 day

    public long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }

    public long getExceptionCountThreshold() {
        return exceptionCountThreshold;
    }

    public long getKillSwitchDurationMs() {
        return killSwitchDurationMs;
    }

    public boolean isFrequentCrashBlockEnabled() {
        return isFrequentCrashBlockEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as a byte, 1 or 0, and the Parcel constructor reads any non-zero
        // byte back as true.
        dest.writeByte(this.isFrequentCrashBlockEnabled ? (byte) 1 : 0);
        dest.writeLong(this.exceptionCountThreshold);
        dest.writeLong(this.exceptionCountPeriodMs);
        dest.writeLong(this.killSwitchDurationMs);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If either side were
     * reordered, the three long values would be swapped silently, with no error.
     */
    protected FrequentCrashBlockConfig(Parcel in) {
        this.isFrequentCrashBlockEnabled = in.readByte() != 0;
        this.exceptionCountThreshold = in.readLong();
        this.exceptionCountPeriodMs = in.readLong();
        this.killSwitchDurationMs = in.readLong();
    }

    public static final Parcelable.Creator<FrequentCrashBlockConfig> CREATOR = new Parcelable.Creator<FrequentCrashBlockConfig>() {
        @Override
        public FrequentCrashBlockConfig createFromParcel(Parcel source) {
            return new FrequentCrashBlockConfig(source);
        }

        @Override
        public FrequentCrashBlockConfig[] newArray(int size) {
            return new FrequentCrashBlockConfig[size];
        }
    };
}
