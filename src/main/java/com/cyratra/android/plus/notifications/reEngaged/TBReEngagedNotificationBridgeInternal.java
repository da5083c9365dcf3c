/*
 * Gives callers an asynchronous way to get the re-engagement notification manager through
 * BridgeInternalCore. It wraps the caller's callback in a core callback that checks the retrieved
 * manager, casts it to IReEngagedNotificationManager on success and forwards failures unchanged.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.util.Log;

import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.AbsReEngagedNotificationManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.ReEngagedNotificationManagerCallback;

@RequiresApi(api = 21)
public class TBReEngagedNotificationBridgeInternal {

    private static final String TAG = TBReEngagedNotificationBridgeInternal.class.getSimpleName();

    /**
     * Get instance of the <b>Async</b> IReEngagedNotificationManager, returned to the registered
     * <code>callback</code>.
     *
     * @param callback Callback for the retrieved manager.
     */
    public static void getEngagedNotificationManagerAsync(IReEngagedNotificationManager.ReEngagedNotificationsCallback callback) {

        // The caller's callback runs from inside this core callback, on whatever thread
        // BridgeInternalCore delivers it.
        BridgeInternalCore.getReEngagedNotificationManagerAsync(new ReEngagedNotificationManagerCallback() {
            @Override
            public void onManagerRetrieved(AbsReEngagedNotificationManager reEngagedNotificationManager) {
                // Null or uninitialized managers are logged and reported to the caller's callback
                // as a failure.
                if (reEngagedNotificationManager == null || !reEngagedNotificationManager.isInitialized()) {
                    Log.e(TAG, "onManagerRetrieved: retrieved manager is null or not initialized");
                    callback.onManagerRetrieveFailed(new IllegalStateException("Retrieved manager is null or not initialized"));
                } else {
                    // The cast expects the core to hold an IReEngagedNotificationManager such as
                    // TBReEngagedNotificationManager; any other AbsReEngagedNotificationManager
                    // subclass would raise ClassCastException here.
                    callback.onManagerRetrieved((IReEngagedNotificationManager) reEngagedNotificationManager);
                }
            }

            @Override
            public void onManagerRetrieveFailed(Throwable error) {
                callback.onManagerRetrieveFailed(error);
            }
        });
    }
}
