/*
 * Adapts the core bridge's asynchronous push manager lookup to the push module's own callback
 * type. The general AbsPushManager is cast to IPushNotificationsInternal before it is handed to
 * the caller.
 */
package com.cyratra.android.plus.notifications.push;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.PushManagerCallback;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PushBridgeInternal {

    /**
     *
     * @param callback getting the {@link IPushNotificationsInternal}
     */
    public static void getPushNotificationManagerAsync(@NonNull final IPushNotificationsInternal.PushManagerInternalCallback callback) {
        BridgeInternalCore.getPushNotificationManagerAsync(
                new PushManagerCallback() {
                    @Override
                    public void onManagerRetrieveFailed(Throwable error) {
                        callback.onManagerRetrieveFailed(error);
                    }

                    @Override
                    public void onManagerRetrieved(AbsPushManager absPushManager) {
                        // A null or uninitialized manager is passed to neither callback method, so
                        // the caller hears nothing in that case. The cast relies on the core
                        // returning an IPushNotificationsInternal.
                        if (absPushManager != null && absPushManager.isInitialized()) {
                            callback.onManagerRetrieved((IPushNotificationsInternal) absPushManager);
                        }
                    }
                });
    }
}
