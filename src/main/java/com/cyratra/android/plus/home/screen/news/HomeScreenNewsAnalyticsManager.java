/*
 * Builds home screen news analytics events and broadcasts each one as an intent inside the app.
 * Each of the two public send methods builds a property object that carries only a fixed event
 * name, then passes it to the base class's sendEvent. The overridden broadcastEvent packs the
 * event name, the common event properties and the user properties into one intent, each as a JSON
 * string, and limits that intent to the app's own package. The Kusto JSON override returns the
 * base result unchanged.
 */
package com.cyratra.android.plus.home.screen.news;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.utils.Logger;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class HomeScreenNewsAnalyticsManager extends AbstractAnalyticsManager<HomeScreenNewsEventProperties> {

    private final static String TAG = HomeScreenNewsAnalyticsManager.class.getSimpleName();

    /**
     * These names go out exactly as written, as the event name inside the broadcast intent.
     */
    private static final String HOME_SCREEN_NEWS_TRIGGERED_EVENT = "HSNTriggered";
    private static final String HOME_SCREEN_NEWS_DISPLAYED_EVENT = "HSNDisplayed";

    public HomeScreenNewsAnalyticsManager(ISdkPlusCore sdkCore) {
        super(sdkCore);
    }

    /**
     * This wrapper passes the event's fields to getCommonEventProperties in the order that method
     * declares. Fields the builder never set are passed on as they are.
     */
    private JSONObject getEventProperties(@NonNull final Context appContext, @Nullable final String error, Boolean isBlocked, Boolean isDeviceLocked,
                                          String exceptionMessage, String exceptionStackTrace, String errorMessage) {
        return getCommonEventProperties(appContext, error, isBlocked, isDeviceLocked, exceptionMessage, exceptionStackTrace, errorMessage);
    }

    public void sendHomeScreenNewsDisplayedEvent() {
        HomeScreenNewsEventProperties homeScreenNewsEventProperties = new HomeScreenNewsEventProperties.Builder(HOME_SCREEN_NEWS_DISPLAYED_EVENT, false).build();
        sendEvent(homeScreenNewsEventProperties, false);
    }

    public void sendHomeScreenNewsTriggeredEvent() {
        HomeScreenNewsEventProperties homeScreenNewsEventProperties = new HomeScreenNewsEventProperties.Builder(HOME_SCREEN_NEWS_TRIGGERED_EVENT, false).build();
        sendEvent(homeScreenNewsEventProperties, false);
    }

    @Override
    protected void broadcastEvent(@NonNull final HomeScreenNewsEventProperties newsEventProperties) {
        try {
            final Intent intent = new Intent();
            intent.setAction("tb.analytics.action.name");
            // Setting the package means only receivers inside this same app get the analytics
            // broadcast.
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("key_event_name", newsEventProperties.getEventName());
            // The event properties and the user properties are both sent as JSON text, not as
            // objects, so a receiver must parse the strings back into JSON.
            intent.putExtra("key_event_properties",
                    getEventProperties(appContext,
                            newsEventProperties.getError(),
                            newsEventProperties.isBlocked(),
                            newsEventProperties.isDeviceLocked(),
                            newsEventProperties.getExceptionMessage(),
                            newsEventProperties.getExceptionStackTrace(),
                            newsEventProperties.getErrorMessage()).toString());
            intent.putExtra("key_user_properties", getUserProperties(appContext).toString());

            appContext.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }

    @Override
    public JsonObject getJsonObjectForKusto(@NonNull Context appContext,
                                            @NonNull HomeScreenNewsEventProperties eventProperties,
                                            @NonNull SharedLocalStorage sharedStorage) {

        // Nothing is added to the base object, so the Kusto payload for these events is the same
        // as the shared one.
        final JsonObject jsonObjectForKusto = super.getJsonObjectForKusto(appContext, eventProperties, sharedStorage);

        return jsonObjectForKusto;
    }
}
