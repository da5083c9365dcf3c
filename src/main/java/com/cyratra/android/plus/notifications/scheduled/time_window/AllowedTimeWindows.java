/*
 * Holds one allowed daily time window as start and end hour and minute strings, read from JSON by
 * Gson and sent through either Java serialization or a Parcel. TimeWindowUtil compares the strings
 * for equality and parses each with Integer.parseInt into Calendar fields. A value that is not a
 * decimal number therefore makes that check throw NumberFormatException.
 */
package com.cyratra.android.plus.notifications.scheduled.time_window;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AllowedTimeWindows implements Serializable, Parcelable {

    private static final String START_HOUR = "startHour";
    private static final String START_MIN = "startMin";
    private static final String END_HOUR = "endHour";
    private static final String END_MIN = "endMin";

    public static final Creator<AllowedTimeWindows> CREATOR = new Creator<AllowedTimeWindows>() {
        @Override
        public AllowedTimeWindows createFromParcel(Parcel in) {
            return new AllowedTimeWindows(in);
        }

        @Override
        public AllowedTimeWindows[] newArray(int size) {
            return new AllowedTimeWindows[size];
        }
    };

    @NonNull
    @SerializedName(START_HOUR)
    @Size(min = 1, max = 2)
    private String startHour = "0";

    @NonNull
    @SerializedName(START_MIN)
    @Size(min = 1, max = 2)
    private String startMin = "0";

    @NonNull
    @SerializedName(END_HOUR)
    @Size(min = 1, max = 2)
    private String endHour = "0";

    @NonNull
    @SerializedName(END_MIN)
    @Size(min = 1, max = 2)
    private String endMin = "0";

    public AllowedTimeWindows() {
    }

    public int describeContents() {
        return 0;
    }

    @NonNull
    public String getEndHour() {
        return this.endHour;
    }

    @NonNull
    public String getEndMin() {
        return this.endMin;
    }

    @NonNull
    public String getStartHour() {
        return this.startHour;
    }

    @NonNull
    public String getStartMin() {
        return this.startMin;
    }

    /**
     * Each setter stores the value as given and returns this, so calls can be chained as
     * StubDataForActions does.
     */
    @NonNull
    public AllowedTimeWindows setEndHour(@NonNull @Size(min = 1, max = 2) String endHour) {
        this.endHour = endHour;

        return this;
    }

    @NonNull
    public AllowedTimeWindows setEndMin(@NonNull @Size(min = 1, max = 2) String endMin) {
        this.endMin = endMin;

        return this;
    }

    @NonNull
    public AllowedTimeWindows setStartHour(@NonNull @Size(min = 1, max = 2) String startHour) {
        this.startHour = startHour;

        return this;
    }

    @NonNull
    public AllowedTimeWindows setStartMin(@NonNull @Size(min = 1, max = 2) String startMin) {
        this.startMin = startMin;

        return this;
    }

    /**
     * The order start hour, start minute, end hour, end minute must match the Parcel constructor.
     */
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.startHour);
        dest.writeString(this.startMin);
        dest.writeString(this.endHour);
        dest.writeString(this.endMin);
    }

    protected AllowedTimeWindows(Parcel in) {
        this.startHour = in.readString();
        this.startMin = in.readString();
        this.endHour = in.readString();
        this.endMin = in.readString();
    }
}
