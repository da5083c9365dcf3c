/*
 * An abstract broadcast receiver that an app subclasses to receive SDK notification events.
 * onReceive resolves the action through BeltaraUtils.notification and picks the extra that belongs
 * to that action. It then calls one of eight abstract callbacks with that extra and the context. A
 * null action stops handling with an error log. Unknown actions are only logged as warnings.
 */
package com.beltara.hoood.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;

public abstract class BeltaraNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = BeltaraNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = BeltaraUtils.notification(context, intent);
        if (action == null) {
            BeltaraLogUtils.e(TAG, "Intent action not defined");
            return;
        }

        BeltaraLogUtils.d(TAG, String.format("Received intent with action %s", action));

        switch (action) {
            case ".BELTARA_NOTIFICATION_CUSTOM_ACTION":
                beltaraNotificationCustomAction(intent.getStringExtra("beltara_custom_action"), context);
                break;
            case ".BELTARA_NOTIFICATION_ACTION_BUTTONS":
                beltaraNotificationActionButtons(intent.getStringExtra("beltara_action_buttons"), context);
                break;
            case ".BELTARA_NOTIFICATION_TOKEN":
                beltaraNewToken(intent.getStringExtra("token"), context);
                break;
            case ".BELTARA_NOTIFICATION_CLICK":
                // Click and received callbacks get whatever getParcelableExtra returns for
                // beltara_object, which is null when that extra is absent.
                beltaraNotificationClick((BeltaraNotificationObject) intent.getParcelableExtra("beltara_object"), context);
                break;
            case ".BELTARA_NOTIFICATION_RECEIVED":
                beltaraNotificationReceived((BeltaraNotificationObject) intent.getParcelableExtra("beltara_object"), context);
                break;
            case ".BELTARA_NOTIFICATION_DISMISSED":
                beltaraNotificationDismissed(context);
                break;
            case ".BELTARA_NOTIFICATION_USER":
                // This extra holds a Firebase RemoteMessage rather than a
                // BeltaraNotificationObject, so the subclass gets the raw message.
                beltaraNotificationUser((RemoteMessage) intent.getParcelableExtra("beltara_user_notification_object"), context);
                break;
            case ".BELTARA_NOTIFICATION_MULTI_MESSAGE_RECEIVED":
                // Here beltara_m_m_extras is read as an ArrayList of notification objects.
                // BeltaraNotificationActions reads a Bundle under that same key, so each sender
                // must match the type its receiver expects.
                beltaraNotificationMultiMessageReceived(intent.<BeltaraNotificationObject>getParcelableArrayListExtra("beltara_m_m_extras"), context);
                break;
            default:
                BeltaraLogUtils.w(TAG, String.format("Ignoring intent with unsupported action %s", action));
        }
    }

    /**
     * Every callback is invoked synchronously from onReceive, so lengthy work inside one delays
     * the end of the broadcast.
     */
    public abstract void beltaraNewToken(String oToken, Context context);

    public abstract void beltaraNotificationClick(BeltaraNotificationObject oNObj, Context context);

    public abstract void beltaraNotificationReceived(BeltaraNotificationObject oNObj, Context context);

    public abstract void beltaraNotificationDismissed(Context context);

    public abstract void beltaraNotificationUser(RemoteMessage uNObj, Context context);

    public abstract void beltaraNotificationMultiMessageReceived(ArrayList<BeltaraNotificationObject> mMExtras, Context context);

    public abstract void beltaraNotificationCustomAction(String oActions, Context context);

    public abstract void beltaraNotificationActionButtons(String oActionButtons, Context context);
}
