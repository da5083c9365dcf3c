/*
 * Exposes static entry points that forward manager lookups, core retrieval and feature checks
 * unchanged to TaboolaSdkPlus, and also handles wake pushes. Lookups are asynchronous, and each
 * result arrives through the callback passed in. On a wake push the core's config job is
 * rescheduled first. Then the scheduled notification and widget managers are each fetched and
 * asked to react, but only for features that were activated during initialization.
 */
package com.cyratra.android.plus.core;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BridgeInternalCore {

    private static final String TAG = "BridgeInternalCore";

    public static void getHomeScreenNewsManagerAsync(HomeScreenNewsManagerCallback callback) {
        TaboolaSdkPlus.getHomeScreenNewsManagerAsync(callback);
    }

    public static void getPushNotificationManagerAsync(PushManagerCallback pushManagerInternalCallback) {
        TaboolaSdkPlus.getPushNotificationManagerAsync(pushManagerInternalCallback);
    }

    public static void getReEngagedNotificationManagerAsync(ReEngagedNotificationManagerCallback callback) {
        TaboolaSdkPlus.getReEngagedNotificationManagerAsync(callback);
    }

    public static void getScheduledNotificationManagerAsync(ScheduledManagerCallback callback) {
        TaboolaSdkPlus.getScheduledNotificationManagerAsync(callback);
    }

    public static void getWidgetManagerAsync(WidgetManagerCallback callback) {
        TaboolaSdkPlus.getWidgetManagerAsync(callback);
    }

    public static void getSdkPlusCoreAsync(InternalSdkPlusCoreInitCallback sdkPlusCoreCallback) {
        TaboolaSdkPlus.getSdkPlusCoreAsync(sdkPlusCoreCallback);
    }

    /**
     * Reports activation as it was decided during initialization. onWakePushReceived relies on
     * this to skip managers that were never set up.
     */
    public static boolean isFeatureActivated(PlusFeature plusFeature) {
        return TaboolaSdkPlus.isFeatureActivated(plusFeature);
    }

    /**
     * The core must not be null, because it is dereferenced before any feature check.
     */
    public static void onWakePushReceived(SdkPlusCore core) {
        // Runs unconditionally, so the config job is rescheduled even when neither feature is
        // active.
        core.rescheduleConfigJobIfNeeded();
        // The two feature checks are independent. An inactive scheduled feature does not stop the
        // widget check, and a failed manager lookup is only logged.
        if (isFeatureActivated(PlusFeature.SCHEDULED_NOTIFICATIONS)) {
            Log.d(TAG, "onWakePushReceived: scheduled notifications feature was activated during sdk+ init, checking if reschedule is required");
            getScheduledNotificationManagerAsync(new ScheduledManagerCallback() {
                @Override
                public void onManagerRetrieved(AbsScheduledManager absScheduledManager) {
                    absScheduledManager.onWakePushReceivedInternal();
                }

                @Override
                public void onManagerRetrieveFailed(Throwable throwable) {
                    Logger.e(TAG, "onWakePushReceived | onManagerRetrieveFailed: " + throwable.toString(), throwable);
                }
            });
        } else {
            Log.i(TAG, "onWakePushReceived: wake push ignored: scheduled notifications feature was not activated during sdk+ init");
        }
        // Widget handling only reschedules the widget job; unlike the scheduled manager, it has no
        // wake-push hook of its own.
        if (isFeatureActivated(PlusFeature.APP_WIDGET)) {
            Log.d(TAG, "onWakePushReceived: home screen widget feature was activated during sdk+ init, checking if reschedule is required");
            getWidgetManagerAsync(new WidgetManagerCallback() {
                @Override
                public void onManagerFailed(Throwable throwable) {
                    Logger.e(TAG, "onWakePushReceived | onManagerFailed: " + throwable.toString(), throwable);
                }

                @Override
                public void onManagerRetrieved(AbsWidgetManager absWidgetManager) {
                    absWidgetManager.rescheduleJobIfNeeded();
                }
            });
        } else {
            Log.i(TAG, "onWakePushReceived: wake push ignored: home screen feature was not activated during sdk+ init");
        }
    }
}
