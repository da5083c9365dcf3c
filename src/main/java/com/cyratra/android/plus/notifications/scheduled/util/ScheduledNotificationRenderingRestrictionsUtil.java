/*
 * Decides whether a scheduled notification may be rendered now. It draws on network state, the
 * system notification setting, counters and timestamps in the two local stores, and the
 * engagement-group config. isNotificationRenderingRestricted runs its checks in a fixed order and
 * returns true at the first one that blocks, and the later checks do not run. So the
 * blocked-by-user check, with its analytics events and stored flag, runs only when the network
 * check passes. The static interval and daily-count helpers depend only on their arguments and
 * need no instance.
 */
package com.cyratra.android.plus.notifications.scheduled.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.TBScheduledNotificationAnalyticsManager;
import com.cyratra.android.plus.notifications.scheduled.time_window.TimeWindowUtil;

import java.util.concurrent.TimeUnit;

/**
 * Util class encapsulating all the logic which is related to scheduled notifications rendering restrictions
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduledNotificationRenderingRestrictionsUtil {
    private final static String TAG = ScheduledNotificationRenderingRestrictionsUtil.class.getSimpleName();
    /**
     * Floor for the delay after a dismiss: 1000 × 60 × 15 = 900000 ms, or 15 minutes. Smaller
     * configured values are raised to this floor.
     */
    public final static int MIN_DELAY_AFTER_DISMISS = 1000 /* milliseconds */ * 60 /* seconds */ * 15 /* minutes */;

    private final Context context;
    private final SharedLocalStorage sharedLocalStorage;
    private final ScheduledNotificationsLocalStorage notificationLocalStore;
    private final TBScheduledNotificationAnalyticsManager analyticsManager;

    public ScheduledNotificationRenderingRestrictionsUtil(@NonNull Context context, @NonNull SharedLocalStorage sharedLocalStorage, @NonNull ScheduledNotificationsLocalStorage notificationLocalStorage, @NonNull TBScheduledNotificationAnalyticsManager analyticsManager) {
        this.context = context;
        this.sharedLocalStorage = sharedLocalStorage;
        this.notificationLocalStore = notificationLocalStorage;
        this.analyticsManager = analyticsManager;
    }

    /**
     * A non-null runtime flag in local storage overrides the config value, and
     * shouldFetchOnlyOverWiFi decides only when the flag is null. When no Wi-Fi requirement
     * applies, the check passes whatever the connectivity.
     */
    private boolean areNetworkRestrictionsMet(boolean shouldFetchOnlyOverWiFi) {
        Boolean isWiFiOnlyNetworkMode = notificationLocalStore.isWifiOnlyModeRuntimeFlag();
        if (isWiFiOnlyNetworkMode != null) {
            if (isWiFiOnlyNetworkMode) {
                return isWifiConnectionAvailable();
            } else {
                return true;
            }
        } else {
            if (shouldFetchOnlyOverWiFi) {
                return isWifiConnectionAvailable();
            } else {
                return true;
            }
        }
    }

    /**
     * Chooses the API by SDK level: API 23 (M) and above use NetworkCapabilities, and lower levels
     * use the NetworkInfo type.
     */
    private boolean isWifiConnectionAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isWifiConnectionAvailableAfterOreo();
        } else {
            return isWifiConnectionAvailableBeforeOreo();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isWifiConnectionAvailableAfterOreo() {
        boolean isWiFiConnectionAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                Log.i(TAG, "isWifiConnectionAvailableAfterOreo: " + networkCapabilities.toString());
            }
            isWiFiConnectionAvailable = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return isWiFiConnectionAvailable;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean isWifiConnectionAvailableBeforeOreo() {
        boolean isWiFiConnectionAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isWiFiConnectionAvailable = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWiFiConnectionAvailable;
    }

    /**
     * Converts the hour setting to milliseconds and compares it with the stored first app start
     * time. For example, 24 hours becomes 86400000 ms, so rendering is allowed only strictly after
     * firstStart + 86400000.
     */
    private boolean showScheduledNotificationAfterTimePass(long showScheduledNotificationAfterTimeHours) {
        long showScheduledNotificationAfterTimeMs = TimeUnit.MILLISECONDS.convert(showScheduledNotificationAfterTimeHours, TimeUnit.HOURS);
        return System.currentTimeMillis() > (showScheduledNotificationAfterTimeMs + sharedLocalStorage.getFirstAppStartTime());
    }

    /**
     * Measures from the refresh timestamp in local storage to now. The result is true only when
     * strictly more than jobTriggerIntervalMs has elapsed.
     */
    public boolean didJobTriggerIntervalPass(long jobTriggerIntervalMs) {
        return didIntervalPass(notificationLocalStore.getRefreshedTimestamp(), jobTriggerIntervalMs,
                System.currentTimeMillis());
    }

    public boolean didMinNotificationDismissDelayPass(long minNotificationDismissDelayMs) {
        // Clamps the delay to MIN_DELAY_AFTER_DISMISS: a configured 60000 ms becomes 900000 ms,
        // while 1800000 ms is kept.
        minNotificationDismissDelayMs = minNotificationDismissDelayMs >= MIN_DELAY_AFTER_DISMISS ? minNotificationDismissDelayMs : MIN_DELAY_AFTER_DISMISS;

        return didIntervalPass(notificationLocalStore.getLastDismissEventTimestamp(), minNotificationDismissDelayMs,
                System.currentTimeMillis());
    }

    /**
     * Asks ConditionCheckUtil with the label "Scheduled News" for the current block state and
     * sends the status event on every call. It compares the answer with the flag stored by the
     * previous call and sends a disabled or enabled event only when the state changed. Returns the
     * current state.
     */
    public boolean isNotificationBlockedByUser() {
        boolean isNotificationBlocked = ConditionCheckUtil.areNotificationsBlockedByUser(context, "Scheduled News");

        boolean wasNotificationBlock = sharedLocalStorage.isNotificationBlockBySystem();

        analyticsManager.sendCheckNotificationDisabledStatusEvent(isNotificationBlocked);

        // Stored before the transition branches so that the next call compares against this
        // result. The writes inside the branches store the same value again.
        sharedLocalStorage.setIsNotificationBlockBySystem(isNotificationBlocked);

        if (isNotificationBlocked) {

            if (!wasNotificationBlock) {
                analyticsManager.sendNotificationDisabledBySystemEvent();
                sharedLocalStorage.setIsNotificationBlockBySystem(true);
            }

            return true;
        }

        if (wasNotificationBlock) {
            analyticsManager.sendNotificationEnabledBySystemEvent();
            sharedLocalStorage.setIsNotificationBlockBySystem(false);
        }

        return false;
    }

    /**
     * Checks run in this order: network, system block, daily render count, minimum interval since
     * the last render, allowed time windows, dismiss delay, and the delay since the first app
     * start. Only the first blocking reason is logged.
     */
    public boolean isNotificationRenderingRestricted(ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroupConfig, ScheduledNotificationsConfig notificationConfig) {
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups.NotificationsConfig configBlock = engagementGroupConfig.getNotificationsConfig();
        if (!areNetworkRestrictionsMet(configBlock.isShouldFetchOnlyOverWifi())) {
            Log.i(TAG, "isNotificationRenderingRestricted: shouldFetchOnlyOverWifi = " + configBlock.isShouldFetchOnlyOverWifi());
            return true;
        }

        if (isNotificationBlockedByUser()) {
            Log.i(TAG, "isNotificationRenderingRestricted: user blocked notifications on the system lvl");
            return true;
        }

        // The stored count is of the day of the last render; a render on another day counts none today.
        int renderedToday = DateUtils.isToday(notificationLocalStore.getLastShownNotificationTimestamp()) ? notificationLocalStore.getCountOfRenderedNotificationsToday() : 0;
        // A limit of -1 means unlimited. Otherwise, for example, a limit of 3 with 3 renders today
        // blocks rendering.
        if (isTriggerPerDayMaxCountReached(configBlock.getMaxRenderCountPerDay(), renderedToday)) {
            Log.i(TAG, "isNotificationRenderingRestricted: notification is not shown because of max shown notification limit was reached");
            return true;
        }

        // Blocks until strictly more than the configured minimum has elapsed since the last shown
        // notification.
        if (!didIntervalPass(notificationLocalStore.getLastShownNotificationTimestamp(),
                configBlock.getMinIntervalBetweenRenderMs(), System.currentTimeMillis())) {
            Log.i(TAG, "isNotificationRenderingRestricted: notification is not shown because min interval between renders not reached");
            return true;
        }

        if (TimeWindowUtil.isBlockedByAllowedTimeWindows(configBlock.getAllowedTimeWindows())) {
            Log.i(TAG, "isNotificationRenderingRestricted: Notification is not shown because of allow time windows set in the config");
            return true;
        }

        if (!didMinNotificationDismissDelayPass(configBlock.getMinNotificationDismissDelayMs())) {
            Log.i(TAG, "isNotificationRenderingRestricted: Notification is not shown because min delay after notification dismiss is not reached");
            return true;
        }

        if (!showScheduledNotificationAfterTimePass(notificationConfig.getShowScheduledNotificationAfterTime())) {
            Log.i(TAG, "isNotificationRenderingRestricted: Notification is not shown because current time is < than first app start time + show scheduled notification after time");
            return true;
        }

        return false;
    }

    /**
     * The comparison is strict, so exactly intervalMs elapsed still counts as not passed. For
     * example, last 1000, interval 500 and now 1500 give false, while now 1501 gives true. A
     * current time before the recorded one gives a negative difference and false for any
     * non-negative interval.
     */
    public static boolean didIntervalPass(long lastRecordedTimestamp, long intervalMs, long currentTimestamp) {
        return (currentTimestamp - lastRecordedTimestamp) > intervalMs;
    }

    /**
     * -1 turns the limit off. Otherwise reaching the limit blocks, so a limit of 0 blocks any
     * non-negative count.
     */
    public static boolean isTriggerPerDayMaxCountReached(int configLimit, int triggerCount) {
        if (configLimit == -1) {
            return false;
        } else return triggerCount >= configLimit;
    }
}
