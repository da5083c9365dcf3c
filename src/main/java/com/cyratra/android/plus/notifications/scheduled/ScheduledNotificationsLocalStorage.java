/*
 * Persists scheduled-notification state in a named SharedPreferences file, using
 * AbstractLocalStorage helpers and direct sharedPreferences calls. The state covers content,
 * content state, display settings, event timestamps, engagement counters, categories and extra
 * properties. Content and content state are JSON-encoded with Gson and kept in fields after the
 * first successful read or any write, so later reads on the same instance skip the store. Every
 * other value is read and written on each call with no in-memory copy, and direct
 * sharedPreferences writes use apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementTypeAdapter;
import com.cyratra.android.plus.common.AbstractLocalStorage;
import com.cyratra.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduledNotificationsLocalStorage extends AbstractLocalStorage {

    static final int SHARED_PREFS_KEY_ENABLED_STATE = 1;
    static final int SHARED_PREFS_KEY_DISABLED_STATE = 0;
    /**
     * Name of the SharedPreferences file handed to AbstractLocalStorage; changing it leaves
     * everything already saved under the old file unread.
     */
    public static final String SCHEDULED_NOTIFICATIONS_SHARED_PREFS_FILE_NAME = "tb_notification_manager";
    public static final String SCHEDULED_NOTIFICATIONS_LOCAL_STORAGE_SCHEMA_VERSION =
            "scheduled_notifications_storage_schema_version";

    private static final String SHARED_PREFS_KEY_PREVIOUS_STATE = "previous_state";
    private static final String SHARED_PREFS_KEY_TB_CONTENT = "tb_notification_content";
    private static final String SHARED_PREFS_KEY_NOTIFICATION_CONTENT_STATE = "notification_content_state";
    public static final String SHARED_PREFS_KEY_ONLY_WIFI_MODE = "tb_only_wifi_mode";
    private static final String SHARED_PREFS_KEY_UI_MODE = "ui_mode";
    public static final String SHARED_PREFS_KEY_TB_ICON_ID = "tb_notification_icon_id";
    public static final String SHARED_PREFS_KEY_APPLICATION_NAME = "tb_notification_application_name";
    private static final String SHARED_PREFS_KEY_TB_REFRESHED_TIMESTAMP = "tb_notification_refreshed_timestamp";
    private static final String SHARED_PREFS_KEY_LAST_FAILED_TO_RENDER_EVENT_TIME = "last_failed_to_render_event_time";
    private static final String SHARED_PREFS_KEY_LAST_RENDER_EVENT_TIME = "last_render_event_time";
    private static final String SHARED_PREFS_KEY_LAST_AUTO_NEXT_ITEM_EVENT_TIME = "last_auto_next_item_event_time";
    private static final String SHARED_PREFS_KEY_LAST_CONTENT_REFRESH_EVENT_TIME = "last_content_refresh_event_time";
    public static final String SHARED_PREFS_KEY_TB_NOTIFICATION_ENABLED = "tb_notification_enabled";
    private static final String SHARED_PREFS_KEY_NOTIFICATION_BLOCKED_BY_CONFIG_EVENT =
            "notification_blocked_by_config_event";
    private static final String ENGAGED_ACTIONS_COUNT = "engaged_actions_count";
    private static final String UNENGAGED_ACTIONS_COUNT = "unengaged_actions_count";
    private static final String CURRENT_ENGAGED_GROUP_NAME = "current_engaged_group_type";
    private static final String LAST_ACTIONS_COUNT_TIMESTAMP = "last_actions_count_timestamp";
    /**
     * Key for the running count written by setCountOfRenderedNotificationsToday; key strings are
     * part of the stored data, so renaming one loses values already saved under it.
     */
    private static final String COUNT_OF_RENDERED_NOTIFICATIONS_TODAY = "max_notification_trigger_count_per_day";
    private static final String SHOULD_SEND_EVENT_USER_ASSIGNED_TO_NOTIFICATION_ENGAGEMENT_GROUP =
            "should_send_event_user_assigned_to_notification_engagement_group";
    private static final String LAST_RUNNING_NOTIFICATION_TIME = "last_running_notification_time";
    private static final String LAST_DISMISS_EVENT_TIMESTAMP = "lastDismissEventTimestamp";
    public static final String SHARED_PREFS_KEY_TB_NOTIFICATION_CATEGORIES = "tb_notification_categories";
    public static final String SHARED_PREFS_KEY_SCHEDULED_NOTIFICATIONS_EXTRA_PROPERTIES =
            "taboola_plus_extra_properties";

    private static final String TAG = ScheduledNotificationsLocalStorage.class.getSimpleName();
    /**
     * In-memory copy of the last content read or written; once non-null, getContent returns it
     * without touching SharedPreferences.
     */
    private TBContent cachedContent;
    /**
     * Plain Gson with no registered adapters, used for every encode and decode here except the
     * read in getContent.
     */
    private final Gson gson = new Gson();
    /**
     * Cached content state, filled by the first successful getNotificationContentState or by any
     * setNotificationContentState.
     */
    private NotificationContentState notificationContentState;

    public ScheduledNotificationsLocalStorage(Context context) {
        super(context, SCHEDULED_NOTIFICATIONS_SHARED_PREFS_FILE_NAME);
    }

    @Nullable
    public TBContent getContent() {
        // Returns the cache if set; otherwise decodes the stored JSON and caches only a successful
        // result. A missing or empty string gives null. A decode error is logged and also gives
        // null, and the cache stays empty, so the next call retries the decode.
        if (cachedContent != null) {
            return cachedContent;
        } else {
            String contentString = getString(SHARED_PREFS_KEY_TB_CONTENT);
            if (!TextUtils.isEmpty(contentString)) {
                TBContent tbContent;
                try {
                    // Built on each cache miss with TBPlacementTypeAdapter registered, so
                    // TBPlacement fields are decoded through that adapter rather than by default
                    // reflection.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(TBPlacement.class, new TBPlacementTypeAdapter())
                            .create();
                    tbContent = gson.fromJson(contentString, TBContent.class);
                    cachedContent = tbContent;
                } catch (Throwable e) {
                    Logger.e(TAG, "getContent error" + e, e);
                    tbContent = null;
                }
                return tbContent;
            } else {
                return null;
            }
        }
    }

    /**
     * Read with default 0, so a store that never had a count reports no renders today.
     */
    public int getCountOfRenderedNotificationsToday() {
        return sharedPreferences.getInt(COUNT_OF_RENDERED_NOTIFICATIONS_TODAY, 0);
    }

    public void setCountOfRenderedNotificationsToday(int countOfRenderedNotificationsToday) {
        sharedPreferences.edit()
                .putInt(COUNT_OF_RENDERED_NOTIFICATIONS_TODAY, countOfRenderedNotificationsToday)
                .apply();
    }

    public void setEnabled(boolean enabled) {
        putBoolean(SHARED_PREFS_KEY_TB_NOTIFICATION_ENABLED, enabled);
    }

    public boolean isNotificationEnabled() {
        return getBoolean(SHARED_PREFS_KEY_TB_NOTIFICATION_ENABLED);
    }

    public void setNotificationAppNameLabel(String applicationName) {
        putString(SHARED_PREFS_KEY_APPLICATION_NAME, applicationName);
    }

    @Nullable
    public String getNotificationAppNameLabel() {
        return getString(SHARED_PREFS_KEY_APPLICATION_NAME);
    }

    public void setNotificationAppIconId(int iconId) {
        putInt(SHARED_PREFS_KEY_TB_ICON_ID, iconId);
    }

    public int getNotificationAppIconId() {
        return getInt(SHARED_PREFS_KEY_TB_ICON_ID);
    }

    /**
     * Removes the key instead of writing a value, so getNotificationAppIconId then returns
     * whatever AbstractLocalStorage.getInt yields for a missing key.
     */
    public void removeNotificationIcon() {
        removeKey(SHARED_PREFS_KEY_TB_ICON_ID);
    }

    /**
     * Returns the stored wifi only mode flag.
     *
     * @return - the stored flag, or null if none was stored.
     */
    @Nullable
    public Boolean isWifiOnlyModeRuntimeFlag() {
        Boolean isWifiOnlyModeRuntimeFlag = null;
        // The flag is kept as JSON text rather than a boolean so that "unset" survives: no key,
        // and the stored text "null", both decode to null, while "true" or "false" decode to the
        // matching Boolean.
        String runtimeFlagsString = sharedPreferences.getString(ScheduledNotificationsLocalStorage
                .SHARED_PREFS_KEY_ONLY_WIFI_MODE, null);
        isWifiOnlyModeRuntimeFlag = gson.fromJson(runtimeFlagsString, Boolean.class);
        return isWifiOnlyModeRuntimeFlag;
    }

    public void setContent(TBContent content) {
        // The cache is set before encoding, so if serialization throws and is only logged, this
        // instance keeps returning the new content while the stored copy stays old.
        cachedContent = content;
        try {
            putString(SHARED_PREFS_KEY_TB_CONTENT, gson.toJson(cachedContent));
        } catch (Throwable e) {
            Logger.e(TAG, "setContent error" + e, e);
        }
    }

    @Nullable
    public NotificationContentState getNotificationContentState() {
        if (notificationContentState != null) {
            return notificationContentState;
        }
        String contentStateString = getString(SHARED_PREFS_KEY_NOTIFICATION_CONTENT_STATE);
        // Only null is checked here, and the decode is not wrapped, so malformed stored text makes
        // Gson throw to the caller instead of returning null.
        if (contentStateString != null) {
            notificationContentState = gson.fromJson(contentStateString, NotificationContentState.class);
            return notificationContentState;
        } else {
            return null;
        }
    }

    public void setNotificationContentState(NotificationContentState notificationContentState) {
        // Same order as setContent: the field is updated first, so an encoding failure leaves
        // memory and storage out of step.
        this.notificationContentState = notificationContentState;
        try {
            putString(SHARED_PREFS_KEY_NOTIFICATION_CONTENT_STATE, gson.toJson(notificationContentState));
        } catch (Throwable t) {
            Logger.e(TAG, "setNotificationContentState: error "+t, t);
        }
    }

    int getPreviousState() {
        return getInt(SHARED_PREFS_KEY_PREVIOUS_STATE);
    }

    String getUiMode() {
        return getString(SHARED_PREFS_KEY_UI_MODE);
    }

    void setUiMode(String uiModeType) {
        putString(SHARED_PREFS_KEY_UI_MODE, uiModeType);
    }

    void setWifiOnlyModeRuntimeFlag(Boolean wifiOnlyMode) {
        try {
            // Passing null stores the JSON text "null", which isWifiOnlyModeRuntimeFlag reads back
            // as null, the same result as never setting the flag.
            String wifiOnlyModeRuntimeFlagString = gson.toJson(wifiOnlyMode);
            sharedPreferences.edit().putString(ScheduledNotificationsLocalStorage.SHARED_PREFS_KEY_ONLY_WIFI_MODE,
                    wifiOnlyModeRuntimeFlagString).apply();
        } catch (Throwable t) {
            Log.e(TAG, "setWifiOnlyModeRuntimeFlag: error "+t, t);
        }
    }

    void setPreviousState(int previousState) {
        putInt(SHARED_PREFS_KEY_PREVIOUS_STATE, previousState);
    }

    public long getRefreshedTimestamp() {
        return getLong(SHARED_PREFS_KEY_TB_REFRESHED_TIMESTAMP);
    }

    public void setRefreshedTimestamp(long refreshedTimestamp) {
        putLong(SHARED_PREFS_KEY_TB_REFRESHED_TIMESTAMP, refreshedTimestamp);
    }

    long getLastFailedToRenderEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_FAILED_TO_RENDER_EVENT_TIME);
    }

    void setLastFailedToRenderEventTime(long lastFailedToRenderEventTime) {
        putLong(SHARED_PREFS_KEY_LAST_FAILED_TO_RENDER_EVENT_TIME, lastFailedToRenderEventTime);
    }

    long getLastRenderEventTimestamp() {
        return getLong(SHARED_PREFS_KEY_LAST_RENDER_EVENT_TIME);
    }

    void setLastRenderEventTimestamp(long lastRenderEventTimestamp) {
        putLong(SHARED_PREFS_KEY_LAST_RENDER_EVENT_TIME, lastRenderEventTimestamp);
    }

    long getLastAutoNextItemEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_AUTO_NEXT_ITEM_EVENT_TIME);
    }

    void setLastAutoNextItemEventTime(long lastAutoNextItemEventTime) {
        putLong(SHARED_PREFS_KEY_LAST_AUTO_NEXT_ITEM_EVENT_TIME, lastAutoNextItemEventTime);
    }

    long getLastContentRefreshEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_CONTENT_REFRESH_EVENT_TIME);
    }

    void setLastContentRefreshEventTime(long lastContentRefreshEventTime) {
        putLong(SHARED_PREFS_KEY_LAST_CONTENT_REFRESH_EVENT_TIME, lastContentRefreshEventTime);
    }

    void setSendNotificationBlockedByConfigEvent() {
        // Only true is written by this class, so once the blocked-by-config event is marked as
        // sent, isNotificationBlockedByConfigEventAlreadySend keeps returning true.
        putBoolean(SHARED_PREFS_KEY_NOTIFICATION_BLOCKED_BY_CONFIG_EVENT, true);
    }

    boolean isNotificationBlockedByConfigEventAlreadySend() {
        return getBoolean(SHARED_PREFS_KEY_NOTIFICATION_BLOCKED_BY_CONFIG_EVENT);
    }

    void setCountOfUnengagedActions(int count) {
        sharedPreferences.edit().putInt(UNENGAGED_ACTIONS_COUNT, count).apply();
    }

    int getCountOfUnengagedActions() {
        return sharedPreferences.getInt(UNENGAGED_ACTIONS_COUNT, 0);
    }

    void setCountOfEngagedActions(int actionCount) {
        sharedPreferences.edit().putInt(ENGAGED_ACTIONS_COUNT, actionCount).apply();
    }

    int getCountOfEngagedActions() {
        return sharedPreferences.getInt(ENGAGED_ACTIONS_COUNT, 0);
    }

    void setCurrentEngagedGroupName(String groupName) {
        sharedPreferences.edit().putString(CURRENT_ENGAGED_GROUP_NAME, groupName).apply();
    }

    String getCurrentEngagedGroupName() {
        // Falls back to "Default" when no group name has been stored.
        return sharedPreferences.getString(CURRENT_ENGAGED_GROUP_NAME, "Default");
    }

    void setLastUserActionsCountIntervalMs(long intervalMs) {
        // Stored under the last-actions-count timestamp key and read back by
        // getLastUserActionsCountIntervalMs with default 0.
        sharedPreferences.edit().putLong(LAST_ACTIONS_COUNT_TIMESTAMP, intervalMs).apply();
    }

    long getLastUserActionsCountIntervalMs() {
        return sharedPreferences.getLong(LAST_ACTIONS_COUNT_TIMESTAMP, 0);
    }

    boolean shouldSendUserAssignedToNotificationEngagementGroupEvent() {
        // Defaults to true, so the assignment event counts as due until false is stored through
        // the setter below.
        return sharedPreferences.getBoolean(SHOULD_SEND_EVENT_USER_ASSIGNED_TO_NOTIFICATION_ENGAGEMENT_GROUP, true);
    }

    void setShouldSendUserAssignedToNotificationEngagementGroupEvent(boolean shouldSendEvent) {
        sharedPreferences.edit().putBoolean(SHOULD_SEND_EVENT_USER_ASSIGNED_TO_NOTIFICATION_ENGAGEMENT_GROUP, shouldSendEvent).apply();
    }

    public void setLastShownNotificationTime(long lastShownNotificationTime) {
        sharedPreferences.edit().putLong(LAST_RUNNING_NOTIFICATION_TIME, lastShownNotificationTime).apply();
    }

    public long getLastShownNotificationTimestamp() {
        // Default 0 means no shown-notification time has been recorded.
        return sharedPreferences.getLong(LAST_RUNNING_NOTIFICATION_TIME, 0);
    }

    public long getLastDismissEventTimestamp() {
        return getLong(LAST_DISMISS_EVENT_TIMESTAMP);
    }

    public void setLastDismissEventTimestamp(long previousTime) {
        putLong(LAST_DISMISS_EVENT_TIMESTAMP, previousTime);
    }

    @NonNull
    public List<String> getNotificationCategories() {
        // A missing key yields an empty set. The result is a new list, so callers may change it
        // freely; its order follows HashSet iteration, not the order given to
        // setNotificationCategories.
        Set<String> storedCategories =
                sharedPreferences.getStringSet(ScheduledNotificationsLocalStorage.SHARED_PREFS_KEY_TB_NOTIFICATION_CATEGORIES, new HashSet<>());
        return new ArrayList<>(storedCategories);
    }

    void setNotificationCategories(@NonNull List<String> categories) {
        // Converting to a set drops duplicates, e.g. ["news", "news", "sport"] is stored as two
        // entries.
        Set<String> categoriesSet = new HashSet<>(categories);
        sharedPreferences.edit().putStringSet(ScheduledNotificationsLocalStorage.SHARED_PREFS_KEY_TB_NOTIFICATION_CATEGORIES, categoriesSet).apply();
    }

    @Nullable
    public HashMap<String, String> getScheduledNotificationsExtraProperties() {
        String extraPropertiesString = getString(ScheduledNotificationsLocalStorage.SHARED_PREFS_KEY_SCHEDULED_NOTIFICATIONS_EXTRA_PROPERTIES);
        if (!TextUtils.isEmpty(extraPropertiesString)) {
            // TypeToken keeps the HashMap<String, String> type arguments that erasure would
            // otherwise lose, so Gson builds a map of strings. Missing or empty text returns null,
            // and decode errors reach the caller.
            Type mapType = new TypeToken<HashMap<String, String>>() {}.getType();
            return gson.fromJson(extraPropertiesString, mapType);
        } else {
            return null;
        }
    }

    void setScheduledNotificationsExtraProperties(@Nullable Map<String, String> extraProperties) {
        try {
            // A null map encodes to the text "null", which the getter sees as non-empty and Gson
            // decodes to null, so null round-trips to null.
            String propertiesMapJson = gson.toJson(extraProperties);
            putString(ScheduledNotificationsLocalStorage.SHARED_PREFS_KEY_SCHEDULED_NOTIFICATIONS_EXTRA_PROPERTIES,
                    propertiesMapJson);
        } catch (Throwable t) {
            Log.e(TAG, "setScheduledNotificationsExtraProperties: error "+t, t);
        }
    }
}
