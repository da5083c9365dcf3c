/*
 * Turns push-notification lifecycle points (message received, delivered or hand-built, breaking
 * pre-render, render, render failure, tap, open, dismiss, tracking-data change, system enable or
 * disable, init failure) into TBPushNotificationsEventProperties and passes each to the inherited
 * sendEvent. Most breaking events have two overloads: the BreakingNotificationContent form records
 * brand and message id, while the TBPushRawData form records the raw custom data as a JSON string.
 * The overrides of broadcastEvent, getEventMap and getJsonObjectForKusto extend the base-class
 * output with the push fields, adding each only when it is non-empty. The inherited appContext,
 * sharedLocalStorage and gson fields are used throughout but never assigned here.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.core.TBLPushManager;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.plus.notifications.push.models.TBPushRawData;
import com.cyratra.android.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class is marked as needing API level 21 or higher, so lint flags callers that can reach it
 * on older platforms.
 */
@RequiresApi(api = 21)
public class TBPushNotificationsAnalyticsManager extends AbstractAnalyticsManager<TBPushNotificationsEventProperties> {
    private static final String TAG = TBPushNotificationsAnalyticsManager.class.getSimpleName();
    /**
     * Event names used as the first Builder argument. The values are kept exactly as they stand
     * because receivers match on these strings.
     */
    private static final String CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_V3 = "ChkNotifDsbldStatus";
    private static final String NOTIFICATION_DISABLED_BY_SYSTEM_EVENT = "NotifDsbldBySys";
    private static final String NOTIFICATION_ENABLED_BY_SYSTEM_EVENT = "NotifEnbldBySys";
    private static final String PUSH_BREAKING_DISMISSED_EVENT = "PushBrkngDismiss";
    private static final String PUSH_BREAKING_OPENED_SUCCESSFULLY_EVENT = "PushBrkngOpenScss";
    private static final String PUSH_BREAKING_PRE_RENDER_EVENT = "PushBrkngPreRender";
    private static final String PUSH_BREAKING_RENDER_EVENT = "PushBrkngRender";
    private static final String PUSH_BREAKING_FAILED_TO_RENDER_EVENT = "PushBrkngRenderFail";
    private static final String PUSH_DELIVERED_TO_SDK = "PushHandle";
    private static final String PUSH_ANY_RECEIVED_EVENT = "PushReceived";
    private static final String PUSH_MANUAL = "PushManualDlvrd";
    private static final String TAP_PUSH_BREAKING_EVENT = "TapPushBrkngNotif";
    private static final String INVALID_ANY_PUSH_NOTIFICATION_ITEM = "InvalidPushItem";
    /**
     * The update and remove senders both use this name, so a receiver can tell them apart only by
     * the custom data string.
     */
    private static final String PUSH_TRACKING_DATA_UPDATE = "PushTrkDataUpdte";
    private static final String PUSH_REMOTE_RCV = "PushRemoteMsgRcv";
    private static final String FAILED_TO_INIT_PUSH = "PushInitFail";

    /*package*/ TBPushNotificationsAnalyticsManager(SdkPlusCore sdkPlusCore) {
        // The constructor is package-private, so only classes in this push package can create the
        // manager.
        super(sdkPlusCore);
    }

    /**
     * Flattens the raw data's custom map into a JSON object string, for example {a=1, b=2} becomes
     * {"a":"1","b":"2"}. A null or empty map yields "", and builders receive "" rather than null.
     */
    private String getCustomDataJson(TBPushRawData rawData) {
        Map<String, String> customData = rawData.getCustomData();
        if (customData != null && !customData.isEmpty()) {
            JsonObject customDataObject = new JsonObject();
            for (String key : customData.keySet()) {
                // Gson stores a null map value as JSON null, so {a=null} becomes {"a":null} and is
                // not dropped.
                customDataObject.addProperty(key, customData.get(key));
            }
            return String.valueOf(customDataObject);
        }
        return "";
    }

    /**
     * Starts from the base-class common properties and adds each notification field only when
     * TextUtils.isEmpty is false. Null and "" are both skipped, so a key can be absent from the
     * result but never empty.
     */
    private JSONObject getEventProperties(@NonNull Context context, @Nullable String error, Boolean isBlocked, Boolean isDeviceLocked,
                                          String exceptionMessage, String exceptionStackTrace, String errorMessage, String
                                                  notificationTitle, String notificationDescription, String notificationImage,
                                          String notificationUrl, String notificationBrand, String customTrackingData, String messageId, String pushType) {
        JSONObject eventPropertiesJson = getCommonEventProperties(context, error, isBlocked, isDeviceLocked,
                exceptionMessage, exceptionStackTrace, errorMessage);
        try {
            if (!TextUtils.isEmpty(notificationTitle)) {
                eventPropertiesJson.put("notificationTitle", notificationTitle);
            }

            if (!TextUtils.isEmpty(notificationDescription)) {
                eventPropertiesJson.put("notificationDescription", notificationDescription);
            }

            if (!TextUtils.isEmpty(notificationImage)) {
                eventPropertiesJson.put("notificationImage", notificationImage);
            }

            if (!TextUtils.isEmpty(notificationUrl)) {
                eventPropertiesJson.put("notificationUrl", notificationUrl);
            }

            if (!TextUtils.isEmpty(notificationBrand)) {
                eventPropertiesJson.put("notificationBrand", notificationBrand);
            }

            if (!TextUtils.isEmpty(customTrackingData)) {
                // The customTrackingData argument is stored under the key "customData", which is
                // the same key name that getEventMap's base output may use.
                eventPropertiesJson.put("customData", customTrackingData);
            }

            if (!TextUtils.isEmpty(messageId)) {
                eventPropertiesJson.put("messageId", messageId);
            }

            if (!TextUtils.isEmpty(pushType)) {
                eventPropertiesJson.put("pushType", pushType);
            }

        } catch (Exception exception) {
            // If a put throws, the object is still returned with the fields added before the
            // failure, so broadcastEvent goes on to send a partial payload.
            Logger.e(TAG, "getEventProperties: parsing issue [" + exception.getMessage() + "]", exception);
        }
        return eventPropertiesJson;
    }

    /**
     * Recursively copies an org.json object into a Gson object. Nested objects keep their nesting,
     * and every other value becomes its toString text. For example {"a":1,"b":{"c":true}} becomes
     * {"a":"1","b":{"c":"true"}}, and arrays end up as their JSON text inside a string.
     */
    private void parseJson(JSONObject json, JsonObject jsonObject) {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                JsonObject inner = new JsonObject();
                parseJson((JSONObject) value, inner);
                jsonObject.add(key, inner);
            } else if (value != null) {
                jsonObject.addProperty(key, value.toString());
            }
        }
    }

    /**
     * Produces a single string for the customData field. Messages that TBLPushManager recognizes
     * are restructured into a JSON object, while any other message uses the map's toString. Any
     * Throwable along the way leaves the result as "", so callers never see an exception.
     */
    private String parseRemoteMessage(@NonNull RemoteMessage remoteMessage, Boolean isPushFeatureEnabled) {
        String result = "";
        try {
            final boolean taboolaMessage = TBLPushManager.isTaboolaMessage(remoteMessage);
            if (taboolaMessage) {
                // The whole message text from remoteMessage.getData() is parsed as JSON, and its
                // "notification" field is trimmed before being parsed again as a second JSON
                // document. A missing or malformed field throws and is caught below, which leaves
                // the result empty.
                JSONObject json = new JSONObject(remoteMessage.getData());
                JSONObject notificationJson = new JSONObject(json.getString("notification").trim());

                JsonObject jsonObject = new JsonObject();
                // The "n" object must exist. getJSONObject throws when it is missing, and the
                // catch below then discards the whole result, not just this part.
                JSONObject innerJson = notificationJson.getJSONObject("n");
                parseJson(innerJson, jsonObject);
                // "c" must be a string that holds a JSON object of string pairs. A missing "c"
                // throws, while a literal "null" makes fromJson return null, which the check below
                // allows.
                HashMap<String, String> customDataHashMap = gson.fromJson(notificationJson.getString("c"), new TypeToken<HashMap<String, String>>() {
                }.getType());
                if (customDataHashMap != null && !customDataHashMap.isEmpty()) {
                    for (String key : customDataHashMap.keySet()) {
                        // Keys from "c" are added after the "n" fields, so a key found in both
                        // keeps the "c" value.
                        jsonObject.addProperty(key, customDataHashMap.get(key));
                    }
                }

                // title is written after both merges, so it overrides any "title" from "n" or "c".
                // optString yields "" when the field is missing, which means the key is always
                // present.
                jsonObject.addProperty("title", notificationJson.optString("title"));
                jsonObject.addProperty("isTaboolaMessage", Boolean.TRUE);
                // The flag key is added only for a non-null argument.
                // sendRemoteMessageReceivedEvent passes null, so its payload never has the key,
                // while sendPushDeliveredToSdksEvent always does.
                if (isPushFeatureEnabled != null) {
                    jsonObject.addProperty("isPushFeatureEnabled", isPushFeatureEnabled);
                }
                result = String.valueOf(jsonObject);
            } else {
                // Messages that are not recognized as Taboola messages are reported as the plain
                // string form of remoteMessage.getData(), with no JSON restructuring.
                result = remoteMessage.getData().toString();
            }
        } catch (Throwable t) {
            Log.e(TAG, "parseRemoteMessage: " + t, t);
        }
        return result;
    }

    /*package*/ void sendCheckNotificationDisabledStatusEvent(boolean isNotificationBlocked) {
        // The last stored send time gates the event to one every 24 hours, since 86400000 ms is 24
        // × 60 × 60 × 1000.
        long lastNotificationDisabledStatusEventTime = sharedLocalStorage.getLastCheckNotificationDisabledStatusEventTime();
        // at most once a day
        boolean notifyOnCheckEventOverDay = System.currentTimeMillis() - lastNotificationDisabledStatusEventTime > 86400000L;
        // The timestamp is updated only when an event is actually sent. Calls with
        // isNotificationBlocked false neither send nor reset the daily window.
        if (notifyOnCheckEventOverDay && isNotificationBlocked) {
            TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_V3, false)
                    .setIsBlocked(true)
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .build();
            sendEvent(properties, false);
            // The timestamp is stored after sendEvent returns. If sendEvent throws, the time is
            // not saved and the next call tries again.
            sharedLocalStorage.setLastCheckNotificationDisabledStatusEventTime(System.currentTimeMillis());
        }
    }

    /*package*/ void sendInitFailedEvent(Exception e) {
        // e must be non-null. Error and exception message both take e.getMessage(), which can be
        // null, and the builder then gets null for both.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(FAILED_TO_INIT_PUSH, false)
                .setError(e.getMessage())
                .setExceptionMessage(e.getMessage())
                .setExceptionStackTrace(Arrays.toString(e.getStackTrace()))
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendInvalidPushItemEvent(String errorMessage, String error, String messageId) {
        // Unlike the other senders, this one sets no device-lock flag. It records the caller's
        // error text and message id only.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(INVALID_ANY_PUSH_NOTIFICATION_ITEM, false)
                .setErrorMessage(errorMessage)
                .setError(error)
                .setMessageId(messageId)
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendNotificationDisabledBySystemEvent() {
        // Of the senders built with false as the Builder flag, only this pair and the breaking
        // render and render-failure senders pass true to sendEvent.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder
                (NOTIFICATION_DISABLED_BY_SYSTEM_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendNotificationEnabledBySystemEvent() {
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder
                (NOTIFICATION_ENABLED_BY_SYSTEM_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingDismissedEvent(BreakingNotificationContent notification) {
        // notification must be non-null, because every field is read from it with no check. This
        // holds for all BreakingNotificationContent overloads.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_DISMISSED_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(notification.getTitle())
                .setNotificationDescription(notification.getDescription())
                .setNotificationImage(notification.getImage())
                .setNotificationUrl(notification.getUrl())
                .setNotificationBrand(notification.getBrand())
                .setMessageId(notification.getId())
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingFailedToRenderEvent(BreakingNotificationContent notification, String error) {
        // The error string goes in unchanged, and getEventProperties later skips it from the
        // broadcast payload if it is empty.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_FAILED_TO_RENDER_EVENT, false)
                .setError(error)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(notification.getTitle())
                .setNotificationDescription(notification.getDescription())
                .setNotificationImage(notification.getImage())
                .setNotificationUrl(notification.getUrl())
                .setNotificationBrand(notification.getBrand())
                .setMessageId(notification.getId())
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingOpenedSuccessfullyEvent(BreakingNotificationContent notification) {
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_OPENED_SUCCESSFULLY_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(notification.getTitle())
                .setNotificationDescription(notification.getDescription())
                .setNotificationImage(notification.getImage())
                .setNotificationUrl(notification.getUrl())
                .setNotificationBrand(notification.getBrand())
                .setMessageId(notification.getId())
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingPreRenderEvent(TBPushRawData rawData) {
        // This raw-data overload sets no brand or message id, since it has none to give. It
        // records the custom map as JSON through getCustomDataJson.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_PRE_RENDER_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(rawData.getTitle())
                .setNotificationDescription(rawData.getDescription())
                .setNotificationImage(rawData.getImageUrl())
                .setNotificationUrl(rawData.getUrl())
                .setCustomData(getCustomDataJson(rawData))
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendPushBreakingRenderEvent(BreakingNotificationContent notification) {
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_RENDER_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(notification.getTitle())
                .setNotificationDescription(notification.getDescription())
                .setNotificationImage(notification.getImage())
                .setNotificationUrl(notification.getUrl())
                .setNotificationBrand(notification.getBrand())
                .setMessageId(notification.getId())
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushDeliveredToSdksEvent(@NonNull RemoteMessage remoteMessage, boolean isPushFeatureEnabled) {
        // The message is parsed once, and the same string serves as custom data and in the debug
        // log. An empty string still produces an event.
        String parseRemoteMessage = parseRemoteMessage(remoteMessage, isPushFeatureEnabled);
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_DELIVERED_TO_SDK, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setMessageId(remoteMessage.getMessageId())
                .setCustomData(parseRemoteMessage)
                .build();
        // The whole parsed message content goes to the debug log.
        Logger.d(TAG, "sendPushDeliveredToSdksEvent() called with: remoteMessage = [" + parseRemoteMessage + "], isPushFeatureEnabled = [" + isPushFeatureEnabled + "]");
        sendEvent(properties, false);
    }

    /*package*/ void sendPushManualDeliveredEvent(TBPushRawData data) {
        // This sends the same field set as the raw-data pre-render sender, but under the
        // manual-delivery event name.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_MANUAL, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(data.getTitle())
                .setNotificationDescription(data.getDescription())
                .setNotificationImage(data.getImageUrl())
                .setNotificationUrl(data.getUrl())
                .setCustomData(getCustomDataJson(data))
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendPushReceivedEvent(@Nullable String title, @Nullable String messageId, @Nullable String pushType, @Nullable String customData) {
        // Every argument may be null. Null values reach the builder unchanged, and later output
        // steps drop empty fields.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_ANY_RECEIVED_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(title)
                .setMessageId(messageId)
                .setPushType(pushType)
                .setCustomData(customData)
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendRemoteMessageReceivedEvent(@NonNull RemoteMessage remoteMessage) {
        // Passing null leaves out the feature-enabled key, which separates this payload from the
        // one sent by sendPushDeliveredToSdksEvent.
        String parseRemoteMessage = parseRemoteMessage(remoteMessage, null);
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_REMOTE_RCV, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setMessageId(remoteMessage.getMessageId())
                .setCustomData(parseRemoteMessage)
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendTapPushBreakingEvent(BreakingNotificationContent notification) {
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(TAP_PUSH_BREAKING_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(notification.getTitle())
                .setNotificationDescription(notification.getDescription())
                .setNotificationImage(notification.getImage())
                .setNotificationUrl(notification.getUrl())
                .setNotificationBrand(notification.getBrand())
                .setMessageId(notification.getId())
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendTrackingDataRemoveEvent(@NonNull String empty) {
        // The caller's string, not a fixed one, is sent as custom data under the shared update
        // event name.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_TRACKING_DATA_UPDATE, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setCustomData(empty)
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendTrackingDataUpdateEvent(@NonNull String trackingData) {
        // trackingData is sent as-is as custom data, with no parsing or checks.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(
                PUSH_TRACKING_DATA_UPDATE, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setCustomData(trackingData)
                .build();
        sendEvent(properties, false);
    }

    /**
     * Builds an Intent with a fixed action and restricts it to the host app's own package with
     * setPackage, so receivers in other apps do not get it. Event properties and user properties
     * go in as JSON strings in two extras.
     */
    @Override
    public void broadcastEvent(@NonNull TBPushNotificationsEventProperties properties) {
        try {
            Context applicationContext = appContext;
            Intent intent = new Intent();
            intent.setAction("tb.analytics.action.name");
            intent.setPackage(applicationContext.getPackageName());
            intent.putExtra("key_event_name", properties.getEventName());
            // channelId is not passed here, so the broadcast payload never carries it, though
            // getJsonObjectForKusto does.
            JSONObject eventPropertiesJson = getEventProperties(applicationContext, properties.getError(), properties.isBlocked(),
                    properties.isDeviceLocked(), properties.getExceptionMessage(), properties.getExceptionStackTrace(),
                    properties.getErrorMessage(), properties.getNotificationTitle(), properties.getNotificationDescription(),
                    properties.getNotificationImage(), properties.getNotificationUrl(), properties.getNotificationBrand(),
                    properties.getCustomData(), properties.getMessageId(), properties.getPushType());
            intent.putExtra("key_event_properties", eventPropertiesJson.toString());
            JSONObject userPropertiesJson = getUserProperties(applicationContext);
            intent.putExtra("key_user_properties", userPropertiesJson.toString());
            applicationContext.sendBroadcast(intent);
        } catch (Exception exception) {
            // Any failure, such as a null appContext or a throw from getUserProperties, is logged
            // and the broadcast is skipped. Nothing is rethrown.
            Logger.e(TAG, "broadcastEvent fail [" + exception.getMessage() + "]", exception);
        }
    }

    @Override
    protected String getCustomData(@NonNull TBPushNotificationsEventProperties eventProperties) {
        // Returns the stored string as-is, which can be null, "" or the JSON produced by
        // getCustomDataJson or parseRemoteMessage.
        return eventProperties.getCustomData();
    }

    @NonNull
    @Override
    public Map<String, String> getEventMap(@NonNull Context context, @NonNull TBPushNotificationsEventProperties eventProperties) {
        // The base map is extended in place, and a key from the base map is overwritten if a push
        // field has the same name.
        Map<String, String> eventMap = super.getEventMap(context, eventProperties);
        String pushType = eventProperties.getPushType();
        // Each field is added only when non-empty, so a null or "" value never overwrites a
        // base-map entry.
        if (!TextUtils.isEmpty(pushType)) {
            eventMap.put("pushType", pushType);
        }
        String notificationTitle = eventProperties.getNotificationTitle();
        if (!TextUtils.isEmpty(notificationTitle)) {
            eventMap.put("notificationTitle", notificationTitle);
        }
        String notificationDescription = eventProperties.getNotificationDescription();
        if (!TextUtils.isEmpty(notificationDescription)) {
            eventMap.put("notificationDescription", notificationDescription);
        }
        String notificationImage = eventProperties.getNotificationImage();
        if (!TextUtils.isEmpty(notificationImage)) {
            eventMap.put("notificationImage", notificationImage);
        }
        String notificationUrl = eventProperties.getNotificationUrl();
        if (!TextUtils.isEmpty(notificationUrl)) {
            eventMap.put("notificationUrl", notificationUrl);
        }
        String notificationBrand = eventProperties.getNotificationBrand();
        if (!TextUtils.isEmpty(notificationBrand)) {
            eventMap.put("notificationBrand", eventProperties.getNotificationBrand());
        }
        String messageId = eventProperties.getMessageId();
        if (!TextUtils.isEmpty(messageId)) {
            eventMap.put("messageId", eventProperties.getMessageId());
        }
        return eventMap;
    }

    @Override
    public JsonObject getJsonObjectForKusto(@NonNull Context context, @NonNull TBPushNotificationsEventProperties eventProperties, @NonNull SharedLocalStorage sharedLocalStorage) {
        // Extends the base JSON with the same push fields as getEventMap plus channelId. No sender
        // in this class sets a channel id, so that key appears only for properties built with one.
        JsonObject jsonObjectForKusto = super.getJsonObjectForKusto(context, eventProperties, sharedLocalStorage);
        if (!TextUtils.isEmpty(eventProperties.getNotificationTitle())) {
            jsonObjectForKusto.addProperty("notificationTitle", eventProperties.getNotificationTitle());
        }

        if (!TextUtils.isEmpty(eventProperties.getNotificationDescription())) {
            jsonObjectForKusto.addProperty("notificationDescription", eventProperties.getNotificationDescription());
        }
        if (!TextUtils.isEmpty(eventProperties.getNotificationImage())) {
            jsonObjectForKusto.addProperty("notificationImage", eventProperties.getNotificationImage());
        }
        if (!TextUtils.isEmpty(eventProperties.getNotificationUrl())) {
            jsonObjectForKusto.addProperty("notificationUrl", eventProperties.getNotificationUrl());
        }
        if (!TextUtils.isEmpty(eventProperties.getNotificationBrand())) {
            jsonObjectForKusto.addProperty("notificationBrand", eventProperties.getNotificationBrand());
        }
        if (!TextUtils.isEmpty(eventProperties.getMessageId())) {
            jsonObjectForKusto.addProperty("messageId", eventProperties.getMessageId());
        }
        if (!TextUtils.isEmpty(eventProperties.getPushType())) {
            jsonObjectForKusto.addProperty("pushType", eventProperties.getPushType());
        }
        // channelId is added last and, like the other fields, only when non-empty.
        if (!TextUtils.isEmpty(eventProperties.getChannelId())) {
            jsonObjectForKusto.addProperty("channelId", eventProperties.getChannelId());
        }
        return jsonObjectForKusto;
    }

    /*package*/ void sendPushBreakingPreRenderEvent(@NonNull BreakingNotificationContent notification) {
        // Unlike the raw-data pre-render overload, this one records brand and message id and sets
        // no custom data.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_PRE_RENDER_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(notification.getTitle())
                .setNotificationDescription(notification.getDescription())
                .setNotificationImage(notification.getImage())
                .setNotificationUrl(notification.getUrl())
                .setNotificationBrand(notification.getBrand())
                .setMessageId(notification.getId())
                .build();
        sendEvent(properties, false);
    }

    /*package*/ void sendPushBreakingDismissedEvent(TBPushRawData rawData) {
        // The raw-data dismiss overload uses the same true Builder flag as its
        // BreakingNotificationContent form, but it carries custom data JSON instead of brand and
        // message id.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_DISMISSED_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(rawData.getTitle())
                .setNotificationDescription(rawData.getDescription())
                .setNotificationImage(rawData.getImageUrl())
                .setNotificationUrl(rawData.getUrl())
                .setCustomData(getCustomDataJson(rawData))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingOpenedSuccessfullyEvent(TBPushRawData rawData) {
        // Raw-data overload of the opened event. Any custom map is recorded as JSON.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_OPENED_SUCCESSFULLY_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(rawData.getTitle())
                .setNotificationDescription(rawData.getDescription())
                .setNotificationImage(rawData.getImageUrl())
                .setNotificationUrl(rawData.getUrl())
                .setCustomData(getCustomDataJson(rawData))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingRenderEvent(TBPushRawData rawData) {
        // The raw-data render event uses false as the Builder flag but true for sendEvent,
        // matching its BreakingNotificationContent form.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_RENDER_EVENT, false)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(rawData.getTitle())
                .setNotificationDescription(rawData.getDescription())
                .setNotificationImage(rawData.getImageUrl())
                .setNotificationUrl(rawData.getUrl())
                .setCustomData(getCustomDataJson(rawData))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendTapPushBreakingEvent(TBPushRawData rawData) {
        // Raw-data tap event. rawData must be non-null because every getter is called on it
        // directly.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(TAP_PUSH_BREAKING_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(rawData.getTitle())
                .setNotificationDescription(rawData.getDescription())
                .setNotificationImage(rawData.getImageUrl())
                .setNotificationUrl(rawData.getUrl())
                .setCustomData(getCustomDataJson(rawData))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingFailedToRenderEvent(TBPushRawData rawData, String error) {
        // The error is set before the other fields. getCustomDataJson still runs and returns ""
        // when there is no custom map.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_FAILED_TO_RENDER_EVENT, false)
                .setError(error)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationTitle(rawData.getTitle())
                .setNotificationDescription(rawData.getDescription())
                .setNotificationImage(rawData.getImageUrl())
                .setNotificationUrl(rawData.getUrl())
                .setCustomData(getCustomDataJson(rawData))
                .build();
        sendEvent(properties, true);
    }

    /*package*/ void sendPushBreakingOpenedSuccessfullyEvent(String url) {
        // The smallest opened event carries only the URL and the lock flag, so title, description,
        // image, brand and message id are all absent from its output.
        TBPushNotificationsEventProperties properties = new TBPushNotificationsEventProperties.Builder(PUSH_BREAKING_OPENED_SUCCESSFULLY_EVENT, true)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setNotificationUrl(url)
                .build();
        sendEvent(properties, true);
    }
}
