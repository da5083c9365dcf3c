/*
 * Builds and sends core analytics events on top of the shared analytics base: config refresh,
 * crash blocking and uncaught exception events. The exception count and period are added to the
 * broadcast, map and Kusto JSON forms only when set, with -1 meaning unset. Uncaught exceptions
 * are sent to Kusto, Kibana or both on a dedicated background handler thread. Meanwhile the
 * calling thread blocks on a latch for up to REPORT_TIMEOUT seconds so the reports can go out
 * before the caller continues.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.network.KibanaUtils;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CoreAnalyticsManager extends AbstractAnalyticsManager<CoreEventProperties> {

    private static final String TAG = "CoreAnalyticsManager";
    private static final String NOTIFICATION_BLOCKED_BY_FREQUENT_CRASHES_EVENT = "FrqntCrshBlkd";
    private static final String NOTIFICATION_CONFIG_REFRESHED_EVENT = "NotifCfgRefresh";
    private static final String UNCAUGHT_EXCEPTION_EVENT = "UncaughtException";
    /**
     * Upper bound on how long sendUncaughtExceptionEvent blocks waiting for all destinations;
     * reports still in flight after that are not awaited.
     */
    private static final int REPORT_TIMEOUT = 5; // seconds
    @NonNull
    private final CoreLocalStorage coreLocalStorage;
    /**
     * Handler on the reporting thread. It stays null if that thread failed to start, and then both
     * exception senders report an error at once instead of posting.
     */
    protected Handler guehReportingHandler;

    CoreAnalyticsManager(@NonNull ISdkPlusCore sdkPlusCore,
                         @NonNull CoreLocalStorage coreLocalStorage) {
        super(sdkPlusCore);
        this.coreLocalStorage = coreLocalStorage;
        // Exception reports are posted on a dedicated background thread
        Looper looper = createGuehReportLooper();
        // A null looper leaves guehReportingHandler unset instead of failing construction. Other
        // analytics still work; only exception reports are affected.
        if (looper != null) {
            this.guehReportingHandler = new Handler(looper);
        }
    }

    // Starts the background thread used for posting exception reports
    private Looper createGuehReportLooper() {
        HandlerThread handlerThread = new HandlerThread("SdkPlusExceptionHandler");
        try {
            handlerThread.start();
            // getLooper waits until the new thread has prepared its looper, so the returned looper
            // is ready for a Handler. Null is returned only if starting the thread failed.
            return handlerThread.getLooper();
        } catch (Exception e) {
            Logger.e(TAG, "createGuehReportLooper fail [" + e.getMessage() + "]", e);
        }
        return null;
    }

    @Override
    public void broadcastEvent(@NonNull CoreEventProperties eventProperties) {
        // Sends the event as an in-app broadcast: setPackage limits delivery to receivers in this
        // app, and event and user properties travel as JSON strings. Any failure is logged and the
        // event is dropped.
        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("tb.analytics.action.name");
            broadcastIntent.setPackage(appContext.getPackageName());
            broadcastIntent.putExtra("key_event_name", eventProperties.getEventName());
            broadcastIntent.putExtra("key_event_properties", getEventProperties(appContext, eventProperties.getError(), eventProperties.isBlocked(), eventProperties.isDeviceLocked(), eventProperties.getExceptionMessage(), eventProperties.getExceptionStackTrace(), eventProperties.getErrorMessage(), eventProperties.getExceptionCount(), eventProperties.getExceptionCountPeriodMs()).toString());
            broadcastIntent.putExtra("key_user_properties", getUserProperties(appContext).toString());
            appContext.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }

    /**
     * Extends the common event properties with the exception count and period, skipping each one
     * still at the -1 default. For example, count 3 with period -1 adds only exceptionCount. A put
     * failure is logged and the partly filled object is returned.
     */
    private JSONObject getEventProperties(@NonNull Context context, @Nullable String error, Boolean isBlocked, Boolean isDeviceLocked, String exceptionMessage, String exceptionStackTrace, String errorMessage, int exceptionCount, long exceptionCountPeriodMs) {
        JSONObject innerProps = getCommonEventProperties(context, error, isBlocked, isDeviceLocked, exceptionMessage, exceptionStackTrace, errorMessage);
        try {
            if (exceptionCount != -1) {
                innerProps.put("exceptionCount", exceptionCount);
            }
            if (exceptionCountPeriodMs != -1) {
                innerProps.put("exceptionCountPeriodMs", exceptionCountPeriodMs);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getEventProperties: parsing issue [" + e.getMessage() + "]", e);
        }
        return innerProps;
    }

    @NonNull
    @Override
    protected Map<String, String> getEventMap(@NonNull Context context, @NonNull CoreEventProperties eventProperties) {
        // Same -1 rule as getEventProperties, but the values are added as strings because the map
        // holds only strings; a period of 60000 becomes the text 60000.
        Map<String, String> properties = super.getEventMap(context, eventProperties);
        if (eventProperties.getExceptionCount() != -1) {
            properties.put("exceptionCount", String.valueOf(eventProperties.getExceptionCount()));
        }
        if (eventProperties.getExceptionCountPeriodMs() != -1) {
            properties.put("exceptionCountPeriodMs", String.valueOf(eventProperties.getExceptionCountPeriodMs()));
        }
        return properties;
    }

    @Override
    public JsonObject getJsonObjectForKusto(@NonNull Context context, @NonNull CoreEventProperties eventProperties, @NonNull SharedLocalStorage sharedLocalStorage) {
        // Adds the two counters to the base object as JSON numbers, again only when not -1. The
        // Kibana report and the cached Kusto crash entry both build on this output.
        JsonObject jsonObject = super.getJsonObjectForKusto(context, eventProperties, sharedLocalStorage);
        if (eventProperties.getExceptionCount() != -1) {
            jsonObject.addProperty("exceptionCount", eventProperties.getExceptionCount());
        }
        if (eventProperties.getExceptionCountPeriodMs() != -1) {
            jsonObject.addProperty("exceptionCountPeriodMs", eventProperties.getExceptionCountPeriodMs());
        }
        return jsonObject;
    }

    public void sendBlockedByFrequentCrashesExceeded(int exceptionCount) {
        // Only the exception count is set, so the period stays -1 and is left out of every form of
        // the event.
        CoreEventProperties eventProperties = new CoreEventProperties.Builder(NOTIFICATION_BLOCKED_BY_FREQUENT_CRASHES_EVENT, false)
                .setExceptionCount(exceptionCount)
                .build();
        sendEvent(eventProperties, false);
    }

    void sendNotificationConfigRefreshedEvent() {
        // Compares the stored previous and current config strings. Equal non-empty strings
        // suppress the event, while an empty side or any difference sends it. For example,
        // previous A with current A sends nothing, and an empty previous value sends. The event
        // carries the device-locked flag.
        String lastConfig = coreLocalStorage.getPreviousConfig();
        String newConfig = coreLocalStorage.getCurrentConfig();
        // send only if unknown or different than last
        if (TextUtils.isEmpty(lastConfig) || TextUtils.isEmpty(newConfig) || !newConfig.equals(lastConfig)) {
            CoreEventProperties eventProperties = new CoreEventProperties.Builder(NOTIFICATION_CONFIG_REFRESHED_EVENT, false)
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .build();
            sendEvent(eventProperties, false);
        }
    }

    /**
     * Builds the report on the calling thread and posts only the network send to the reporting
     * thread. The response callback counts the latch down once on error or on success, and a
     * missing handler is routed through onError so the latch is still counted down.
     */
    private void sendGUEHExceptionToKibana(Context context, CoreEventProperties eventProperties, final CountDownLatch countDownLatch) {

        try {
            Logger.e("SdkPlusExceptionHandler", "Sending exception to Kibana. Message: " + eventProperties.getExceptionMessage());
            HttpManager.NetworkResponse networkResponse = new HttpManager.NetworkResponse() {
                @Override
                public void onError(HttpError error) {
                    Logger.e("SdkPlusExceptionHandler", "sendGUEHExceptionToKibana Exception not reported, error: " + error);
                    countDownLatch.countDown();
                }

                @Override
                public void onResponse(HttpResponse response) {
                    Logger.d("SdkPlusExceptionHandler", "sendGUEHExceptionToKibana Exception reported, response: " + response);
                    countDownLatch.countDown();
                }
            };
            if (guehReportingHandler != null) {
                JsonObject innerProps = getJsonObjectForKusto(context, eventProperties, sharedLocalStorage);
                // The time field of the Kusto-shaped object is replaced by an ISO 8601 timestamp
                // field before the report goes to Kibana.
                innerProps.remove("time");
                innerProps.addProperty("timestamp", KibanaUtils.getISO8601currentTime());
                // Converts the Gson object to an org.json JSONObject by serializing it to text and
                // parsing it again, because the Kibana handler takes that type.
                JSONObject exceptionReportJsonObject = new JSONObject(innerProps.toString());
                guehReportingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sdkPlusNetworkManager.getKibanaHandler().sendGUEHExceptionToKibana(exceptionReportJsonObject, networkResponse);
                    }
                });
            } else {
                networkResponse.onError(new HttpError("reporting handler not available"));
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendGUEHExceptionToKibana fail [" + e.getMessage() + "]", e);
        }

    }

    /**
     * When Kusto reporting is enabled, sends through sendEventToKusto on the reporting thread.
     * Otherwise it stores the serialized event in shared storage and counts down at once, since no
     * network reply is awaited.
     */
    private void sendGUEHExceptionToKusto(final CoreEventProperties eventProperties, final CountDownLatch countDownLatch) {
        try {
            if (sharedLocalStorage.isKustoEnabled(true)) {
                Logger.e("SdkPlusExceptionHandler", "sendGUEHExceptionToKusto. Message: " + eventProperties.getExceptionMessage());
                HttpManager.NetworkResponse networkResponse = new HttpManager.NetworkResponse() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.e("SdkPlusExceptionHandler", "sendCrashEventsToKustoIfNeed Exception not reported, error: " + error);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        Logger.d("SdkPlusExceptionHandler", "sendCrashEventsToKustoIfNeed Exception reported, response: " + response);
                        countDownLatch.countDown();
                    }
                };
                if (guehReportingHandler != null) {
                    guehReportingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEventToKusto(appContext, eventProperties, networkResponse);
                        }
                    });
                } else {
                    networkResponse.onError(new HttpError("reporting handler not available"));
                }
            } else {
                // cache crash report for next time it is sent to kusto
                Logger.e("SdkPlusExceptionHandler", "sendGUEHExceptionToKusto. cache crash for next session, Message: " + eventProperties.getExceptionMessage());
                JsonObject innerProps = getJsonObjectForKusto(appContext, eventProperties, sharedLocalStorage);
                // String.valueOf turns the JsonObject into its JSON text for storage.
                sharedLocalStorage.addCrashEventThatNeedSendToKusto(String.valueOf(innerProps));
                countDownLatch.countDown();
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendGUEHExceptionToKusto fail [" + e.getMessage() + "]", e);
        }
    }

    /**
     * Blocks the caller until every requested destination has reported or REPORT_TIMEOUT seconds
     * have passed. Destination 0 is Kusto and 1 is Kibana; any other value counts down at once so
     * it cannot hold up the wait. For example, destinations 0 and 1 create a latch of 2, and if
     * Kusto answers but Kibana never does, await returns after 5 seconds.
     */
    public void sendUncaughtExceptionEvent(String exceptionMessage, String exceptionStackTrace, int exceptionCount, long exceptionCountPeriodMs, final Integer... destination) {
        CoreEventProperties eventProperties = new CoreEventProperties.Builder(UNCAUGHT_EXCEPTION_EVENT, false)
                .setExceptionMessage(exceptionMessage)
                .setExceptionCount(exceptionCount)
                .setExceptionCountPeriodMs(exceptionCountPeriodMs)
                .setExceptionStackTrace(exceptionStackTrace)
                .build();
        /*
         * Waits for the reports at most REPORT_TIMEOUT seconds, then continues
         * regardless of the reporting result.
         */
        final CountDownLatch latch = new CountDownLatch(destination.length);
        // With no destinations the latch starts at zero and await returns immediately.
        for (final Integer desti : destination) {
            switch (desti) {
                case 0:
                    sendGUEHExceptionToKusto(eventProperties, latch);
                    break;
                case 1:
                    sendGUEHExceptionToKibana(appContext, eventProperties, latch);
                    break;
                default:
                    latch.countDown();
            }
        }
        try {
            latch.await(REPORT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.e(TAG, "handleCrashAction thread interrupted while waiting for report.");
        }
    }
}
