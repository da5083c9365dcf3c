/*
 * Holds the read-more feature switch and a placement name, filled from JSON by Gson under the
 * serialized key names and passed between Android components as a Parcelable. With no JSON
 * applied, an instance is disabled and has an empty placement name.
 */
package com.cyratra.android.plus.notifications.scheduled.read_more;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadMoreItemConfig implements Parcelable {
    private static final String IS_READ_MORE_FEATURE_ENABLED = "isReadMoreFeatureEnabled";
    private static final String PLACEMENT_NAME = "placementName";

    public static final Creator<ReadMoreItemConfig> CREATOR = new Creator<ReadMoreItemConfig>() {
        @Override
        public ReadMoreItemConfig createFromParcel(Parcel in) {
            return new ReadMoreItemConfig(in);
        }

        @Override
        public ReadMoreItemConfig[] newArray(int size) {
            return new ReadMoreItemConfig[size];
        }
    };

    @SerializedName(IS_READ_MORE_FEATURE_ENABLED)
    private Boolean isReadMoreFeatureEnabled = false;

    @SerializedName(PLACEMENT_NAME)
    private String placementName = "";

    public ReadMoreItemConfig() {
    }

    /**
     * Builds a new mutable list of the two JSON keys on each call, so a caller may change it
     * without affecting later calls.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(
                IS_READ_MORE_FEATURE_ENABLED,
                PLACEMENT_NAME
        ));
    }

    public String getPlacementName() {
        return placementName;
    }

    public Boolean getReadMoreFeatureEnabled() {
        return isReadMoreFeatureEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order. writeValue tags the Boolean, so a null
        // flag comes back as null rather than failing.
        dest.writeValue(this.isReadMoreFeatureEnabled);
        dest.writeString(this.placementName);
    }

    protected ReadMoreItemConfig(Parcel in) {
        this.isReadMoreFeatureEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.placementName = in.readString();
    }
}
