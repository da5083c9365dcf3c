package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.notifications.BeltaraNotificationObject;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.core.TBLPushManager;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.plus.notifications.push.models.TBPushRawData;
import com.cyratra.android.plus.notifications.push.models.WakeUpContent;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for the push notifications feature: starts the Beltara push SDK when the remote
 * config enables it, and handles what Beltara hands back (breaking news to render or to pass to
 * the publisher, wake pushes), notification taps, Firebase tokens and messages, and the
 * publisher's tracking data. Getters return null until init() succeeds.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBPushNotificationsManager extends IPushNotificationsInternal {

    private static final String TAG = TBPushNotificationsManager.class.getSimpleName();

    private final Context appContext;
    private final PushNotificationsLocalStorage localStorage;
    private final PushNotificationsUtil utils;
    private boolean isInitialized = false;
    private boolean isPushFeatureEnabled = false;
    private SdkPlusCore sdkPlusCore;
    private SharedLocalStorage sharedLocalStorage;
    private PushNotificationsConfig pushNotificationsConfig;
    private LocalizationStrings localizationStrings;
    private TBPushNotificationsAnalyticsManager analyticsManager;
    private TBPushNotificationRenderer renderer;

    public TBPushNotificationsManager(@NonNull Context appContext) {
        this.appContext = appContext;
        localStorage = new PushNotificationsLocalStorage(appContext);
        utils = new PushNotificationsUtil(localStorage, appContext);
    }

    /**
     * The key argument is not used: Beltara's key for this app comes from the push config.
     */
    @Override
    public void init(@NonNull SdkPlusCore core, @NonNull String taboolaApiKey, @NonNull InternalFeatureInitCallback initCallback) {
        sdkPlusCore = core;
        analyticsManager = new TBPushNotificationsAnalyticsManager(core);
        try {
            PushNotificationsConfigValidator configValidator = new PushNotificationsConfigValidator();
            JsonElement configJson = core.getSdkPlusConfig().getPushNotificationsConfig();
            if (configJson == null || !configValidator.isConfigValid(configJson)) {
                throw new IllegalStateException("config validation failed");
            }
            pushNotificationsConfig = configValidator.parseConfig(configJson, PushNotificationsConfig.class);
            sharedLocalStorage = core.getSharedLocalStorage();
            localizationStrings = core.getLocalizationStrings();
            renderer = new TBPushNotificationRenderer(appContext, this, utils);

            isPushFeatureEnabled = PushNotificationsUtil.shouldUsePushNotificationsFeature(pushNotificationsConfig, appContext);
            if (isPushFeatureEnabled) {
                BeltaraHoood.notification().customLayout();
                BeltaraHoood.push().init(pushNotificationsConfig.getApiKey(appContext));
                BeltaraHoood.enableSdk();
            } else {
                BeltaraHoood.disableSdk();
            }
        } catch (Exception e) {
            Log.e(TAG, "init: " + e.getMessage(), e);
            analyticsManager.sendInitFailedEvent(e);
            initCallback.onFeatureInitFailed(PlusFeature.PUSH_NOTIFICATIONS, e);
            return;
        }
        isInitialized = true;
        initCallback.onFeatureInitSuccessful(PlusFeature.PUSH_NOTIFICATIONS);
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void onNewFirebaseTokenInternal(String token) {
        localStorage.setFirebaseToken(token);
        BeltaraHoood.notification().pushToken(token);
    }

    @Override
    public void handleTaboolaPushInternal(@NonNull RemoteMessage remoteMessage) {
        if (analyticsManager != null) {
            analyticsManager.sendPushDeliveredToSdksEvent(remoteMessage, isPushFeatureEnabled);
        }
        if (isPushFeatureEnabled) {
            BeltaraHoood.notification().onMessageReceived(remoteMessage);
        }
    }

    @Override
    public void handleClick(@NonNull Bundle extras, @NonNull Context context) {
        BreakingNotificationContent content = extras.getParcelable(TBPushNotificationRenderer.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT);
        if (content == null) {
            Log.e(TAG, "handleClick: no push content");
            return;
        }
        if (pushNotificationsConfig != null && pushNotificationsConfig.isManualClickHandlingEnabled()) {
            Intent intent = new Intent(NOTIFICATION_MANUAL_CLICK_INTENT_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(NOTIFICATION_MANUAL_CLICK_INTENT_EXTRA, content.getUrl());
            context.sendBroadcast(intent);
        } else {
            PushNotificationsUtil.openBreakingUrl(analyticsManager, content, context, content.getUrl());
        }
    }

    @Override
    public TBLPushManager setNotificationAppNameLabel(String appNameLabel) {
        utils.setNotificationAppNameLabel(appNameLabel);
        return this;
    }

    @Override
    public TBLPushManager setNotificationAppIconId(int iconAppIconId) {
        utils.setNotificationAppIconId(iconAppIconId);
        return this;
    }

    @Override
    public void sendUserTrackingData(Map<String, Object> dataTags) {
        BeltaraHoood.track(new HashMap<>(dataTags));
        analyticsManager.sendTrackingDataUpdateEvent(new Gson().toJson(dataTags));
    }

    @Override
    public void removeUserTrackingDataKey(String key) {
        BeltaraHoood.removeTrack(key);
        analyticsManager.sendTrackingDataRemoveEvent(key);
    }

    @Override
    public void dismissNotification() {
        if (renderer != null) {
            renderer.dismissNotification();
        }
    }

    @Override
    public void handleNotificationObject(BeltaraNotificationObject beltaraNotificationObject) {
        HashMap<String, String> customData;
        try {
            customData = new Gson().fromJson(beltaraNotificationObject.getCustomData(), new TypeToken<HashMap<String, String>>() {}.getType());
        } catch (Exception e) {
            customData = null;
        }
        if (customData == null) {
            customData = new HashMap<>();
        }
        String action = PushNotificationsUtil.getActionFromCustomData(customData);
        String messageId = PushNotificationsUtil.getMessageIdFromCustomData(customData);
        analyticsManager.sendPushReceivedEvent(beltaraNotificationObject.getTitle(), messageId, action, beltaraNotificationObject.getCustomData());
        if (!PushValidationUtil.isPushActionValid(action)) {
            Log.e(TAG, "handleNotificationObject: invalid push action " + action);
            return;
        }

        if (NOTIFICATION_TYPE_WAKE.equals(action)) {
            WakeUpContent wakeUpContent = PushNotificationsUtil.parseNotificationObjectIntoWake(messageId);
            if (PushValidationUtil.isWakePushValid(wakeUpContent, analyticsManager)) {
                PushNotificationsUtil.onWakePushReceived(sdkPlusCore);
            }
        } else if (NOTIFICATION_TYPE_BREAKING.equals(action)) {
            if (PushNotificationsUtil.shouldAllowManualRendering(pushNotificationsConfig)) {
                TBPushRawData rawData = PushNotificationsUtil.parseNotificationObjectIntoTBPushRawData(beltaraNotificationObject, customData);
                analyticsManager.sendPushManualDeliveredEvent(rawData);
                Intent intent = new Intent(NOTIFICATION_RENDER_INTENT_ACTION);
                intent.setPackage(appContext.getPackageName());
                intent.putExtra(NOTIFICATION_RENDER_INTENT_EXTRA, rawData);
                appContext.sendBroadcast(intent);
            } else {
                BreakingNotificationContent content = PushNotificationsUtil.parseNotificationObjectIntoBreaking(beltaraNotificationObject, customData, messageId);
                if (PushValidationUtil.isBreakingPushValid(content, analyticsManager)) {
                    renderBreakingNotification(content);
                }
            }
        }
    }

    @Override
    public void renderBreakingNotification(BreakingNotificationContent breakingNotification) {
        analyticsManager.sendPushBreakingPreRenderEvent(breakingNotification);
        TBPushNotificationRenderer.RenderResult result = renderer.renderNotification(breakingNotification, pushNotificationsConfig);
        if (result.isSuccessful()) {
            analyticsManager.sendPushBreakingRenderEvent(breakingNotification);
        } else {
            analyticsManager.sendPushBreakingFailedToRenderEvent(breakingNotification, result.getErrorMessage());
        }
    }

    /**
     * Whether the user blocked the app's notifications or the breaking news channel; reports
     * when that changes since the last check.
     */
    @Override
    public boolean handleNotificationBlockByUser() {
        boolean isBlocked = ConditionCheckUtil.areNotificationsBlockedByUser(appContext, TBPushNotificationRenderer.BREAKING_NEWS_CHANNEL_ID);
        boolean wasBlocked = sharedLocalStorage.isNotificationBlockBySystem();
        analyticsManager.sendCheckNotificationDisabledStatusEvent(isBlocked);
        sharedLocalStorage.setIsNotificationBlockBySystem(isBlocked);
        if (isBlocked && !wasBlocked) {
            analyticsManager.sendNotificationDisabledBySystemEvent();
        } else if (!isBlocked && wasBlocked) {
            analyticsManager.sendNotificationEnabledBySystemEvent();
        }
        return isBlocked;
    }

    @Override
    public TBPushNotificationsAnalyticsManager getAnalyticsManagerInternal() {
        return analyticsManager;
    }

    @Override
    public PushNotificationsConfig getPushNotificationsConfig() {
        return pushNotificationsConfig;
    }

    @Override
    public LocalizationStrings getLocalizationStrings() {
        return localizationStrings;
    }
}
