/*
 * Connects Firebase Cloud Messaging callbacks to the SDK. Each incoming message is logged and
 * passed to the notification component. Each refreshed registration token is logged, handed to
 * that component, and then broadcast as a token-refresh event.
 */
package com.beltara.hoood.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

public class BeltaraFcmReceiver extends FirebaseMessagingService {

    public static final String TAG = BeltaraFcmReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG, "Remote message: [" + BeltaraUtils.isBeltaraMessage(remoteMessage) + "], " + remoteMessage.getData().toString());
        BeltaraHoood.notification().onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        BeltaraLogUtils.d(TAG, "Refreshed token: " + token);
        BeltaraHoood.notification().pushToken(token);
        // This runs after pushToken, so listeners hear of the new token only once the notification
        // component already holds it.
        BeltaraUtils.sendEventTokenRefresh(token);
    }
}
