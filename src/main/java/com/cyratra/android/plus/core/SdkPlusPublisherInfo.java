/*
 * Mutable holder for the publisher settings passed to core init. Init reads the name, config id
 * and unified id, and may overwrite the name and config id with monitor values. Unset fields
 * default to null, except the widget icon id (-1), the widget title (empty) and the extra
 * notification properties (an empty HashMap). Getters return the stored references directly.
 */
package com.cyratra.android.plus.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @noinspection unused
 */
public class SdkPlusPublisherInfo {
    /*
     * Publisher unique name.
     */
    private String publisherName;

    /*
     * Publisher unique sdk config id.
     */
    private String configId;

    /*
     * Optional unique Unified user ID (can be accounts ID or any login ID for server side user identification).
     */
    private String userUnifiedId;

    /*
     * Optional array of the publisher's desired active features.
     */
    private PlusFeature[] activeFeatures;

    /*
     * Optional extra properties to be added to each SDK+ notification
     */
    private Map<String, String> scheduledNotificationExtraProperties = new HashMap<>();

    /*
     * Optional widget icon resource id
     */
    private int widgetIconId = -1;

    /*
     * Optional widget title
     */
    private String widgetTitle = "";

    public PlusFeature[] getActiveFeatures() {
        return activeFeatures;
    }

    public String getConfigId() {
        return configId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    /**
     * Returns the live map, so changes the caller makes to it are seen by later readers.
     */
    public Map<String, String> getScheduledNotificationExtraProperties() {
        return scheduledNotificationExtraProperties;
    }

    @Nullable
    public String getUserUnifiedId() {
        return userUnifiedId;
    }

    public int getWidgetIconId() {
        return widgetIconId;
    }

    public String getWidgetTitle() {
        return widgetTitle;
    }

    /**
     * Being varargs, a call with no arguments stores an empty array, not null.
     */
    public void setActiveFeatures(PlusFeature... activeFeatures) {
        this.activeFeatures = activeFeatures;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    /**
     * Accepts null; toString then leaves out the properties entry.
     */
    public void setScheduledNotificationExtraProperties(Map<String, String> scheduledNotificationExtraProperties) {
        this.scheduledNotificationExtraProperties = scheduledNotificationExtraProperties;
    }

    public void setUserUnifiedId(String userUnifiedId) {
        this.userUnifiedId = userUnifiedId;
    }

    public void setWidgetIconId(int widgetIconId) {
        this.widgetIconId = widgetIconId;
    }

    public void setWidgetTitle(String widgetTitle) {
        this.widgetTitle = widgetTitle;
    }

    @NonNull
    @Override
    public String toString() {
        // The unified id and the widget fields are never printed. The feature array and the extra
        // properties appear only when non-null.
        final StringBuilder sb = new StringBuilder("SdkPlusPublisherInfo{");
        sb.append("publisherName='").append(publisherName).append('\'');
        sb.append(", configId='").append(configId).append('\'');
        if (activeFeatures != null) {
            sb.append(", activeFeatures=").append(Arrays.toString(activeFeatures));
        }
        if (scheduledNotificationExtraProperties != null) {
            sb.append(", scheduledNotificationExtraProperties=").append(scheduledNotificationExtraProperties);
        }
        sb.append('}');
        return sb.toString();
    }
}
