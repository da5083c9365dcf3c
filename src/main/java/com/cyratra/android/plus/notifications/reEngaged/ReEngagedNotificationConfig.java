/*
 * Holds the remote settings for the re-engagement notification, filled by Gson from JSON whose
 * keys match the SerializedName constants. Each field starts with a default that stays in place
 * when its key is absent. getRequiredFields lists the keys a validator checks before parsing.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class ReEngagedNotificationConfig extends BaseConfig {

    /**
     * Each key string serves both the SerializedName annotation and the required-field list, so
     * renaming the constant keeps the two in step.
     */
    private static final String IS_RE_ENGAGED_NOTIFICATION_FEATURE_ENABLED = "isReEngagedNotificationFeatureEnabled";
    private static final String NON_ACTIVE_INTERVAL_MS = "nonActiveIntervalMs";
    private static final String NOTIFICATION_RENDER_LIMIT = "notificationRenderLimit";
    private static final String NOTIFICATION_TITLE = "notificationTitle";
    private static final String NOTIFICATION_MESSAGE = "notificationMessage";
    private static final String NOTIFICATION_IMAGE_URL = "notificationImageUrl";
    private static final String NOTIFICATION_RESET_INTERVAL_MS = "notificationResetIntervalMs";

    @SerializedName(IS_RE_ENGAGED_NOTIFICATION_FEATURE_ENABLED)
    private boolean isReEngagedNotificationFeatureEnabled = false;

    /**
     * 604800000 milliseconds is seven days.
     */
    @SerializedName(NON_ACTIVE_INTERVAL_MS)
    private long nonActiveIntervalMs = 604800000;

    @SerializedName(NOTIFICATION_RENDER_LIMIT)
    private int notificationRenderLimit = 1;

    @SerializedName(NOTIFICATION_TITLE)
    private String notificationTitle = "";

    @SerializedName(NOTIFICATION_MESSAGE)
    private String notificationMessage = "";

    @SerializedName(NOTIFICATION_IMAGE_URL)
    private String notificationImageUrl = "";

    /**
     * 7889400000 exceeds the int range, hence the L suffix; as milliseconds it is about 91.3 days.
     */
    @SerializedName(NOTIFICATION_RESET_INTERVAL_MS)
    private long notificationResetIntervalMs = 7889400000L;

    /**
     * Image URL and reset interval are left out, so a config without them passes validation and
     * keeps the defaults above; a new list is built on each call, so callers may change it freely.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Arrays.asList(
                IS_RE_ENGAGED_NOTIFICATION_FEATURE_ENABLED,
                NON_ACTIVE_INTERVAL_MS,
                NOTIFICATION_RENDER_LIMIT,
                NOTIFICATION_MESSAGE,
                NOTIFICATION_TITLE
        ));
    }

    public long getNonActiveIntervalMs() {
        return nonActiveIntervalMs;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public int getNotificationRenderLimit() {
        return notificationRenderLimit;
    }

    public long getNotificationResetIntervalMs() {
        return notificationResetIntervalMs;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public boolean isReEngagedNotificationFeatureEnabled() {
        return isReEngagedNotificationFeatureEnabled;
    }
}
