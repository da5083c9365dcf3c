/*
 * Helpers for the push flow. Static functions read fixed keys from a push's custom-data map,
 * convert the incoming notification object into the breaking, wake-up or raw-data models, check
 * the feature and manual-mode flags in the config, and open a breaking item's link with success
 * reporting. An instance wraps local storage and a context. It picks the notification icon and
 * app-name label, falling back to other sources when the stored value is invalid or empty, and
 * stores new values.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.cyratra.android.plus.common.ResourcesUtil;
import com.cyratra.android.plus.common.SharedNotificationUtil;
import com.cyratra.android.plus.common.UrlOpenUtil;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.plus.notifications.push.models.TBPushRawData;
import com.cyratra.android.plus.notifications.push.models.WakeUpContent;

import java.util.HashMap;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class PushNotificationsUtil {
    private static final String TAG = PushNotificationsUtil.class.getSimpleName();

    private final PushNotificationsLocalStorage pushNotificationsLocalStorage;
    private final Context context;

    private static final String ACTION = "action";
    private static final String BRAND_NAME = "brandName";
    private static final String TIMESTAMP = "timestamp";
    private static final String MESSAGE_ID = "messageId";

    public PushNotificationsUtil(@NonNull PushNotificationsLocalStorage localStorage, @NonNull Context context) {
        this.pushNotificationsLocalStorage = localStorage;
        this.context = context;
    }

    static String getActionFromCustomData(@Nullable HashMap<String, String> customData) {
        return getStringFromMap(customData, ACTION);
    }

    static String getTimestampFromCustomData(@Nullable HashMap<String, String> customData) {
        return getStringFromMap(customData, TIMESTAMP);
    }

    static String getMessageIdFromCustomData(@Nullable HashMap<String, String> customData) {
        return getStringFromMap(customData, MESSAGE_ID);
    }

    static String getBrandNameFromCustomData(@Nullable HashMap<String, String> customData) {
        return getStringFromMap(customData, BRAND_NAME);
    }

    /**
     * A null or empty map, or a missing key, gives an empty string, so the four accessors above
     * never return null. For example, a map without a brandName entry gives "".
     */
    private static String getStringFromMap(@Nullable HashMap<String, String> customData, String key) {
        String value = (null == customData || customData.isEmpty()) ? null : customData.get(key);
        return (null == value) ? "" : value;
    }

    static void onWakePushReceived(SdkPlusCore plusCore) {
        BridgeInternalCore.onWakePushReceived(plusCore);
    }

    static TBPushRawData parseNotificationObjectIntoTBPushRawData(@NonNull BeltaraNotificationObject obj, @NonNull HashMap<String, String> customData) {
        // The four text fields are copied from the notification object and the custom-data map is
        // passed along unchanged.
        return new TBPushRawData(obj.getTitle(), obj.getDescription(), obj.getImage(), obj.getUrl(), customData);
    }

    static boolean shouldAllowManualReporting(PushNotificationsConfig pushNotificationsConfig) {
        // A null config counts as disabled, so manual reporting and manual rendering are off
        // unless a config exists and enables them.
        return null != pushNotificationsConfig && pushNotificationsConfig.isManualReportingEnabled();
    }

    static boolean shouldAllowManualRendering(PushNotificationsConfig pushNotificationsConfig) {
        return null != pushNotificationsConfig && pushNotificationsConfig.isManualRenderingEnabled();
    }

    /**
     * Unlike the two checks above, this one reads the config without a null check, so the caller
     * must pass one. The result is true only when remote config enables the feature and an API key
     * is present; an enabled feature with an empty key logs an error and returns false.
     */
    static boolean shouldUsePushNotificationsFeature(PushNotificationsConfig pushNotificationsConfig, Context context) {
        boolean shouldUsePushNotifications = false;

        if (!pushNotificationsConfig.isPushNotificationsFeatureEnabled()) {
            Log.v(TAG, "Push notifications are disabled in remote config");
        } else if (TextUtils.isEmpty(pushNotificationsConfig.getApiKey(context))) {
            Log.e(TAG, "Push notifications are enabled in remote config but ApiKey is missing");
        } else {
            Log.v(TAG, "Push notifications are enabled in remote config");
            shouldUsePushNotifications = true;
        }
        return shouldUsePushNotifications;
    }

    static BreakingNotificationContent parseNotificationObjectIntoBreaking(BeltaraNotificationObject beltaraNotificationObject, HashMap<String, String> customData, String messageId) {
        String title = beltaraNotificationObject.getTitle();
        String description = beltaraNotificationObject.getDescription();
        String image = beltaraNotificationObject.getImage();
        String url = beltaraNotificationObject.getUrl();
        // The brand name comes from the custom-data map, so a map without it gives an empty brand
        // name rather than null.
        String brandName = getBrandNameFromCustomData(customData);

        // The message id is supplied by the caller rather than read here from the custom data.
        return new BreakingNotificationContent(title, description, image, url, brandName, messageId);
    }

    static WakeUpContent parseNotificationObjectIntoWake(String messageId) {
        return new WakeUpContent(messageId);
    }

    private static void notifyPlusBreakingClickUrlOpenedSuccessfully(TBPushNotificationsAnalyticsManager analyticsManager, BreakingNotificationContent breakingNotificationContent) {
        analyticsManager.sendPushBreakingOpenedSuccessfullyEvent(breakingNotificationContent);
    }

    public static void openBreakingUrl(@NonNull TBPushNotificationsAnalyticsManager analyticsManager, @NonNull BreakingNotificationContent breakingNotificationContent, @NonNull Context context, @Nullable String url) {
        Log.i(TAG, "openBreakingUrl: trying to open breaking url and report event ");
        // The opened event is sent only when the helper reports that the url was opened; a failed
        // open is neither reported nor logged here.
        boolean successFullOpen = UrlOpenUtil.openUrlInTabsOrBrowser(context, url);
        if (successFullOpen) {
            notifyPlusBreakingClickUrlOpenedSuccessfully(analyticsManager, breakingNotificationContent);
        }

    }

    public int getNotificationAppIconId() {
        int notificationAppIconIdFromLocalStorage = pushNotificationsLocalStorage.getNotificationAppIconId();
        int notificationAppIconIdToUse;

        // A stored id that is not a valid resource falls back to the icon declared for the
        // application.
        if (ResourcesUtil.isResourceValid(context, notificationAppIconIdFromLocalStorage)) {
            notificationAppIconIdToUse = notificationAppIconIdFromLocalStorage;
        } else {
            notificationAppIconIdToUse = context.getApplicationInfo().icon;
        }
        return notificationAppIconIdToUse;
    }

    /**
     * Uses the first non-empty label found, in this order: the label in local storage, the label
     * from the layout config, then the application's current name.
     */
    public String getNotificationAppNameLabel(@NonNull PushNotificationsConfig.PushNotificationsLayout pushNotificationsLayout) {
        String notificationAppNameLabelInLocalStorage = pushNotificationsLocalStorage.getNotificationAppNameLabel();
        String labelToUse;

        if (!TextUtils.isEmpty(notificationAppNameLabelInLocalStorage)) {
            labelToUse = notificationAppNameLabelInLocalStorage;
        } else {
            String appNameFromConfig = pushNotificationsLayout.getApplicationNameLabel();
            if (!TextUtils.isEmpty(appNameFromConfig)) {
                labelToUse = appNameFromConfig;
            } else {
                labelToUse = SharedNotificationUtil.getCurrentApplicationName(context);
            }
        }

        return labelToUse;
    }

    public void setNotificationAppIconId(int notificationAppIconId) {
        // An invalid id is dropped silently, and whatever id was stored before is kept.
        if (ResourcesUtil.isResourceValid(context, notificationAppIconId)) {
            pushNotificationsLocalStorage.setNotificationAppIconId(notificationAppIconId);
        }
    }

    public void setNotificationAppNameLabel(String notificationAppNameLabel) {
        // Stored without any check. An empty label stored here makes the getter above fall through
        // to the config label.
        pushNotificationsLocalStorage.setNotificationAppNameLabel(notificationAppNameLabel);
    }
}
