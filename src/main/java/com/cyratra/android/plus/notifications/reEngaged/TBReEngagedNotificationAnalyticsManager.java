/*
 * Turns re-engagement notification moments (reset, received, click and dismiss) into named events
 * and passes them to the inherited sendEvent. Each public method builds an event that carries only
 * its name. broadcastEvent overrides the base class's delivery step and sends an app-local
 * broadcast holding the event name and the user properties.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = 21)
public class TBReEngagedNotificationAnalyticsManager extends AbstractAnalyticsManager<TBReEngagedNotificationEventProperties> {

    /**
     * These strings are the event names as sent; the dismiss event's value is
     * reEngagedNotificationDismiss, without a trailing ed.
     */
    private static final String RE_ENGAGED_NOTIFICATION_RESET = "reEngagedNotificationReset";
    private static final String RE_ENGAGED_NOTIFICATION_RECEIVED = "reEngagedNotificationReceived";
    private static final String RE_ENGAGED_NOTIFICATION_CLICK = "reEngagedNotificationClick";
    private static final String RE_ENGAGED_NOTIFICATION_DISMISSED = "reEngagedNotificationDismiss";

    private static final String TAG = TBReEngagedNotificationAnalyticsManager.class.getSimpleName();

    public TBReEngagedNotificationAnalyticsManager(ISdkPlusCore sdkPlusCore) {
        super(sdkPlusCore);
    }

    public void resetReEngagementNotification() {
        // The builder's false sets the isGDPRRelated parameter, so the event is marked as not
        // GDPR-related; the same pattern repeats in the three methods below.
        TBReEngagedNotificationEventProperties event =
                new TBReEngagedNotificationEventProperties.Builder(RE_ENGAGED_NOTIFICATION_RESET, false)
                        .build();
        sendEvent(event, false);
    }

    public void sendReEngagementNotificationAppearEvent() {
        TBReEngagedNotificationEventProperties event =
                new TBReEngagedNotificationEventProperties.Builder(RE_ENGAGED_NOTIFICATION_RECEIVED, false)
                        .build();
        sendEvent(event, false);
    }

    public void sendReEngagementNotificationClickEvent() {
        TBReEngagedNotificationEventProperties event =
                new TBReEngagedNotificationEventProperties.Builder(RE_ENGAGED_NOTIFICATION_CLICK, false)
                        .build();
        sendEvent(event, false);
    }

    public void sendReEngagementNotificationDismissedEvent() {
        TBReEngagedNotificationEventProperties event =
                new TBReEngagedNotificationEventProperties.Builder(RE_ENGAGED_NOTIFICATION_DISMISSED, false)
                        .build();
        sendEvent(event, false);
    }

    @Override
    protected void broadcastEvent(@NonNull TBReEngagedNotificationEventProperties myTrackEventModel) {
        // Exceptions, for example from reading user properties, are caught and logged and do not
        // reach the caller.
        try {
            Intent intent = new Intent();
            // setPackage limits delivery to the host app's own package. User properties travel as
            // their string form.
            intent.setAction("tb.analytics.action.name")
                    .setPackage(appContext.getPackageName())
                    .putExtra(TB_ANALYTICS_KEY_EVENT_NAME, myTrackEventModel.getEventName())
                    .putExtra("key_user_properties", getUserProperties(appContext).toString());
            // sendBroadcast is asynchronous, so the method returns once the intent is queued, not
            // after receivers run.
            appContext.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }
}
