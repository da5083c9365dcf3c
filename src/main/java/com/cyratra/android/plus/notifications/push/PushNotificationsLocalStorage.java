/*
 * Keeps push notification state in one named key-value store managed by AbstractLocalStorage: the
 * Firebase token, the notification icon resource id and the application name label. Each getter
 * and setter pair maps one private key onto the base class's typed get, put and remove helpers.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.plus.common.AbstractLocalStorage;

public class PushNotificationsLocalStorage extends AbstractLocalStorage {
    public static final String PUSH_NOTIFICATIONS_SHARED_PREFS_FILE_NAME = "push_notifications_local_storage";
    /**
     * Public name of the storage schema version key; no method in this class reads or writes it.
     */
    public static final String PUSH_NOTIFICATIONS_LOCAL_STORAGE_SCHEMA_VERSION = "push_notifications_storage_schema_version";
    private static final String SHARED_PREFS_KEY_TB_ICON_ID = "push_notifications_notification_icon_id";
    private static final String SHARED_PREFS_KEY_APPLICATION_NAME = "push_notifications_application_name";
    private static final String SHARED_PREFS_KEY_FIREBASE_TOKEN = "push_notifications_firebase_token";

    /**
     * This package-visible constructor always binds to the fixed push notifications file, so every
     * instance shares the same store.
     */
    PushNotificationsLocalStorage(Context context) {
        this(context, PUSH_NOTIFICATIONS_SHARED_PREFS_FILE_NAME);
    }

    private PushNotificationsLocalStorage(@NonNull Context context, @NonNull String cacheName) {
        super(context, cacheName);
    }

    String getFirebaseToken() {
        return getString(SHARED_PREFS_KEY_FIREBASE_TOKEN);
    }

    public int getNotificationAppIconId() {
        return getInt(SHARED_PREFS_KEY_TB_ICON_ID);
    }

    @Nullable
    public String getNotificationAppNameLabel() {
        return getString(SHARED_PREFS_KEY_APPLICATION_NAME);
    }

    /**
     * Deletes the icon key instead of writing a placeholder value, so the next
     * getNotificationAppIconId gets whatever getInt returns for a missing key.
     */
    public void removeNotificationIcon() {
        removeKey(SHARED_PREFS_KEY_TB_ICON_ID);
    }

    void setFirebaseToken(String firebaseToken) {
        putString(SHARED_PREFS_KEY_FIREBASE_TOKEN, firebaseToken);
    }

    public void setNotificationAppIconId(int notificationIconId) {
        putInt(SHARED_PREFS_KEY_TB_ICON_ID, notificationIconId);
    }

    public void setNotificationAppNameLabel(String notificationAppName) {
        putString(SHARED_PREFS_KEY_APPLICATION_NAME, notificationAppName);
    }
}
