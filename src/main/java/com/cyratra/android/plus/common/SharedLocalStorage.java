/*
 * Named preference-file storage for SDK-wide values: config variant, publisher, user id, SIM
 * country, event timestamps, notification-block state, an analytics switch and a set of pending
 * crash events. Reads and writes go through helpers of the parent storage class, except the
 * crash-event set, which uses its SharedPreferences directly; crash-event writes use apply, so
 * they return before the data reaches disk.
 */
package com.cyratra.android.plus.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class SharedLocalStorage extends AbstractLocalStorage {

    private static final String TAG = SharedLocalStorage.class.getSimpleName();
    /**
     * Preferences file name; every key below lives in this one file.
     */
    public static final String SHARED_STORAGE_PREFS_FILE_NAME = "shared_local_storage";
    private static final String FIRST_APP_START_TIME = "first_app_start_time";
    public static final String SHARED_PREFS_KEY_SIM_COUNTRY = "sim_country";
    public static final String SHARED_LOCAL_STORAGE_SCHEMA_VERSION = "local_storage_schema_version";

    public static final String SHARED_PREFS_KEY_IS_NOTIFICATION_BLOCK_BY_SYSTEM = "is_notification_block_by_system";
    public static final String SHARED_PREFS_KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME = "last_check_notification_disabled_status_event_time";
    public static final String SHARED_PREFS_KEY_CONFIG_VARIANT = "tb_config_variant";
    public static final String SHARED_PREFS_KEY_PUBLISHER = "tb_publisher";
    public static final String SHARED_PREFS_KEY_LAST_EVENT_TIME = "tb_last_event_time";
    public static final String SHARED_PREFS_KEY_USER_UNIFIED_ID = "tb_user_unified_id";
    /**
     * Flag behind both isKustoEnabled overloads and setKustoAnalyticsEnabled.
     */
    public static final String SHARED_PREFS_KEY_IS_KUSTO_ENABLED = "is_kibana_analytics_enabled";
    public static final String CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO = "crashes_events_need_to_send_to_kusto";


    public SharedLocalStorage(@NonNull Context context) {
        super(context, SHARED_STORAGE_PREFS_FILE_NAME);
    }

    public void addCrashEventThatNeedSendToKusto(String crashEvent) {
        // Copies the stored set first, because Android forbids modifying the instance getStringSet
        // returns; being a set, adding an event already pending changes nothing.
        Set<String> currentCrashEvents = new HashSet<>(sharedPreferences.getStringSet(CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>()));
        currentCrashEvents.add(crashEvent);
        sharedPreferences.edit().putStringSet(CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, currentCrashEvents).apply();

    }

    public void clearCrashEventsThatNeedSendToKusto() {
        // Stores an empty set rather than removing the key; both read back as empty.
        sharedPreferences.edit().putStringSet(CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>()).apply();
    }

    @NonNull
    public String getConfigVariant() {
        @Nullable final String retVal = getString(SHARED_PREFS_KEY_CONFIG_VARIANT);
        // Maps an unset variant to an empty string so callers never get null.
        return retVal == null ? "" : retVal;
    }

    public Set<String> getCrashEventsThatNeedSendToKusto() {
        // Returns the stored instance; callers must not modify it, and should copy before changing
        // it.
        return sharedPreferences.getStringSet(CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>());
    }

    public long getFirstAppStartTime() {
        return getLong(FIRST_APP_START_TIME);
    }

    public long getLastCheckNotificationDisabledStatusEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME);
    }

    public long getLastEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_EVENT_TIME);
    }

    @Nullable
    public String getPublisher() {
        return getString(SHARED_PREFS_KEY_PUBLISHER);
    }

    public String getSimCountry() {
        return getString(SHARED_PREFS_KEY_SIM_COUNTRY);
    }

    @Nullable
    public String getUserUnifiedId() {
        return getString(SHARED_PREFS_KEY_USER_UNIFIED_ID);
    }

    public boolean isKustoEnabled() {
        return getBoolean(SHARED_PREFS_KEY_IS_KUSTO_ENABLED);
    }

    public boolean isNotificationBlockBySystem() {
        return getBoolean(SHARED_PREFS_KEY_IS_NOTIFICATION_BLOCK_BY_SYSTEM);
    }

    public void setConfigVariant(String configVariant) {
        putString(SHARED_PREFS_KEY_CONFIG_VARIANT, configVariant);
    }

    /**
     * Writes only while the stored value reads -1, so after the first write of another value later
     * calls leave it unchanged.
     */
    public void setFirstAppStartTime(long firstAppStartTime) {
        if (-1 == getFirstAppStartTime()) {
            putLong(FIRST_APP_START_TIME, firstAppStartTime);
        }
    }

    public void setIsNotificationBlockBySystem(boolean isBlocked) {
        putBoolean(SHARED_PREFS_KEY_IS_NOTIFICATION_BLOCK_BY_SYSTEM, isBlocked);
    }

    public void setKustoAnalyticsEnabled(boolean value) {
        putBoolean(SHARED_PREFS_KEY_IS_KUSTO_ENABLED, value);
    }

    public void setLastCheckNotificationDisabledStatusEventTime(long lastEventTime) {
        putLong(SHARED_PREFS_KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME, lastEventTime);
    }

    public void setLastEventTime(long lastEventTime) {
        putLong(SHARED_PREFS_KEY_LAST_EVENT_TIME, lastEventTime);
    }

    public void setPublisher(String publisher) {
        putString(SHARED_PREFS_KEY_PUBLISHER, publisher);
    }

    public void setSimCountry(@NonNull String simCountry) {
        putString(SHARED_PREFS_KEY_SIM_COUNTRY, simCountry);
    }

    public void setUserUnifiedId(String userUnifiedId) {
        putString(SHARED_PREFS_KEY_USER_UNIFIED_ID, userUnifiedId);
    }

    /**
     * Reads the same key as the no-argument isKustoEnabled, passing defaultValue to the parent's
     * two-argument getBoolean.
     */
    public boolean isKustoEnabled(boolean defaultValue) {
        return getBoolean(SHARED_PREFS_KEY_IS_KUSTO_ENABLED, defaultValue);
    }

}
