/*
 * Turns widget actions into analytics events through the shared AbstractAnalyticsManager pipeline.
 * Each public sender builds a TBWidgetEventProperties with its Builder and passes it to sendEvent,
 * except the API-not-initialized sender, which posts sendEventToKusto on the network executor
 * itself. broadcastEvent and getJsonObjectForKusto override the base class to shape an event for
 * two outlets: a broadcast limited to this package, and a JSON object extended with widget fields.
 * Both add optional fields only when they have a value.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ICommonAnalyticsEventManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.network.KibanaUtils;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBWidgetAnalyticsManager extends AbstractAnalyticsManager<TBWidgetEventProperties> implements ICommonAnalyticsEventManager {

    private static final String TAG = TBWidgetAnalyticsManager.class.getSimpleName();
    private static final String INVALID_ITEM_IN_SERVER_RESPONSE = "InvalidItemSvrRes";
    private static final String TABOOLA_API_NOT_INITIALIZED_EVENT = "TBApiNotInit";
    private static final String WIDGET_FEATURE_ENABLED = "WidgetEnabled";
    private static final String WIDGET_FEATURE_DISABLED = "WidgetDisabled";
    private static final String WIDGET_ITEM_CLICKED = "WidgetItemClick";
    private static final String WIDGET_APP_REFRESH = "WidgetAppRefresh";
    private static final String WIDGET_OPEN_APP = "WidgetOpenApp";
    private static final String UNKNOWN_WIDGET_EVENT = "Unknown widget event";

    /**
     * appContext and getNetworkExecutor used below come from the base class that receives this
     * core.
     */
    public TBWidgetAnalyticsManager(ISdkPlusCore iSdkPlusCore) {
        super(iSdkPlusCore);
    }

    @Override
    public void sendTaboolaApiNotInitializedEvent(final String error) {
        Log.e(TAG, "TaboolaApiNotInitializedEvent: " + error);
        final TBWidgetEventProperties eventProperties = new TBWidgetEventProperties.Builder(TABOOLA_API_NOT_INITIALIZED_EVENT, false)
                .setError(error)
                .build();

        // This event skips sendEvent and goes straight to sendEventToKusto on the network
        // executor.
        getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendEventToKusto(appContext, eventProperties);
            }
        });
    }

    @Override
    public void sendInvalidItemInServerResponseEvent(@Nullable String errorMessage, @Nullable String error, @Nullable String errorDetails) {
        TBWidgetEventProperties eventProperties = new TBWidgetEventProperties.Builder(INVALID_ITEM_IN_SERVER_RESPONSE, false)
                .setErrorMessage(errorMessage)
                .setError(error)
                .build();

        sendEvent(eventProperties, false);
    }


    public void sendWidgetDisabledEvent() {
        sentWidgetEvent(WIDGET_FEATURE_DISABLED);
    }

    public void sendWidgetEnabledEvent() {
        sentWidgetEvent(WIDGET_FEATURE_ENABLED);
    }

    /**
     * Callers in the widget pass NO_CONTENT_REASON or NO_INTERNET_REASON, and it is stored with an
     * ISO 8601 timestamp.
     */
    public void sendWidgetAppRefreshEvent(String reason) {

        TBWidgetEventProperties eventProperties = new TBWidgetEventProperties.Builder(WIDGET_APP_REFRESH, false)
                .setTimestamp(KibanaUtils.getISO8601currentTime())
                .setReasonMessage(reason)
                .build();

        sendEvent(eventProperties, false);
    }

    public void sendClickOnWidgetItemEvent(@NonNull TBPlacement placement, @NonNull String itemId, @NonNull String clickUrl, @NonNull String articleTitle, boolean isOrganic) {
        TBWidgetEventProperties eventProperties = new TBWidgetEventProperties.Builder(WIDGET_ITEM_CLICKED, false)
                .setPlacement(placement)
                .setItemId(itemId)
                .setClickUrl(clickUrl)
                .setArticleTitle(articleTitle)
                .isOrganic(isOrganic)
                .setTimestamp(KibanaUtils.getISO8601currentTime())
                .build();
        sendEvent(eventProperties, false);
    }

    public void sendWidgetOpenAppEvent() {
        sentWidgetEvent(WIDGET_OPEN_APP);
    }

    /**
     * An empty name becomes UNKNOWN_WIDGET_EVENT; the three callers here all pass non-empty
     * constants.
     */
    private void sentWidgetEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            eventName = UNKNOWN_WIDGET_EVENT;
        }
        TBWidgetEventProperties eventProperties = new TBWidgetEventProperties.Builder(eventName, false)
                .setTimestamp(KibanaUtils.getISO8601currentTime())
                .build();
        sendEvent(eventProperties, false);
    }

    /**
     * setPackage limits delivery to receivers inside this app. The intent carries three extras:
     * the event name, the event properties and the user properties, each properties set as a JSON
     * string. Any exception is logged and swallowed so an analytics failure never reaches the
     * caller.
     */
    @Override
    protected void broadcastEvent(@NonNull TBWidgetEventProperties eventToSend) {
        try {
            Intent analyticEvent = new Intent();

            analyticEvent.setAction("tb.analytics.action.name");
            analyticEvent.setPackage(appContext.getPackageName());
            //Bundle contains: event name, user property, event properties.
            analyticEvent.putExtra("key_event_name", eventToSend.getEventName());
            analyticEvent.putExtra("key_event_properties", getEventProperties(appContext,
                    eventToSend.getError(),
                    eventToSend.isBlocked(),
                    eventToSend.isDeviceLocked(),
                    eventToSend.getExceptionMessage(),
                    eventToSend.getExceptionStackTrace(),
                    eventToSend.getErrorMessage(),
                    eventToSend.getPlacement(),
                    eventToSend.getClickUrl(),
                    eventToSend.getItemId(),
                    eventToSend.getArticleTitle(),
                    eventToSend.getReasonMessage(),
                    eventToSend.isOrganic(),
                    eventToSend.getWidgetLayoutTitle(),
                    eventToSend.getTimestamp()).toString());
            analyticEvent.putExtra("key_user_properties", getUserProperties(appContext).toString());

            appContext.sendBroadcast(analyticEvent);

        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }

    @Override
    public JsonObject getJsonObjectForKusto(@NonNull Context context, @NonNull TBWidgetEventProperties eventToSend, @NonNull SharedLocalStorage localStorage) {
        // Starts from the base payload and then adds widget fields, with keys differing from the
        // broadcast (itemId and reasonMessage here, id and reason there).
        JsonObject jsonObjectForKusto = super.getJsonObjectForKusto(context, eventToSend, localStorage);

        try {
            TBRecommendationItem recommendationItem = null;
            TBPlacement placement = eventToSend.getPlacement();
            // Only the first item of the placement is serialized. If that fails, the error is
            // logged and the remaining fields are still added.
            if (placement != null && !placement.getItems().isEmpty()) {
                recommendationItem = placement.getItems().get(0);
            }

            if (recommendationItem != null) {
                jsonObjectForKusto.add("TBRecommendationItem", ScheduledNotificationUtil.createJsonElementFromRecommendationItem(recommendationItem));
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error while parse TBRecommendationItem ", e);
        }

        if (!TextUtils.isEmpty(eventToSend.getItemId())) {
            jsonObjectForKusto.addProperty("itemId", eventToSend.getItemId());
        }

        if (!TextUtils.isEmpty(eventToSend.getClickUrl())) {
            jsonObjectForKusto.addProperty("clickUrl", eventToSend.getClickUrl());
        }

        // The null check on a Boolean means false is still included, while an unset value is left
        // out.
        if (eventToSend.isOrganic() != null) {
            jsonObjectForKusto.addProperty("isOrganic", eventToSend.isOrganic());
        }

        if (!TextUtils.isEmpty(eventToSend.getArticleTitle())) {
            jsonObjectForKusto.addProperty("articleTitle", eventToSend.getArticleTitle());
        }

        if (!TextUtils.isEmpty(eventToSend.getErrorMessage())) {
            jsonObjectForKusto.addProperty("errorMessage", eventToSend.getErrorMessage());
        }

        if (!TextUtils.isEmpty(eventToSend.getReasonMessage())) {
            jsonObjectForKusto.addProperty("reasonMessage", eventToSend.getReasonMessage());
        }

        if (!TextUtils.isEmpty(eventToSend.getTimestamp())) {
            jsonObjectForKusto.addProperty("timestamp", eventToSend.getTimestamp());
        }

        return jsonObjectForKusto;
    }

    /**
     * Starts from the common properties and adds "placement" as the "name" entry in the first
     * item's extra data map. Empty strings are omitted; for example, a clickUrl of "" is skipped
     * while isOrganic false is kept. A JSONException partway keeps the fields already put and
     * returns the object.
     */
    private JSONObject getEventProperties(@NonNull Context context, @Nullable String error, Boolean isBlocked, Boolean isDeviceLocked, String exceptionMessage, String exceptionStackTrace, String errorMessage, @Nullable TBPlacement placement, String clickUrl, String itemId, String articleTitle, String reasonMessage, Boolean isOrganic, String layoutTitle, String timestamp) {

        JSONObject eventProperties = getCommonEventProperties(context, error, isBlocked, isDeviceLocked, exceptionMessage, exceptionStackTrace, errorMessage);

        try {
            if (placement != null && !placement.getItems().isEmpty()) {
                eventProperties.put("placement", placement.getItems().get(0).getExtraDataMap().get("name"));
            }

            // empty values are left out of the properties
            if (!TextUtils.isEmpty(clickUrl)) {
                eventProperties.put("clickUrl", clickUrl);
            }

            if (!TextUtils.isEmpty(itemId)) {
                eventProperties.put("id", itemId);
            }

            if (!TextUtils.isEmpty(articleTitle)) {
                eventProperties.put("articleTitle", articleTitle);
            }

            if (!TextUtils.isEmpty(reasonMessage)) {
                eventProperties.put("reason", reasonMessage);
            }

            if (!TextUtils.isEmpty(layoutTitle)) {
                eventProperties.put("widgetLayoutTitle", layoutTitle);
            }

            if (isOrganic != null) {
                eventProperties.put("isOrganic", isOrganic);
            }

            if (!TextUtils.isEmpty(timestamp)) {
                eventProperties.put("timestamp", timestamp);
            }

        } catch (Exception e) {
            Logger.e(TAG, "getEventProperties: parsing issue [" + e.getMessage() + "]", e);
        }
        return eventProperties;
    }
}
