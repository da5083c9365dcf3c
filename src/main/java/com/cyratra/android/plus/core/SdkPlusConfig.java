/*
 * Models the full remote SDK Plus config as Gson reads it: the core section becomes a CoreConfig,
 * localization strings go through a dedicated adapter, and each feature section is kept as a raw
 * JsonElement for its own feature code to interpret. CoreLocalStorage stores and restores this
 * object as JSON, and SdkPlusConfigValidator checks the required core field before parsing. The
 * Parcelable methods move the core config, three feature sections as JSON text and the
 * localization list, in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.cyratra.android.plus.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.LocalizationStrings;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class handles the remote config file for the SDK Plus.
 * This config is intended to have multiple fields. each field contains a different configuration for each sdk's Module (Or API).
 * For example: localizationStrings field will contain the configuration of the localizationStrings field configuration
 */
public class SdkPlusConfig extends BaseConfig implements Parcelable {

    private static final String LOCALIZATION_STRINGS = "localizationStrings";
    private static final String SCHEDULED_NOTIFICATIONS_CONFIG = "scheduledNotifications";
    private static final String PUSH_NOTIFICATIONS_CONFIG = "pushNotifications";
    private static final String HOME_SCREEN_NEWS_CONFIG = "homeScreenNewsConfig";
    private static final String WIDGET_CONFIG = "widgetConfig";
    private static final String HOT_KEYWORDS_CONFIG = "hotKeywordsConfig";
    private static final String RE_ENGAGED_NOTIFICATION_CONFIG = "reEngagedNotificationConfig";

    /**
     * Feature sections are left as unparsed JsonElements; each is null when its key is absent from
     * the JSON.
     */
    @SerializedName(HOT_KEYWORDS_CONFIG)
    private JsonElement hotKeywordsConfig;

    @SerializedName(WIDGET_CONFIG)
    private JsonElement widgetConfig;

    @SerializedName(HOME_SCREEN_NEWS_CONFIG)
    private JsonElement homeScreenNewsConfig;

    @SerializedName(RE_ENGAGED_NOTIFICATION_CONFIG)
    private JsonElement reEngagedNotificationConfig;

    @SerializedName(SCHEDULED_NOTIFICATIONS_CONFIG)
    private JsonElement scheduledNotificationsConfig;

    @SerializedName(PUSH_NOTIFICATIONS_CONFIG)
    private JsonElement pushNotificationsConfig;

    /**
     * Read and written through the field-level adapter; the empty-list default stays when the JSON
     * has no localizationStrings key, so callers such as CoreUtil.getLocalizationStrings get a
     * list rather than null.
     */
    @JsonAdapter(LocalizationStrings.LocalizationStringsJsonAdapter.class)
    @SerializedName(LOCALIZATION_STRINGS)
    private ArrayList<LocalizationStrings> localizationStrings = new ArrayList<>();

    @SerializedName("core")
    private CoreConfig coreConfig;

    public SdkPlusConfig() {
    }

    /**
     * Returns a fresh mutable list on each call, holding only "core", the key the validator
     * requires; a caller may change it without affecting other callers.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Collections.singletonList("core"));
    }

    public CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public JsonElement getHomeScreenNewsConfig() {
        return homeScreenNewsConfig;
    }

    public JsonElement getHotKeywordsConfig() {
        return hotKeywordsConfig;
    }

    /**
     * A getter method for localization strings field
     *
     * @return ArrayList of {@link LocalizationStrings}
     */
    public ArrayList<LocalizationStrings> getLocalizationStrings() {
        return this.localizationStrings;
    }

    public JsonElement getPushNotificationsConfig() {
        return pushNotificationsConfig;
    }

    public JsonElement getReEngagedNotificationConfig() {
        return reEngagedNotificationConfig;
    }

    public JsonElement getScheduledNotificationsConfig() {
        return scheduledNotificationsConfig;
    }

    public JsonElement getWidgetConfig() {
        return widgetConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.coreConfig, flags);
        // A null section is written as an empty string, because the Parcel constructor turns an
        // empty string back into null rather than parsing it.
        if (pushNotificationsConfig != null) {
            dest.writeString(pushNotificationsConfig.toString());
        } else {
            dest.writeString("");
        }
        if (scheduledNotificationsConfig != null) {
            dest.writeString(scheduledNotificationsConfig.toString());
        } else {
            dest.writeString("");
        }
        if (homeScreenNewsConfig != null) {
            dest.writeString(homeScreenNewsConfig.toString());
        } else {
            dest.writeString("");
        }
        // The list goes last; the constructor reads it after the three strings, so reordering any
        // write here breaks the read.
        dest.writeList(this.localizationStrings);
    }

    public static final Parcelable.Creator<SdkPlusConfig> CREATOR = new Parcelable.Creator<SdkPlusConfig>() {
        public SdkPlusConfig createFromParcel(Parcel in) {
            return new SdkPlusConfig(in);
        }

        public SdkPlusConfig[] newArray(int size) {
            return new SdkPlusConfig[size];
        }
    };

    protected SdkPlusConfig(Parcel in) {
        // Reads in exactly the order writeToParcel writes: core config, push, scheduled, home
        // screen news, then localization strings.
        JsonParser jsonParser = new JsonParser();
        this.coreConfig = in.readParcelable(CoreConfig.class.getClassLoader());
        String pushConfig = in.readString();
        String scheduledConfig = in.readString();
        String homeScreenNewsConfig = in.readString();
        // TextUtils.isEmpty covers both the empty string written for a null section and a null
        // string, leaving the field null in either case.
        if (!TextUtils.isEmpty(pushConfig)) {
            this.pushNotificationsConfig = jsonParser.parse(pushConfig);
        }
        if (!TextUtils.isEmpty(scheduledConfig)) {
            this.scheduledNotificationsConfig = jsonParser.parse(scheduledConfig);
        }
        if (!TextUtils.isEmpty(homeScreenNewsConfig)) {
            this.homeScreenNewsConfig = jsonParser.parse(homeScreenNewsConfig);
        }
        // readList appends to an existing list, so the list is created here before reading into
        // it.
        this.localizationStrings = new ArrayList<>();
        in.readList(this.localizationStrings, LocalizationStrings.class.getClassLoader());
    }
}
