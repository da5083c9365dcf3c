/*
 * Public entry points that let the host app report push lifecycle events itself. Each call looks
 * up the push manager from the SDK at call time and forwards the event to the manager's analytics
 * manager. It returns true if the event was forwarded and false otherwise. Every method except the
 * remote-message one also requires the push config to enable manual reporting. Nothing is cached,
 * so each call sees the current manager and config.
 */
package com.cyratra.android.plus.notifications.push;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.RemoteMessage;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.notifications.push.models.TBPushRawData;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBPushManualBiReporting {
    private static final String TAG = TBPushManualBiReporting.class.getSimpleName();

    @Nullable
    private static TBPushNotificationsAnalyticsManager getAnalyticsManager() {
        IPushNotificationsInternal pushNotificationsInternal = getPushNotificationsManager();
        return (isManualReportingAllowed(pushNotificationsInternal)) ? pushNotificationsInternal.getAnalyticsManagerInternal() : null;
    }

    @Nullable
    private static IPushNotificationsInternal getPushNotificationsManager() {
        // The cast throws ClassCastException if the SDK returns a manager of another type.
        return (IPushNotificationsInternal) TaboolaSdkPlus.getPushNotificationManager();
    }

    private static boolean isManualReportingAllowed(IPushNotificationsInternal pushNotificationsInternal) {
        // A null config also counts as disabled, through the null check in the shared helper.
        return null != pushNotificationsInternal && PushNotificationsUtil.shouldAllowManualReporting(pushNotificationsInternal.getPushNotificationsConfig());
    }

    /**
     * Returns true only if the event was handed to the analytics manager; the outcome of the
     * analytics call itself is not checked.
     */
    public static boolean sendPushBreakingDismissedEvent(@NonNull TBPushRawData rawData) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendPushBreakingDismissedEvent(rawData);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    /**
     * The failure reason is passed through exactly as given.
     */
    public static boolean sendPushBreakingFailedToRenderEvent(@NonNull TBPushRawData rawData, @NonNull String failureReason) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendPushBreakingFailedToRenderEvent(rawData, failureReason);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    public static boolean sendPushBreakingOpenedSuccessfullyEvent(@NonNull TBPushRawData rawData) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendPushBreakingOpenedSuccessfullyEvent(rawData);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    public static boolean sendPushBreakingPreRenderEvent(@NonNull TBPushRawData rawData) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendPushBreakingPreRenderEvent(rawData);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    public static boolean sendPushBreakingRenderEvent(@NonNull TBPushRawData rawData) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendPushBreakingRenderEvent(rawData);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    public static boolean sendRemoteMessageReceivedEvent(RemoteMessage remoteMessage) {
        IPushNotificationsInternal pushNotificationsInternal = getPushNotificationsManager();
        // This method skips the manual-reporting flag and only needs a manager to exist, so it
        // returns true whenever the SDK has one.
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = (null != pushNotificationsInternal) ? pushNotificationsInternal.getAnalyticsManagerInternal() : null;
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendRemoteMessageReceivedEvent(remoteMessage);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    public static boolean sendTapPushBreakingEvent(@NonNull TBPushRawData rawData) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendTapPushBreakingEvent(rawData);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }

    /**
     * Overload that reports by message id alone instead of the raw push data, behind the same
     * manual-reporting check.
     */
    public static boolean sendPushBreakingOpenedSuccessfullyEvent(@NonNull String messageId) {
        TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager = getAnalyticsManager();
        if (null != pushNotificationsAnalyticsManager) {
            pushNotificationsAnalyticsManager.sendPushBreakingOpenedSuccessfullyEvent(messageId);
            return true;
        }

        Log.d(TAG, "Manual reporting is not allowed");
        return false;
    }
}
