/*
 * Stateless checks for notification triggering. They cover whether the user blocked notifications
 * or a channel, whether the current time falls outside the allowed windows, whether a network is
 * connected, and whether interval and daily-count limits allow another trigger.
 */
package com.cyratra.android.plus.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.core.app.NotificationManagerCompat;

import com.cyratra.android.plus.notifications.scheduled.time_window.AllowedTimeWindows;
import com.cyratra.android.plus.notifications.scheduled.time_window.TimeWindowUtil;

import java.util.List;

public class ConditionCheckUtil {

    private static final String TAG = ConditionCheckUtil.class.getSimpleName();

    public static boolean areNotificationChannelsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * On API 26 and above, a channel with importance NONE counts as blocked. A channel that
     * does not exist yet counts as not blocked, since getNotificationChannel returns null for it.
     */
    public static boolean areNotificationsBlockedByUser(@NonNull Context context, @NonNull String notificationChannelId) {
        // The app-wide switch is checked first, so a disabled app counts as blocked whatever the
        // channel state; before API 26 it is the only check.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return true;
        }
        if (areNotificationChannelsSupported()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);
                return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
            } else {
                Log.e(TAG, "areNotificationsBlockedByUser: notification service is null");
            }
        }
        // Also reached when the notification service is unavailable, so that case counts as not
        // blocked.
        return false;
    }

    public static boolean isBlockedByAllowedTimeWindows(@NonNull List<AllowedTimeWindows> allowedIntervals) {
        return isBlockedByAllowedTimeWindows(allowedIntervals, System.currentTimeMillis());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        // No connectivity service and no active network both count as unavailable, and so does a
        // network that exists but is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * @param allowedIntervals List of all current app allowed intervals
     * @param currentTime      The current trigger time in currentTime (Epoch) time
     * @return true if the current time not in the allowed intervals, false otherwise
     */
    public static boolean isBlockedByAllowedTimeWindows(@NonNull @Size(min = 0) List<AllowedTimeWindows> allowedIntervals, long currentTime) {
        return TimeWindowUtil.isBlockedByAllowedTimeWindows(allowedIntervals, currentTime);
    }

    public static boolean didMinTriggerIntervalPass(long secondsDiff,
                                                    long minTriggerInterval,
                                                    long currentTime) {
        // Passes only when the gap is strictly greater, and all three values must share one unit.
        // Example: currentTime 1000, secondsDiff 400 and minTriggerInterval 600 give 600 > 600,
        // which is false.
        return currentTime - secondsDiff > minTriggerInterval;
    }

    public static boolean isTriggerPerDayMaxCountReached(int maxInDayCounter, int alreadyTriggeredCounter) {
        if (maxInDayCounter == -1) { // -1 represent no restriction
            return false;
        }
        // With a maximum of 3, counts 0 to 2 allow another trigger and 3 or more block it; a
        // maximum of 0 blocks from the start.
        return alreadyTriggeredCounter >= maxInDayCounter;
    }

}
