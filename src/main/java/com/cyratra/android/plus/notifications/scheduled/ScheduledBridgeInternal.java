/*
 * Static entry points that obtain the scheduled-notifications manager through BridgeInternalCore,
 * then enable or disable notifications on it. getScheduledNotificationManagerAsync adapts the core
 * ScheduledManagerCallback to the internal callback and casts the manager to
 * IScheduledNotificationsInternal. Retrieval failures are only logged.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.AbsScheduledManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.ScheduledManagerCallback;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
/*package*/ class ScheduledBridgeInternal {
    /**
     * Log tag used by this class's error messages.
     */
    static final String TAG = "TaboolaSdkPlus";

    static void getScheduledNotificationManagerAsync(@NonNull final IScheduledNotificationsInternal.ScheduledManagerInternalCallback internalCallback) {
        BridgeInternalCore.getScheduledNotificationManagerAsync(new ScheduledManagerCallback() {
            @Override
            public void onManagerRetrieved(AbsScheduledManager asyncManager) {
                // Only a non-null, initialized manager is passed on; otherwise neither internal
                // callback method runs, so no enable or disable call is made.
                if (asyncManager != null && asyncManager.isInitialized()) {
                    internalCallback.onManagerRetrieved((IScheduledNotificationsInternal) asyncManager);
                }
            }

            @Override
            public void onManagerRetrieveFailed(Throwable throwable) {
                internalCallback.onManagerRetrieveFailed(throwable);
            }
        });
    }

    public static void enableNotifications() {
        getScheduledNotificationManagerAsync(new IScheduledNotificationsInternal.ScheduledManagerInternalCallback() {
            @Override
            public void onManagerRetrieved(@NonNull IScheduledNotificationsInternal manager) {
                // The change happens only when the core delivers an initialized manager, not
                // necessarily before enableNotifications returns.
                manager.enableInternal();
            }

            @Override
            public void onManagerRetrieveFailed(Throwable throwable) {
                // A null message from getMessage appears as "null" in the logged text.
                Logger.e(TAG, "enableNotifications failed : getScheduledNotificationManagerAsync failed : " + throwable.getMessage());
            }
        });
    }

    public static void disableNotifications() {
        getScheduledNotificationManagerAsync(new IScheduledNotificationsInternal.ScheduledManagerInternalCallback() {
            @Override
            public void onManagerRetrieved(@NonNull IScheduledNotificationsInternal manager) {
                manager.disableInternal();
            }

            @Override
            public void onManagerRetrieveFailed(Throwable throwable) {
                Logger.e(TAG, "disableNotifications failed : getScheduledNotificationManagerAsync failed : " + throwable.getMessage());
            }
        });
    }
}
