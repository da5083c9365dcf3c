package com.cyratra.android.plus.core;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.cyratra.android.utils.Logger;

import java.util.Map;

/**
 * Push feature module, plus static entry points for Firebase callbacks.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class TBLPushManager implements IFeatureModule {

    private static final String TAG = "TBLPushManager";

    /*Set the notification app name. It will be displayed as the sender's name of the notification.
    * */
    public abstract TBLPushManager setNotificationAppNameLabel(String appNameLabel);

    /*Set the notification app icon ID.
    this icon will be displayed on the notification.
    */
    public abstract TBLPushManager setNotificationAppIconId(int iconAppIconId);

    /**
     * Send the publisher's own tracking tags for the user of this device.
     * Adding a tag with an existing tag name overrides the existing tag value.
     *
     * @param dataTags map that contains all the attributes to be sent with the event
     */
    public abstract void sendUserTrackingData(Map<String, Object> dataTags);

    /**
     * Remove a specific KEY to transmitted with the tracked user.
     *
     * @param key - Key to be removed.
     */
    public abstract void removeUserTrackingDataKey(String key);

    /**
     * Reaches the manager synchronously through the core provider, so the core provider must
     * already be set when Firebase delivers a token.
     */
    public static void onNewFirebaseToken(String token) {
        Logger.d(TAG, "onNewFirebaseToken() called with: token = [" + token + "]");
        TaboolaSdkPlus.getCoreProvider().getPushNotificationsManager().onNewFirebaseTokenInternal(token);
    }

    /**
     * Hands the push message to the push manager once it has been retrieved.
     */
    public static void handleTaboolaPush(RemoteMessage message) {
        Logger.d(TAG, "handleTaboolaPush() called");

        // The manager is retrieved asynchronously. If retrieval fails, the message is logged and
        // dropped without being handled.
        BridgeInternalCore.getPushNotificationManagerAsync(new PushManagerCallback() {
            @Override
            public void onManagerRetrieved(AbsPushManager manager) {
                manager.handleTaboolaPushInternal(message);
            }

            @Override
            public void onManagerRetrieveFailed(Throwable cause) {
                Logger.e(TAG, cause.toString(), cause);
            }
        });
    }

    public static boolean isTaboolaMessage(RemoteMessage remoteMessage) {
        // A null message is never treated as a Taboola message. Otherwise a non-empty N() result
        // is required before asking BeltaraHoood.
        return remoteMessage != null && !remoteMessage.getData().isEmpty() && BeltaraHoood.notification().isBeltaraMessage(remoteMessage);
    }
}
