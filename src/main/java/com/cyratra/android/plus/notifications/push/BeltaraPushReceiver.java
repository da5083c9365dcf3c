/*
 * Receives push callbacks from the FCM wrapper's base receiver and connects two of them to the
 * SDK. A new token is passed to TBLPushManager. A received notification is handed to the push
 * manager once PushBridgeInternal has retrieved it asynchronously. The remaining callbacks only
 * write debug log lines.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.beltara.hoood.notifications.BeltaraNotificationReceiver;
import com.cyratra.android.plus.core.TBLPushManager;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;

/**
 * This is the class that will get invoked when FCM Push Notification messages are received.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BeltaraPushReceiver extends BeltaraNotificationReceiver {

    /**
     * The log tag comes from the simple class name, so it follows a rename of this class.
     */
    private static final String TAG = BeltaraPushReceiver.class.getSimpleName();

    @Override
    public void beltaraNewToken(String s, Context context) {

        Logger.d(TAG, "NewToken() called " + s);
        // The token string is forwarded as received and is also written to the debug log on the
        // line above.
        TBLPushManager.onNewFirebaseToken(s);
    }

    @Override
    public void beltaraNotificationActionButtons(String s, Context context) {

        Log.d(TAG, "NotificationActionButtons() called with: s = [" + s + "]");
    }

    @Override
    public void beltaraNotificationClick(BeltaraNotificationObject beltaraNotificationObject, Context context) {

        Log.d(TAG, "NotificationClick() called");
    }

    @Override
    public void beltaraNotificationCustomAction(String s, Context context) {

        Log.d(TAG, "NotificationCustomAction() called");
    }

    @Override
    public void beltaraNotificationDismissed(Context context) {

        Log.d(TAG, "NotificationDismissed() called");
    }

    @Override
    public void beltaraNotificationMultiMessageReceived(ArrayList<BeltaraNotificationObject> arrayList, Context context) {

        Log.d(TAG, "NotificationMultiMessageReceived() called");
    }

    @Override
    public void beltaraNotificationReceived(BeltaraNotificationObject beltaraNotificationObject, Context context) {

        Logger.d(TAG, "NotificationReceived() called");
        // The manager is fetched through an asynchronous callback rather than directly, so the
        // notification is handled only once retrieval finishes. If retrieval fails, the
        // notification is only logged and never processed.
        PushBridgeInternal.getPushNotificationManagerAsync(new IPushNotificationsInternal.PushManagerInternalCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable error) {
                Log.e(TAG, "NotificationReceived: onManagerRetrieveFailed: " + error.getMessage(), error);
            }

            @Override
            public void onManagerRetrieved(IPushNotificationsInternal manager) {
                // The notification object captured from the enclosing method is forwarded
                // unchanged to the retrieved manager.
                manager.handleNotificationObject(beltaraNotificationObject);
            }
        });
    }

    @Override
    public void beltaraNotificationUser(RemoteMessage remoteMessage, Context context) {

        Logger.d(TAG, "NotificationUser() called");
    }
}
