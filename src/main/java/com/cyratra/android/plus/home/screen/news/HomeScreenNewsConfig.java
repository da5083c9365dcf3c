/*
 * Holds the home screen news settings: the on/off flag, the refresh interval, the minimum gap
 * between renders, the daily trigger cap, the allowed time windows and what to open. Each field
 * has a default that applies when the JSON leaves it out. The @SerializedName keys map the JSON
 * fields to these members. The class is also Parcelable, and the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.cyratra.android.plus.home.screen.news;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.notifications.scheduled.time_window.AllowedTimeWindows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeScreenNewsConfig extends BaseConfig implements Parcelable {

    public static final String IS_HOME_SCREEN_FEATURE_ENABLED = "isHomeScreenFeatureEnabled";
    public static final String HOME_SCREEN_REFRESH_INTERVAL_MS = "refreshIntervalMs";

    public static final String PLACEMENT_TO_OPEN = "placementToOpen";

    /**
     * This key is private, and neither it nor the placement key is in getRequiredFields. Both may
     * be missing and then keep their empty string defaults.
     */
    private static final String URL_TO_OPEN = "urlToOpen";

    public static final String HOME_SCREEN_MIN_INTERVAL_BETWEEN_RENDER_MS = "minIntervalBetweenRenderMs";
    public static final String HOME_SCREEN_TRIGGER_PER_DAY = "maxTriggerCountPerDay";
    public static final String HOME_SCREEN_ALLOWED_TIME_WINDOWS = "allowedTimeWindows";

    @SerializedName(HOME_SCREEN_REFRESH_INTERVAL_MS)
    private long homeScreenRefreshIntervalMs = 15 * 60 * 1000; // 15 min default

    @SerializedName(PLACEMENT_TO_OPEN)
    @NonNull
    @Size(min = 0)
    private String placementToOpen = "";

    @SerializedName(URL_TO_OPEN)
    @NonNull
    @Size(min = 0)
    private String urlToOpen = "";

    @SerializedName(HOME_SCREEN_MIN_INTERVAL_BETWEEN_RENDER_MS)
    private long minIntervalBetweenRenderMs = 20 * 60 * 1000; // 20 min default
    @SerializedName(HOME_SCREEN_TRIGGER_PER_DAY)
    private int maxTriggerCountPerDay = 1;
    @SerializedName(HOME_SCREEN_ALLOWED_TIME_WINDOWS)
    @NonNull
    @Size(min = 0)
    private List<AllowedTimeWindows> allowedIntervals = new ArrayList<>();
    @SerializedName(IS_HOME_SCREEN_FEATURE_ENABLED)
    private boolean isHomeScreenFeatureEnabled;

    public HomeScreenNewsConfig() {
    }

    /**
     * The read order here must match writeToParcel field for field; reordering either side shifts
     * every later value. A null list is replaced by an empty one, so the non-null contract of
     * getAllowedIntervals still holds.
     */
    protected HomeScreenNewsConfig(Parcel in) {
        homeScreenRefreshIntervalMs = in.readLong();
        placementToOpen = in.readString();
        urlToOpen = in.readString();
        minIntervalBetweenRenderMs = in.readLong();
        maxTriggerCountPerDay = in.readInt();
        isHomeScreenFeatureEnabled = in.readByte() != 0;
        List<AllowedTimeWindows> allowedTimeWindowsList = in.createTypedArrayList(AllowedTimeWindows.CREATOR);
        allowedIntervals = allowedTimeWindowsList != null ? allowedTimeWindowsList : new ArrayList<>();
    }

    /**
     * A new list is built on each call, so a caller may change it freely.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(
                IS_HOME_SCREEN_FEATURE_ENABLED,
                HOME_SCREEN_REFRESH_INTERVAL_MS,
                HOME_SCREEN_MIN_INTERVAL_BETWEEN_RENDER_MS,
                HOME_SCREEN_TRIGGER_PER_DAY,
                HOME_SCREEN_ALLOWED_TIME_WINDOWS
        ));
    }

    @NonNull
    @Size(min = 0)
    public List<AllowedTimeWindows> getAllowedIntervals() {
        return this.allowedIntervals;
    }

    public long getHomeScreenMinIntervalBetweenRenderMs() {
        return minIntervalBetweenRenderMs;
    }

    public long getHomeScreenRefreshIntervalMs() {
        return homeScreenRefreshIntervalMs;
    }

    public int getMaxTriggerCountPerDay() {
        // For example, a configured 0 or -3 gives 1, and 5 stays 5. writeToParcel still writes the
        // raw field, so an unclamped value survives a round trip through a Parcel.
        return Math.max(maxTriggerCountPerDay, 1);
    }

    @NonNull
    @Size(min = 0)
    public String getPlacementToOpen() {
        return placementToOpen;
    }

    @NonNull
    @Size(min = 0)
    public String getUrlToOpen() {
        return urlToOpen;
    }

    public boolean isHomeScreenFeatureEnabled() {
        return isHomeScreenFeatureEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(homeScreenRefreshIntervalMs);
        dest.writeString(placementToOpen);
        dest.writeString(urlToOpen);
        dest.writeLong(minIntervalBetweenRenderMs);
        dest.writeInt(maxTriggerCountPerDay);
        dest.writeByte((byte) (isHomeScreenFeatureEnabled ? 1 : 0));
        // The time windows are written last, which matches the constructor reading them last.
        dest.writeTypedList(this.allowedIntervals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HomeScreenNewsConfig> CREATOR = new Creator<HomeScreenNewsConfig>() {
        @Override
        public HomeScreenNewsConfig createFromParcel(Parcel in) {
            return new HomeScreenNewsConfig(in);
        }

        @Override
        public HomeScreenNewsConfig[] newArray(int size) {
            return new HomeScreenNewsConfig[size];
        }
    };
}
