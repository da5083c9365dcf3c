package com.cyratra.android.plus.notifications.push;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;

/**
 * {@link IPushNotificationsInternal} is an intermediate class that is used for interactions between the SDK internal modules and the push notifications module.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class IPushNotificationsInternal extends AbsPushManager {

    /**
     * The action and extra strings pair up: the extra key names the payload carried by an intent
     * with the matching action, so both sides must use the same constants.
     */
    static final String NOTIFICATION_RENDER_INTENT_ACTION = "com.cyratra.android.plus.push_notification.PUSH_NOTIFICATION_MANUAL_RENDER";
    static final String NOTIFICATION_RENDER_INTENT_EXTRA = "com.cyratra.android.plus.push_notification.PUSH_NOTIFICATION_MANUAL_RENDER_RAW_DATA";
    public static final String NOTIFICATION_MANUAL_CLICK_INTENT_ACTION = "com.cyratra.android.plus.push_notification.PUSH_NOTIFICATION_MANUAL_CLICK";
    public static final String NOTIFICATION_MANUAL_CLICK_INTENT_EXTRA = "com.cyratra.android.plus.push_notification.PUSH_NOTIFICATION_URL";
    /**
     * Notification type values are compared against the type carried in a received message;
     * changing them breaks matching with the server payload.
     */
    static final String NOTIFICATION_TYPE_WAKE = "wake";
    public static final String NOTIFICATION_TYPE_BREAKING = "breaking";

    /**
     * An interface that is used by module internally in order to get the push notifications manager object.
     */
    public interface PushManagerInternalCallback {

        /**
         * the push notifications manager could not be retrieved
         * @param error the reason why we couldn't retrieve the object
         */
        void onManagerRetrieveFailed(Throwable error);

        /**
         * push manager internal is available and ready to be used
         * @param manager {@link IPushNotificationsInternal} the push internal manager object
         */
        void onManagerRetrieved(IPushNotificationsInternal manager);
    }

    /**
     * Method to dismiss notifications.
     */
    public abstract void dismissNotification();

    /**
     * When Beltara Hoood FCM wrapper receives a message, it forwards it to the manager
     * to handle it.
     *
     * @param beltaraNotificationObject SDK object describing the received message
     */
    public abstract void handleNotificationObject(BeltaraNotificationObject beltaraNotificationObject);

    /**
     * Render a breaking notification.
     *
     * @param breakingNotification {@link BreakingNotificationContent} responsible for breaking notification.
     */
    public abstract void renderBreakingNotification(BreakingNotificationContent breakingNotification);

    /**
     * Handle notifications being blocked by the user.
     *
     * @return result of the handling (needed for the SDK internal flow).
     */
    public abstract boolean handleNotificationBlockByUser();

    /**
     * Get the analytic logic for push notifications.
     *
     * @return {@link TBPushNotificationsAnalyticsManager}
     */
    public abstract TBPushNotificationsAnalyticsManager getAnalyticsManagerInternal();

    /**
     *
     * @return Configuration from push notifications {@link PushNotificationsConfig}
     */
    public abstract PushNotificationsConfig getPushNotificationsConfig();

    /**
     * Notifications strings in the needed locale
     *
     * @return {@link LocalizationStrings}
     */
    public abstract LocalizationStrings getLocalizationStrings();
}
