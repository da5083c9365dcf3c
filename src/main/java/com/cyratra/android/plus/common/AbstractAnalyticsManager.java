/*
 * Builds analytics payloads from one event-properties object and sends them down two paths.
 * sendEvent runs Kusto delivery on the network executor when storage enables it. On the main
 * thread it optionally reports a string map to TRC through the core, then calls the subclass's
 * broadcastEvent. Both payloads carry the same device, app, version and publisher fields. Both
 * paths share a session start time kept in storage, and each Kusto send first flushes crash events
 * queued in storage.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.core.SdkPlusExecutors;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class AbstractAnalyticsManager<EventModule extends EventProperties> {

    public static final String TB_ANALYTICS_ACTION_NAME = "tb.analytics.action.name";
    public static final String TB_ANALYTICS_KEY_EVENT_NAME = "key_event_name";
    public static final String TB_ANALYTICS_KEY_EVENT_PROPERTIES = "key_event_properties";
    public static final String TB_ANALYTICS_KEY_USER_PROPERTIES = "key_user_properties";

    /**
     * A new session starts when an implicit event arrives more than 300000 ms after the stored
     * session start; the gap is measured from that start, not from the previous event.
     */
    private static final int LAST_EVENT_INTERVAL = 5 * 60 * 1000; // 5 minutes

    private static final String TAG = AbstractAnalyticsManager.class.getSimpleName();
    private static final String ANDROID = "Android";
    protected final Gson gson;
    private final AdvertisingIdInfo advertisingId;
    private final ISdkPlusCore sdkPlusCore;
    @NonNull
    protected final Context appContext;
    @NonNull
    protected final SharedLocalStorage sharedLocalStorage;
    protected final SdkPlusNetworkManager sdkPlusNetworkManager;
    private final Executor networkExecutor;
    private final Executor mainThreadExecutor;
    /**
     * Static, so reading and clearing the crash queue happen as one step across every manager
     * instance in the process.
     */
    private static final Object kustoCrashesDataLock = new Object();
    private static final String SDK_PLUS_TAG = "SDKPlus";

    /**
     * Every collaborator is read from the core once into final fields, so the core must already
     * hold them when a subclass is built.
     */
    public AbstractAnalyticsManager(ISdkPlusCore sdkPlusCore) {
        this.sdkPlusCore = sdkPlusCore;
        appContext = sdkPlusCore.getApplicationContext();
        sharedLocalStorage = sdkPlusCore.getSharedLocalStorage();
        sdkPlusNetworkManager = sdkPlusCore.getSdkPlusNetworkManager();
        gson = sdkPlusCore.getGson();
        advertisingId = sdkPlusCore.getAdvertisingIdInfo();
        SdkPlusExecutors sdkPlusExecutors = sdkPlusCore.getSdkPlusExecutors();
        this.networkExecutor = sdkPlusExecutors.getNetworkExecutor();
        this.mainThreadExecutor = sdkPlusExecutors.getMainThreadExecutor();
    }

    /**
     * Fills the Kusto JSON payload with device and app fields; any throwable is logged and
     * swallowed, so fields added before the failure stay and the rest are absent.
     */
    private void putSystemPropertiesIntoJsonObject(@NonNull JsonObject jsonEvent) {
        try {
            String deviceId = advertisingId.getAdvertisingId();
            // A new formatter per call keeps SimpleDateFormat unshared between threads; Locale.US
            // keeps digits ASCII, and Z appends a numeric zone offset after the milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            jsonEvent.addProperty("device_id", deviceId);
            jsonEvent.addProperty("time", dateFormat.format(new Date(System.currentTimeMillis())));
            // Date.toString gives a readable local time in a different format from the time field
            // above.
            jsonEvent.addProperty("date_formatted", new Date().toString());
            jsonEvent.addProperty("os_name", ANDROID);
            jsonEvent.addProperty("platform", ANDROID);
            jsonEvent.addProperty("os_version", Build.VERSION.RELEASE);
            jsonEvent.addProperty("device_model", TBDeviceInfoUtil.getDeviceName());
            jsonEvent.addProperty("app_version", TBDeviceInfoUtil.getAppVersion(appContext));
            jsonEvent.addProperty("appId", appContext.getPackageName());
            jsonEvent.addProperty("device_manufacturer", Build.MANUFACTURER);
            jsonEvent.addProperty("device_brand", Build.MANUFACTURER);
            jsonEvent.addProperty("carrier", TBDeviceInfoUtil.getCarrier(appContext));
            jsonEvent.addProperty("language", Locale.getDefault().getDisplayLanguage(Locale.US));
            // The advertising id goes out under both device_id and adid.
            jsonEvent.addProperty("adid", deviceId);
        } catch (Throwable th) {
            Logger.e(TAG, "Unable to put properties into json: " + th.getMessage(), th);
        }
    }

    /**
     * Map version used for the TRC event. Unlike the JSON builder, it formats time with
     * java.sql.Timestamp, which has no zone, and adds the local IP only when one is found; a
     * failure leaves a partly filled map.
     */
    private void putSystemPropertiesIntoMap(@NonNull Map<String, String> map) {
        try {
            String deviceId = advertisingId.getAdvertisingId();
            map.put("device_id", deviceId);
            map.put("time", new Timestamp(System.currentTimeMillis()).toString());
            map.put("os_name", ANDROID);
            map.put("platform", ANDROID);
            map.put("os_version", Build.VERSION.RELEASE);
            map.put("device_model", TBDeviceInfoUtil.getDeviceName());
            map.put("app_version", TBDeviceInfoUtil.getAppVersion(appContext));
            map.put("appId", appContext.getPackageName());
            map.put("device_manufacturer", Build.MANUFACTURER);
            map.put("device_brand", Build.MANUFACTURER);
            map.put("carrier", TBDeviceInfoUtil.getCarrier(appContext));
            map.put("language", Locale.getDefault().getDisplayLanguage(Locale.US));
            map.put("adid", deviceId);
            String ip = TBDeviceInfoUtil.getLocalIpAddress();
            if (!TextUtils.isEmpty(ip)) {
                map.put("ip", ip);
            }
        } catch (Throwable th) {
            Logger.e(TAG, "Unable to put properties into map: " + th.getMessage(), th);
        }
    }

    /**
     * Drains crash events persisted in storage and hands each one to the Kusto handler. The queue
     * is cleared before any send, so an event whose send errors is only logged and is not queued
     * again.
     */
    @WorkerThread
    private void sendCrashEventsToKustoIfNeed() {
        try {
            Set<String> crashEventsThatNeedSendToKusto;
            synchronized (kustoCrashesDataLock) {
                // Read and clear sit under one lock, so two concurrent drains cannot both pick up
                // the same events.
                crashEventsThatNeedSendToKusto = new HashSet<>(sharedLocalStorage.getCrashEventsThatNeedSendToKusto());
                sharedLocalStorage.clearCrashEventsThatNeedSendToKusto();
            }
            if (crashEventsThatNeedSendToKusto.isEmpty()) {
                return;
            }
            for (String event : crashEventsThatNeedSendToKusto) {
                // Each stored string must be a JSON object; otherwise this throws and the outer
                // catch ends the loop, so the remaining events of this batch are not sent.
                JsonElement parse = new JsonParser().parse(event);
                // Re-serializing the parsed object gives compact JSON text for the handler.
                String kustoEvent = String.valueOf(parse.getAsJsonObject());
                sdkPlusNetworkManager.getKustoHandler().sendEvent(SDK_PLUS_TAG, kustoEvent,
                        sharedLocalStorage.getPublisher(), new HttpManager.NetworkResponse() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                Logger.d("SdkPlusExceptionHandler", "sendCrashEventsToKustoIfNeed Exception reported, response: " + response);
                            }

                            @Override
                            public void onError(HttpError error) {
                                Logger.e("SdkPlusExceptionHandler", "sendCrashEventsToKustoIfNeed Exception not reported, error: " + error);

                            }
                        });
                // Logged right after sendEvent returns, not when a response arrives.
                Log.v(TAG, "sent event to kusto " + event);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "sendCrashEventsToKustoIfNeed fail [" + ex.getMessage() + "]", ex);
        }
    }

    /**
     * Subclass hook run on the main thread after every sendEvent, whether or not the event went to
     * TRC.
     */
    protected abstract void broadcastEvent(@NonNull EventModule eventProperties);

    /**
     * Puts the version, SIM country and publisher fields into a JSONObject, plus each error
     * argument that is non-empty; null Booleans are left out. A JSON error is logged and the
     * partly built object is returned.
     */
    protected JSONObject getCommonEventProperties(@NonNull Context context, @Nullable String error, Boolean isBlocked, Boolean isDeviceLocked,
                                                  String exceptionMessage, String exceptionStackTrace, String errorMessage) {
        JSONObject commonParams = new JSONObject();
        try {
            commonParams.put("sdk+(TaboolaPlus)version", ISdkPlusCore.getVersionName());
            commonParams.put("sdk(TaboolaApi)version", "2.8.3");
            commonParams.put("simCountry", TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, context));
            if (!TextUtils.isEmpty(error)) {
                commonParams.put("error_details", error);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                commonParams.put("errorMessage", errorMessage);
            }
            if (isBlocked != null) {
                commonParams.put("isBlocked", isBlocked);
            }
            if (isDeviceLocked != null) {
                commonParams.put("isDeviceLocked", isDeviceLocked);
            }
            if (!TextUtils.isEmpty(exceptionMessage)) {
                commonParams.put("exceptionMessage", exceptionMessage);
            }
            if (!TextUtils.isEmpty(exceptionStackTrace)) {
                commonParams.put("exceptionStackTrace", exceptionStackTrace);
            }
            String publisherName = sharedLocalStorage.getPublisher();
            if (!TextUtils.isEmpty(publisherName)) {
                commonParams.put("publisher", publisherName);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getCommonEventProperties: parsing issue [" + e.getMessage() + "]", e);
        }
        return commonParams;
    }

    /**
     * Extra data for Kusto sends; null by default, and sendEventToKusto passes whatever this
     * returns straight to the handler.
     */
    protected String getCustomData(@NonNull EventModule eventProperties) {
        return null;
    }


    /**
     * Builds the string map for the TRC event and first updates the session start for implicit
     * events when none is stored (-1) or the interval has passed. Example: start 1000000 and now
     * 1400000 give 400000 > 300000, so the start becomes 1400000 and session_id is "1400000".
     */
    @NonNull
    protected Map<String, String> getEventMap(@NonNull Context context, @NonNull EventModule eventProperties) {
        long lastEventTime = sharedLocalStorage.getLastEventTime();
        if (System.currentTimeMillis() - lastEventTime > LAST_EVENT_INTERVAL || lastEventTime == -1) {
            if (eventProperties.isImplicitEvent()) {
                sharedLocalStorage.setLastEventTime(System.currentTimeMillis());
            }
        }

        Map<String, String> jsonEvent = new HashMap<>();

        jsonEvent.put("event_type", eventProperties.getEventName());

        // Later puts win on a key clash, so every field added after this line overrides a system
        // or location value of the same name.
        putSystemPropertiesIntoMap(jsonEvent);

        TBDeviceInfoUtil.setLocationData(context, jsonEvent);

        if (eventProperties.isImplicitEvent()) {
            // Only implicit events carry session_id, and it is read after the update above.
            jsonEvent.put("session_id", String.valueOf(sharedLocalStorage.getLastEventTime()));
        }

        jsonEvent.put("sdk+(TaboolaPlus)version", ISdkPlusCore.getVersionName());
        jsonEvent.put("sdk(TaboolaApi)version", "2.8.3");
        jsonEvent.put("simCountry", TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, context));
        // Nulls are skipped but empty strings are kept here, while the Kusto builder skips empty
        // strings as well; booleans become the text "true" or "false".
        if (eventProperties.getError() != null) {
            jsonEvent.put("error_details", eventProperties.getError());
        }
        if (eventProperties.isBlocked() != null) {
            jsonEvent.put("isBlocked", String.valueOf(eventProperties.isBlocked()));
        }
        if (eventProperties.isDeviceLocked() != null) {
            jsonEvent.put("isDeviceLocked", String.valueOf(eventProperties.isDeviceLocked()));
        }
        if (eventProperties.getExceptionMessage() != null) {
            jsonEvent.put("exceptionMessage", eventProperties.getExceptionMessage());
        }
        if (eventProperties.getExceptionStackTrace() != null) {
            jsonEvent.put("exceptionStackTrace", eventProperties.getExceptionStackTrace());
        }

        String publisherName = sharedLocalStorage.getPublisher();
        if (!TextUtils.isEmpty(publisherName)) {
            jsonEvent.put("publisher", publisherName);
        }
        // Put even when null, because HashMap accepts null values.
        jsonEvent.put("configVariant", sharedLocalStorage.getConfigVariant());

        return jsonEvent;
    }

    /**
     * Builds the Kusto payload with the getEventMap fields plus errorMessage and user_unified_id,
     * keeping numbers and booleans typed. It reads the session start but never moves it, so a
     * caller that needs a fresh session updates it first, as sendEventToKusto does.
     */
    protected JsonObject getJsonObjectForKusto(@NonNull Context context, @NonNull EventModule eventProperties, @NonNull SharedLocalStorage sharedLocalStorage) {
        JsonObject jsonEvent = new JsonObject();

        jsonEvent.addProperty("event_type", eventProperties.getEventName());

        putSystemPropertiesIntoJsonObject(jsonEvent);

        TBDeviceInfoUtil.setLocationData(context, jsonEvent);

        if (eventProperties.isImplicitEvent()) {
            // session_id is a JSON number here but a string in the TRC map.
            jsonEvent.addProperty("session_id", sharedLocalStorage.getLastEventTime());
        }

        jsonEvent.addProperty("sdk+(TaboolaPlus)version", ISdkPlusCore.getVersionName());
        jsonEvent.addProperty("sdk(TaboolaApi)version", "2.8.3");
        jsonEvent.addProperty("simCountry", TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, context));

        if (!TextUtils.isEmpty(eventProperties.getError())) {
            jsonEvent.addProperty("error_details", eventProperties.getError());
        }
        if (eventProperties.isBlocked() != null) {
            jsonEvent.addProperty("isBlocked", eventProperties.isBlocked());
        }
        if (eventProperties.isDeviceLocked() != null) {
            jsonEvent.addProperty("isDeviceLocked", eventProperties.isDeviceLocked());
        }
        if (!TextUtils.isEmpty(eventProperties.getExceptionMessage())) {
            jsonEvent.addProperty("exceptionMessage", eventProperties.getExceptionMessage());
        }
        if (!TextUtils.isEmpty(eventProperties.getExceptionStackTrace())) {
            jsonEvent.addProperty("exceptionStackTrace", eventProperties.getExceptionStackTrace());
        }
        if (!TextUtils.isEmpty(eventProperties.getErrorMessage())) {
            jsonEvent.addProperty("errorMessage", eventProperties.getErrorMessage());
        }

        String publisherName = sharedLocalStorage.getPublisher();
        if (!TextUtils.isEmpty(publisherName)) {
            jsonEvent.addProperty("publisher", publisherName);
        }
        // addProperty with a null string stores JSON null, so configVariant is always present in
        // the payload.
        jsonEvent.addProperty("configVariant", sharedLocalStorage.getConfigVariant());

        if (!TextUtils.isEmpty(sharedLocalStorage.getUserUnifiedId())) {
            jsonEvent.addProperty("user_unified_id", sharedLocalStorage.getUserUnifiedId());
        }
        return jsonEvent;
    }

    @NonNull
    protected Executor getNetworkExecutor() {
        return networkExecutor;
    }

    /**
     * User-level properties; like the other JSONObject builder, it logs a JSON error and returns
     * whatever was already put.
     */
    protected JSONObject getUserProperties(@NonNull Context context) {
        JSONObject userParams = new JSONObject();
        try {
            userParams.put("appId", context.getPackageName());
            userParams.put("appVersion", TBDeviceInfoUtil.getAppVersion(context));
            userParams.put("sdk+(TaboolaPlus)version", ISdkPlusCore.getVersionName());
            userParams.put("sdk(TaboolaApi)version", "2.8.3");
            userParams.put("simCountry", TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, context));

            String publisherName = sharedLocalStorage.getPublisher();
            if (!TextUtils.isEmpty(publisherName)) {
                userParams.put("publisher", publisherName);
            }
            userParams.put("configVariant", sharedLocalStorage.getConfigVariant());
        } catch (Exception e) {
            Logger.e(TAG, "getUserProperties: parsing issue [" + e.getMessage() + "]", e);

        }
        return userParams;
    }

    /**
     * @param shouldSentToTrc - Should sent event to TRC
     * @param eventProperties - event properties, must extends EventProperties
     */
    protected void sendEvent(@NonNull final EventModule eventProperties, final boolean shouldSentToTrc) {
        // The storage flag is read at call time. The Kusto task does not wait for the main-thread
        // task below, so the two may finish in either order.
        if (sharedLocalStorage.isKustoEnabled()) {
            networkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendEventToKusto(appContext, eventProperties);
                }
            });
        }

        // Report to TRC on the main thread.
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (shouldSentToTrc) {
                    sendEventToTrc(eventProperties);
                }
                // Runs even when shouldSentToTrc is false.
                broadcastEvent(eventProperties);
            }
        });
    }

    /**
     * Sends one event with a listener only when the core reports a debug build; otherwise the
     * handler gets null. On error, the listener rebuilds the payload just to log it, because the
     * original is not kept.
     */
    @WorkerThread
    protected void sendEventToKusto(@NonNull final Context appContext, @NonNull final EventModule eventProperties) {
        final HttpManager.NetworkResponse listener = new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                return; // do nothing
            }

            @Override
            public void onError(HttpError error) {
                final JsonObject event = getJsonObjectForKusto(appContext, eventProperties, sharedLocalStorage);

                Logger.e(TAG, "sendEventToKusto Event not reported, error: " + error + " event = " + event);
            }
        };
        // The listener object is created either way but passed only in debug.
        sendEventToKusto(appContext, eventProperties, (ISdkPlusCore.isDebug() ? listener : null));
    }

    /**
     * Needs a non-empty event name; without one it logs and reports nothing. The name is sent both
     * as event_type and as extraParam, and the map reaches the core wrapped in a mobile event of
     * type Generic.
     */
    @UiThread
    protected void sendEventToTrc(@NonNull final EventModule eventProperties) {
        final String type = eventProperties.getEventName();
        if (TextUtils.isEmpty(type)) {
            Logger.e(TAG, "reportEvent missing type param");
        } else {
            Logger.d(TAG, "sendEventToTrc EventName = " + type);
            Map<String, String> jsonEvent = getEventMap(appContext, eventProperties);
            jsonEvent.put("extraParam", type);
            TaboolaMobileEvent taboolaMobileEvent = new TaboolaMobileEvent("Generic", jsonEvent);
            sdkPlusCore.reportMobileEvent(taboolaMobileEvent);
        }
    }

    /**
     * Worker-thread send: updates the session start, builds the payload, flushes queued crash
     * events, then hands this event to the Kusto handler with publisher and custom data. Any
     * exception is logged, and this event is not sent.
     */
    @WorkerThread
    protected void sendEventToKusto(@NonNull final Context context, @NonNull final EventModule eventProperties, @Nullable HttpManager.NetworkResponse listener) {
        try {
            long lastEventTime = sharedLocalStorage.getLastEventTime();
            // Same session rule as getEventMap. It runs before the payload is built, so session_id
            // reflects a session this event starts. Whichever of the TRC and Kusto paths runs
            // first moves the start, and the other then sees it.
            if (System.currentTimeMillis() - lastEventTime > LAST_EVENT_INTERVAL || lastEventTime == -1) {
                if (eventProperties.isImplicitEvent()) {
                    sharedLocalStorage.setLastEventTime(System.currentTimeMillis());
                }
            }

            JsonObject jsonEvent = getJsonObjectForKusto(context, eventProperties, sharedLocalStorage);
            // Queued crash events are sent on this thread ahead of the current event, each time an
            // event goes to Kusto.
            sendCrashEventsToKustoIfNeed();
            String publisherName = sharedLocalStorage.getPublisher();
            String customData = getCustomData(eventProperties);
            sdkPlusNetworkManager.getKustoHandler().sendEvent(SDK_PLUS_TAG, String.valueOf(jsonEvent),
                    publisherName,
                    customData, listener);
            Log.v(TAG, "sent event to kusto " + eventProperties.getEventName());
        } catch (Exception ex) {
            Logger.e(TAG, "sendEventToKusto fail [" + ex.getMessage() + "]", ex);
        }
    }
}
