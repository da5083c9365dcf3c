package com.cyratra.android.hotkeywords;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.utils.Logger;

import org.json.JSONObject;

/**
 * TBHotKeywordsAnalyticsManager is responsible for managing analytics events
 * related to hot keywords in the Taboola SDK.
 * It extends AbstractAnalyticsManager to provide specific functionality for hot keyword events.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class TBHotKeywordsAnalyticsManager extends AbstractAnalyticsManager<TBHotKeywordsEventProperties> {

    /**
     * The TAG is used only for logging failures in broadcastEvent.
     */
    private static final String TAG = "TBHotKeywordsAnalyticsManager";
    /**
     * These event names are sent as key_event_name, so receivers match on these exact strings.
     */
    private static final String KEYWORDS_APPEARED_EVENT = "hotKeywordsAppeared";
    private static final String KEYWORDS_SCROLL_EVENT = "hotKeywordScroll";
    private static final String KEYWORD_CLICK_EVENT = "hotKeywordClick";
    /**
     * These JSON keys name the optional fields in key_event_properties.
     */
    private static final String HOT_KEYWORD_NAME = "hotKeywordName";
    private static final String HOT_KEYWORD_PLACEMENT = "hotKeywordPlacement";

    /**
     * Constructor for TBHotKeywordsAnalyticsManager.
     *
     * @param sdkPlusCore The SdkPlusCore instance to be used for analytics management.
     */
    public TBHotKeywordsAnalyticsManager(ISdkPlusCore sdkPlusCore) {
        // The base class supplies appContext, getUserProperties and sendEvent.
        super(sdkPlusCore);
    }

    /**
     * Sends an event to notify that the hot keywords are visible.
     * This event is triggered when the hot keywords section appears on the screen.
     */
    void sendHotKeywordVisibleEvent() {
        // Every hot keyword event is built with resendable set to false.
        TBHotKeywordsEventProperties eventProperties = new TBHotKeywordsEventProperties.Builder(KEYWORDS_APPEARED_EVENT, false)
                .build();
        sendEvent(eventProperties, false);
    }

    /**
     * Sends an event to notify that the user has scrolled through the hot keywords section.
     * This event is triggered when the user interacts with the hot keywords section by scrolling it.
     */
    void sendHotKeywordsScrollEvent() {
        TBHotKeywordsEventProperties eventProperties = new TBHotKeywordsEventProperties.Builder(KEYWORDS_SCROLL_EVENT, false)
                .build();
        sendEvent(eventProperties, false);
    }

    /**
     * Sends an event to notify that the user has clicked on a hot keyword.
     * This event is triggered when the user taps on a specific hot keyword in the list.
     *
     * @param hotKeywordName The name of the hot keyword that was clicked.
     * @param placementName  The placement name of the hot keyword component.
     */
    void sendSendKeywordClickEvent(String hotKeywordName, String placementName) {
        // Only the click event carries a keyword and a placement. The other events leave both
        // null, and broadcastEvent then omits them.
        TBHotKeywordsEventProperties eventProperties = new TBHotKeywordsEventProperties.Builder(KEYWORD_CLICK_EVENT, false)
                .setHotKeywordName(hotKeywordName)
                .setPlacementName(placementName)
                .build();
        sendEvent(eventProperties, false);
    }

    /**
     * Broadcasts the event with the provided properties.
     * This method is used internally to broadcast the event to the appropriate listeners.
     *
     * @param eventProperties The event properties to be sent with the broadcast event.
     */
    @Override
    protected void broadcastEvent(@NonNull TBHotKeywordsEventProperties eventProperties) {
        // Any failure, such as a JSON error or a send error, is logged and dropped, so an
        // analytics problem never reaches the caller.
        try {
            Intent intent = new Intent();
            // Set the action for the broadcast
            intent.setAction("tb.analytics.action.name");

            // Restrict the broadcast to your app only
            String packageName = appContext.getPackageName();
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(packageName);

            intent.putExtra("key_event_name", eventProperties.getEventName());

            JSONObject eventPropertiesObject = new JSONObject();
            // Empty or null values are left out rather than sent as empty strings. For example,
            // the appeared event broadcasts "{}".
            if (!TextUtils.isEmpty(eventProperties.getKeywordName())) {
                eventPropertiesObject.put(HOT_KEYWORD_NAME, eventProperties.getKeywordName());
            }

            if (!TextUtils.isEmpty(eventProperties.getPlacement())) {
                eventPropertiesObject.put(HOT_KEYWORD_PLACEMENT, eventProperties.getPlacement());
            }

            JSONObject userProperties = getUserProperties(appContext);
            // Both property objects are sent as JSON strings, not bundles, so receivers must parse
            // them.
            intent.putExtra("key_event_properties", eventPropertiesObject.toString());
            intent.putExtra("key_user_properties", userProperties.toString());

            appContext.sendBroadcast(intent);

        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }
}
