/*
 * Persists the re-engagement notification counter, timestamps and icon ID in the SharedPreferences
 * inherited from AbstractLocalStorage, with one typed getter and setter per key. Getters fall back
 * to defaults when a key was never written. Setters commit with apply, so a new value is visible
 * in memory at once while the disk write happens in the background.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.plus.common.AbstractLocalStorage;

public class TBReEngagedNotificationLocalStorage extends AbstractLocalStorage {

    /**
     * The manager passes this name when it constructs the storage, so all of these values share
     * one preferences file.
     */
    protected static final String ENGAGED_NOTIFICATION_PREFERENCES_FILE_NAME = "tb_re_engaged_notification_storage";
    public static final String COUNT_OF_RENDERED_NOTIFICATIONS = "count_of_rendered_notifications";
    public static final String LAST_HOSTING_APP_LAUNCH_TIMESTAMP =  "last_hosting_app_launch_timestamp";
    public static final String ENGAGED_NOTIFICATION_ICON_ID = "engaged_notification_icon_id";
    public static final String LAST_LIMIT_REACHED_TIMESTAMP =  "last_limit_reached_timestamp";

    protected TBReEngagedNotificationLocalStorage(@NonNull Context applicationContext, @NonNull String preferencesFileName) {
        super(applicationContext, preferencesFileName);
    }

    public int getCountOfRenderedNotifications() {
        return sharedPreferences.getInt(COUNT_OF_RENDERED_NOTIFICATIONS, 0);
    }

    public long getLastAppLaunchTimestamp() {
        // With nothing stored, both timestamps read as the current time, so elapsed time measured
        // from them is about zero until a real value is written.
        return sharedPreferences.getLong(LAST_HOSTING_APP_LAUNCH_TIMESTAMP, System.currentTimeMillis());
    }

    public long getLastLimitReachedTimestamp() {
        return sharedPreferences.getLong(LAST_LIMIT_REACHED_TIMESTAMP, System.currentTimeMillis());
    }

    public int getNotificationIconId() {
        // -1 marks that no icon resource has been stored.
        return sharedPreferences.getInt(ENGAGED_NOTIFICATION_ICON_ID, -1);
    }

    public void setCountOfRenderedNotifications(int count) {
        sharedPreferences.edit().putInt(COUNT_OF_RENDERED_NOTIFICATIONS, count).apply();
    }

    public void setLastAppLaunchTimestamp(long timestamp) {
        sharedPreferences.edit().putLong(LAST_HOSTING_APP_LAUNCH_TIMESTAMP, timestamp).apply();
    }

    public void setLastLimitReachedTimestamp(long timestamp) {
        sharedPreferences.edit().putLong(LAST_LIMIT_REACHED_TIMESTAMP, timestamp).apply();
    }

    public void setNotificationIconId(int iconId) {
        sharedPreferences.edit().putInt(ENGAGED_NOTIFICATION_ICON_ID, iconId).apply();
    }
}
