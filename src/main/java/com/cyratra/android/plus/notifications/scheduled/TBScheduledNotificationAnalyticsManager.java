/*
 * Records analytics for scheduled notifications. Each send method builds a
 * TBScheduledNotificationEventProperties through its Builder and hands it to the inherited
 * sendEvent. The overridden broadcastEvent, getEventMap, getJsonObjectForKusto and sendEventToTrc
 * turn one properties object into an in-app broadcast Intent, a string map, a Gson JsonObject and
 * a report on a recommendation item. Render, auto-next and render-failure events send only if
 * their stored timestamp in ScheduledNotificationsLocalStorage is older than the last content
 * refresh time, which both content-refresh senders write after sending. Enabled and disabled
 * events send only when the stored previous state changes, and the blocked-by-config event sends
 * once. The count and period fields use -1 to mean unset.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ICommonAnalyticsEventManager;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The annotation tells lint that this class needs API 21 (Lollipop) or higher, so calls from code
 * that may run on lower versions are flagged.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBScheduledNotificationAnalyticsManager extends AbstractAnalyticsManager<TBScheduledNotificationEventProperties> implements ICommonAnalyticsEventManager {

    private static final String TAG = TBScheduledNotificationAnalyticsManager.class.getSimpleName();

    private static final String RENDER_EVENT_V2 = "RenderEvent_v2";
    /**
     * These two keys name the layout strings in both the broadcast JSON and the Kusto JSON, so
     * renaming one changes both payloads.
     */
    private static final String COLLAPSED_NOTIFICATION_LAYOUT_PROPERTY_KEY = "collapsedNotificationLayout";
    private static final String EXPANDED_NOTIFICATION_LAYOUT_PROPERTY_KEY = "expandedNotificationLayout";

    /**
     * Event names passed to the Builder; broadcastEvent sends this value as key_event_name and
     * sendEventToTrc reports it as the event name, so changing a string renames the event in both.
     */
    private static final String NEXT_ITEM_EVENT = "NextItemEvent";
    private static final String PREV_ITEM_EVENT = "PrevItemEvent";
    private static final String AUTO_NEXT_ITEM_EVENT_V2 = "AutoNextItem";
    private static final String ENABLED_EVENT = "EnabledEvent";
    private static final String DISABLED_EVENT = "DisabledEvent";
    private static final String TAP_NOTIFICATION_EVENT = "TapNotif";
    private static final String CONTENT_REFRESH_SUCCESSFUL_EVENT = "ContentRefreshScss";
    private static final String CONTENT_REFRESH_FAILED_EVENT = "ContentRefreshFail";
    private static final String DISMISSED_EVENT = "DismissedEvent";
    private static final String NOTIFICATION_ENABLED_BY_SYSTEM_EVENT = "NotifEnbldBySys";
    private static final String NOTIFICATION_DISABLED_BY_SYSTEM_EVENT = "NotifDsbldBySys";
    private static final String CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_V3 = "ChkNotifDsbldStatus";
    private static final String FAILED_TO_RENDER_EVENT_V2 = "RenderFailed";
    private static final String FAILED_TO_LOAD_IMAGE_EVENT = "ImageLoadFail";
    private static final String NOTIFICATION_BLOCKED_BY_CONFIG_EVENT = "CfgBllkdNotif";
    private static final String PRE_RENDER_EVENT = "BeforeRender";
    /**
     * This is not an event name: it is the intent extra key under which broadcastEvent adds the
     * raw response item count next to the JSON string.
     */
    private static final String TB_ANALYTICS_KEY_RESPONSE_ITEM_COUNT = "response_item_count";
    private static final String USER_NOTIFICATION_ENGAGEMENT_GROUP_PROMOTED = "UserNotifEgmtPromot";
    private static final String USER_ASSIGNED_TO_NOTIFICATION_ENGAGEMENT_GROUP = "usrNotifEgmtGrpSet";
    private static final String USER_NOTIFICATION_ENGAGEMENT_GROUP_DEMOTED = "UserNotifEgmtDemot";

    /**
     * Sent without throttling by sendInvalidItemInServerResponseEvent.
     */
    private static final String INVALID_ITEM_IN_SERVER_RESPONSE = "InvalidItemSvrRes";

    /**
     * Sent through sendTaboolaApiNotInitializedEvent, which goes straight to the Kusto send rather
     * than through sendEvent.
     */
    private static final String TABOOLA_API_NOT_INITIALIZED_EVENT = "TBApiNotInit";



    /**
     * Holds the refresh, render, auto-next and failed-render timestamps, the enabled/disabled
     * previous state, the UI mode and the blocked-by-config flag. In this class the inherited
     * sharedLocalStorage field is used only for the daily status-check time.
     */
    @NonNull
    private final ScheduledNotificationsLocalStorage scheduledNotificationLocalStorage;

    /**
     * Both arguments are required. The core goes to the base class constructor, and appContext,
     * sharedLocalStorage and getNetworkExecutor used below are inherited members.
     */
    public TBScheduledNotificationAnalyticsManager(@NonNull SdkPlusCore sdkPlusCore, @NonNull ScheduledNotificationsLocalStorage scheduledNotificationsLocalStorage) {
        super(sdkPlusCore);
        this.scheduledNotificationLocalStorage = scheduledNotificationsLocalStorage;
    }

    /**
     * Builds the JSON that broadcastEvent puts in the key_event_properties extra. It starts from
     * getCommonEventProperties, which takes the error, blocked, locked, exception and
     * error-message fields. It then adds each remaining field only when that field is set: not -1
     * for the counts and period, not null for the Booleans, true for clickIgnored, and non-empty
     * for strings.
     */
    private JSONObject getEventProperties(@NonNull Context context, @Nullable TBPlacement placement, int responseItemCount, @Nullable String error, @Nullable String url, boolean clickIgnored, String collapsedNotificationLayout, String expandedNotificationLayout, Boolean isBlocked, Boolean isDeviceLocked, Boolean isHotItem, String uiMode, String exceptionMessage, int exceptionCount, long exceptionCountPeriodMs, String exceptionStackTrace, String newNotificationEngagementGroupName, String previousNotificationEngagementGroupName, String recommendationItemId, String errorMessage, String randomCounter, String notificationType) {
        JSONObject jsonObject = getCommonEventProperties(context, error, isBlocked, isDeviceLocked, exceptionMessage, exceptionStackTrace, errorMessage);
        try {
            // -1 marks an unset count; 0 is a real count and is written.
            if (responseItemCount != -1) {
                jsonObject.put("responseItemCount", responseItemCount);
            }
            // The placement key holds the UI mode when one is set, which the senders here do only
            // for more than one placement. Otherwise it holds the first item's name; for example,
            // an empty uiMode and a first item named Foo give placement Foo.
            if (!TextUtils.isEmpty(uiMode)) {
                jsonObject.put("placement", uiMode);
            } else if (placement != null && !placement.getItems().isEmpty()) {
                jsonObject.put("placement", placement.getItems().get(0).getExtraDataMap().get("name"));
            }
            // Only the first item of the placement is described, with its extra-data map supplying
            // the title, the click URL and the id.
            if (placement != null && !placement.getItems().isEmpty()) {
                HashMap<String, String> extraData = placement.getItems().get(0).getExtraDataMap();
                jsonObject.put("articleTitle", extraData.get("name"));
                jsonObject.put("clickUrl", extraData.get("url"));
                jsonObject.put("itemId", extraData.get("id"));
            }
            if (!TextUtils.isEmpty(url)) {
                jsonObject.put("image_url", url);
            }
            if (!TextUtils.isEmpty(newNotificationEngagementGroupName)) {
                jsonObject.put("newNotificationEngagementGroupName", newNotificationEngagementGroupName);
            }
            if (!TextUtils.isEmpty(previousNotificationEngagementGroupName)) {
                jsonObject.put("previousNotificationEngagementGroupName", previousNotificationEngagementGroupName);
            }
            // The item id goes in under invalidRecommendationItemId here, while the Kusto JSON
            // uses recommendationItemId for the same value.
            if (!TextUtils.isEmpty(recommendationItemId)) {
                jsonObject.put("invalidRecommendationItemId", recommendationItemId);
            }
            if (isHotItem != null) {
                jsonObject.put("isHotItem", isHotItem);
            }
            // Written only when true, so an ordinary tap has no clickIgnored key at all rather
            // than false.
            if (clickIgnored) {
                jsonObject.put("clickIgnored", true);
            }
            if (!TextUtils.isEmpty(collapsedNotificationLayout)) {
                jsonObject.put(COLLAPSED_NOTIFICATION_LAYOUT_PROPERTY_KEY, collapsedNotificationLayout);
            }
            if (!TextUtils.isEmpty(expandedNotificationLayout)) {
                jsonObject.put(EXPANDED_NOTIFICATION_LAYOUT_PROPERTY_KEY, expandedNotificationLayout);
            }
            if (exceptionCount != -1) {
                jsonObject.put("exceptionCount", exceptionCount);
            }
            if (exceptionCountPeriodMs != -1) {
                jsonObject.put("exceptionCountPeriodMs", exceptionCountPeriodMs);
            }
            if (!TextUtils.isEmpty(randomCounter)) {
                jsonObject.put("randomCounter", randomCounter);
            }
            if (!TextUtils.isEmpty(notificationType)) {
                jsonObject.put("notificationType", notificationType);
            }
        } catch (Exception exception) {
            Logger.e(TAG, "getEventProperties: parsing issue [" + exception.getMessage() + "]", exception);
        }
        return jsonObject;
    }

    /**
     * Sends at most one auto-next event per content refresh. It sends only when the stored
     * auto-next time is older than the last refresh time, then stores the current time. For
     * example, with a refresh at 1000 and the last auto-next at 500, 500 < 1000 sends and stores,
     * say, 1200. A second call sees 1200 < 1000 as false and sends nothing until a refresh writes
     * a later time.
     */
    void sendAutoNextEvent() {
        long lastRefreshTime = scheduledNotificationLocalStorage.getLastContentRefreshEventTime();
        long lastAutoNextItemTime = scheduledNotificationLocalStorage.getLastAutoNextItemEventTime();

        if (lastAutoNextItemTime < lastRefreshTime) {
            sendEvent(new TBScheduledNotificationEventProperties.Builder(AUTO_NEXT_ITEM_EVENT_V2, false).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
            // Stored after sending; without this write, every call in the same refresh cycle would
            // send again.
            scheduledNotificationLocalStorage.setLastAutoNextItemEventTime(System.currentTimeMillis());
        }
    }

    /**
     * Reports the content about to be shown, with only the first placement attached. It is not
     * throttled, so each call sends, and it passes false as sendEvent's second argument.
     */
    void sendBeforeRenderEvent(@NonNull NotificationContent notificationContent, @NonNull String notificationLayoutConfig) {
        TBPlacement placement = null;
        ArrayList<TBPlacement> tbPlacements = notificationContent.getPlacements();
        if (tbPlacements != null && !tbPlacements.isEmpty()) {
            placement = tbPlacements.get(0);
        }
        TBScheduledNotificationEventProperties.Builder builder = new TBScheduledNotificationEventProperties.Builder(PRE_RENDER_EVENT, false)
                .setPlacement(placement)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setIsHotItem(notificationContent.isHotItem());
        // Setting the layout config can throw. The catch keeps the event and swaps in a marker
        // string plus the exception's message and stack trace, so the parse failure is reported
        // with the event.
        try {
            builder.setNotificationLayoutConfig(notificationLayoutConfig);
        } catch (Exception e) {
            Logger.e(TAG, "sendBeforeRenderEvent fail parse NotificationLayoutConfig ", e);
            builder.setNotificationLayoutConfig("bad NotificationLayoutConfig")
                    .setExceptionMessage(e.getMessage())
                    .setExceptionStackTrace(Arrays.toString(e.getStackTrace()));
        }
        // A null list or a single placement leaves the UI mode unset, so the payloads fall back to
        // the first item's name.
        if (tbPlacements != null && tbPlacements.size() > 1) {
            builder.setUiMode(scheduledNotificationLocalStorage.getUiMode());
        }
        sendEvent(builder.build(), false);
    }

    /**
     * Reports a blocked notification state at most once per 86,400,000 ms (24 hours), using the
     * time kept in the inherited sharedLocalStorage. The time moves only when an event is sent.
     * Unblocked checks therefore send and store nothing, and the first blocked check after the day
     * has passed sends at once. For example, with the last send at T, a blocked check at T +
     * 90,000,000 exceeds the limit and sends, but a check at T + 80,000,000 does not.
     */
    public void sendCheckNotificationDisabledStatusEvent(boolean isNotificationBlocked) {
        final long lastCheckNotificationDisabledStatusEventTime = sharedLocalStorage.getLastCheckNotificationDisabledStatusEventTime();
        if (System.currentTimeMillis() - lastCheckNotificationDisabledStatusEventTime > 86_400_000) { // 1 day duration
            if (isNotificationBlocked) {
                sendEvent(new TBScheduledNotificationEventProperties.Builder(CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_V3, false).setIsBlocked(true).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
                sharedLocalStorage.setLastCheckNotificationDisabledStatusEventTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * A null exception still sends the event, just without exception fields. Reading the message
     * and stack trace is guarded, so any exception there is logged and the event still goes out
     * with whatever was set.
     */
    public void sendContentRefreshFailedEvent(Throwable exception) {
        final TBScheduledNotificationEventProperties.Builder builder = new TBScheduledNotificationEventProperties.Builder(CONTENT_REFRESH_FAILED_EVENT, false).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext));
        try {
            if (exception != null) {
                builder.setExceptionMessage(exception.getMessage()).setExceptionStackTrace(Arrays.toString(exception.getStackTrace()));
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage(), ex);
        }
        sendEvent(builder.build(), true);
        // Failure also counts as a refresh: writing this time re-arms the render, auto-next and
        // failed-render events, which compare their own times against it.
        scheduledNotificationLocalStorage.setLastContentRefreshEventTime(System.currentTimeMillis());
    }

    /**
     * Carries the server's item count. Like the failure path, it stores the refresh time that
     * re-arms the throttled render, auto-next and failed-render events.
     */
    public void sendContentRefreshSuccessfulEvent(int responseItemCount) {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(CONTENT_REFRESH_SUCCESSFUL_EVENT, false).setResponseItemCount(responseItemCount).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
        scheduledNotificationLocalStorage.setLastContentRefreshEventTime(System.currentTimeMillis());
    }

    /**
     * Sends only when the stored previous state is 1 (written by sendEnabledEvent) or -1, then
     * stores 0. Repeated disable calls therefore send once until an enabled event sets 1 again.
     */
    void sendDisabledEvent() {
        if (scheduledNotificationLocalStorage.getPreviousState() == 1 ||
                scheduledNotificationLocalStorage.getPreviousState() == -1) {
            sendEvent(new TBScheduledNotificationEventProperties.Builder(DISABLED_EVENT, true).build(), true);
            scheduledNotificationLocalStorage.setPreviousState(0);
        }
    }

    /**
     * With more than one placement, the stored UI mode is added and the first placement is
     * attached. Otherwise the first placement, or null for a null or empty list, is attached
     * without a UI mode. The random counter is passed through as given, and the dismissal time is
     * stored after every send.
     */
    void sendDismissedEvent(List<TBPlacement> placements, String collapsedNotificationLayout,String expandedNotificationLayout, boolean isHotItem, String randomCounter) {
        TBScheduledNotificationEventProperties.Builder builder;
        if (placements != null && placements.size() > 1) {
            builder = new TBScheduledNotificationEventProperties.Builder(DISMISSED_EVENT, true)
                    .setUiMode(scheduledNotificationLocalStorage.getUiMode())
                    .setCollapsedNotificationLayout(collapsedNotificationLayout)
                    .setExpandedNotificationLayout(expandedNotificationLayout)
                    .setPlacement(placements.get(0))
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .setIsHotItem(isHotItem)
                    .setRandomCounter(randomCounter);
        } else {
            TBPlacement placement = null;
            if (placements != null && !placements.isEmpty()) {
                placement = placements.get(0);
            }
            builder = new TBScheduledNotificationEventProperties.Builder(DISMISSED_EVENT, true)
                    .setCollapsedNotificationLayout(collapsedNotificationLayout)
                    .setExpandedNotificationLayout(expandedNotificationLayout)
                    .setPlacement(placement)
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .setIsHotItem(isHotItem)
                    .setRandomCounter(randomCounter);
        }
        sendEvent(builder.build(), true);
        scheduledNotificationLocalStorage.setLastDismissEventTimestamp(System.currentTimeMillis());
    }

    /**
     * Mirror of sendDisabledEvent. It sends only from state 0 or -1 and then stores 1, so
     * consecutive enable calls produce one event.
     */
    void sendEnabledEvent() {
        if (scheduledNotificationLocalStorage.getPreviousState() == 0 ||
                scheduledNotificationLocalStorage.getPreviousState() == -1) {
            sendEvent(new TBScheduledNotificationEventProperties.Builder(ENABLED_EVENT, true).build(), true);
            scheduledNotificationLocalStorage.setPreviousState(1);
        }
    }

    /**
     * exServer must not be null: its message fills both the error and exception-message fields,
     * and Arrays.toString flattens its stack trace into one bracketed, comma-separated string.
     * Each call sends; there is no throttling.
     */
    void sendFailedToLoadImage(final @Nullable String url, @NonNull final Throwable exServer, @Nullable String notificationType) {
        TBScheduledNotificationEventProperties.Builder builder = new TBScheduledNotificationEventProperties.Builder(FAILED_TO_LOAD_IMAGE_EVENT, false)
                .setUrl(url)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setError(exServer.getMessage())
                .setExceptionMessage(exServer.getMessage())
                .setExceptionStackTrace(Arrays.toString(exServer.getStackTrace()));

        // A null type is left unset, and the payload builders then omit the notificationType key.
        if(notificationType != null){
            builder.setNotificationType(notificationType);
        }
        sendEvent(builder.build(), true);
    }

    /**
     * Follows the same once-per-refresh rule as sendAutoNextEvent with its own timestamp, so a
     * burst of render failures after one refresh reports only the first error message.
     */
    void sendFailedToRenderEvent(String errorMessage) {
        long lastRefreshTime = scheduledNotificationLocalStorage.getLastContentRefreshEventTime();
        long lastFailedToRenderTime = scheduledNotificationLocalStorage.getLastFailedToRenderEventTime();

        if (lastFailedToRenderTime < lastRefreshTime) {
            sendEvent(new TBScheduledNotificationEventProperties.Builder(FAILED_TO_RENDER_EVENT_V2, false).setError(errorMessage).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
            scheduledNotificationLocalStorage.setLastFailedToRenderEventTime(System.currentTimeMillis());
        }
    }

    @Override
    public void sendInvalidItemInServerResponseEvent(String errorMessage, String error , String recommendationItemId) {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(INVALID_ITEM_IN_SERVER_RESPONSE, false).setErrorMessage(errorMessage).setError(error).setRecommendationItemId(recommendationItemId).build(), false);
    }

    /**
     * Handles manual navigation to the next item with the same placement and UI-mode rule as the
     * dismissed event. It has no random counter, stores no timestamp and sends on every call.
     */
    void sendNextItemEvent(List<TBPlacement> placements, String collapsedNotificationLayout, String expandedNotificationLayout, boolean isHotItem) {
        TBScheduledNotificationEventProperties.Builder builder;
        if (placements != null && placements.size() > 1) {
            builder = new TBScheduledNotificationEventProperties.Builder(NEXT_ITEM_EVENT, true)
                    .setUiMode(scheduledNotificationLocalStorage.getUiMode())
                    .setCollapsedNotificationLayout(collapsedNotificationLayout)
                    .setExpandedNotificationLayout(expandedNotificationLayout)
                    .setPlacement(placements.get(0))
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .setIsHotItem(isHotItem);
        } else {
            TBPlacement placement = null;
            if (placements != null && !placements.isEmpty()) {
                placement = placements.get(0);
            }
            builder = new TBScheduledNotificationEventProperties.Builder(NEXT_ITEM_EVENT, true)
                    .setCollapsedNotificationLayout(collapsedNotificationLayout)
                    .setExpandedNotificationLayout(expandedNotificationLayout)
                    .setPlacement(placement)
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .setIsHotItem(isHotItem);
        }
        sendEvent(builder.build(), true);
    }

    /**
     * One-shot: once the storage flag is set, this method sends nothing for as long as the flag
     * stays stored.
     */
    void sendNotificationBlockedByConfig() {
        if (!scheduledNotificationLocalStorage.isNotificationBlockedByConfigEventAlreadySend()) {
            sendEvent(new TBScheduledNotificationEventProperties.Builder(NOTIFICATION_BLOCKED_BY_CONFIG_EVENT, false).build(), true);
            scheduledNotificationLocalStorage.setSendNotificationBlockedByConfigEvent();
        }
    }

    /**
     * Nothing here checks for duplicates; each call sends, so any de-duplication has to happen
     * before the call.
     */
    public void sendNotificationDisabledBySystemEvent() {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(NOTIFICATION_DISABLED_BY_SYSTEM_EVENT, false).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
    }

    /**
     * Like the disabled-by-system event, each call sends without any stored-state check.
     */
    public void sendNotificationEnabledBySystemEvent() {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(NOTIFICATION_ENABLED_BY_SYSTEM_EVENT, false).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
    }

    /**
     * Mirror of sendNextItemEvent under the previous-item event name. The setter order differs,
     * but the built properties carry the same fields.
     */
    void sendPrevItemEvent(List<TBPlacement> placements, String collapsedNotificationLayout, String expandedNotificationLayout, boolean isHotItem) {
        TBScheduledNotificationEventProperties.Builder builder;
        if (placements != null && placements.size() > 1) {
            builder = new TBScheduledNotificationEventProperties.Builder(PREV_ITEM_EVENT, true)
                    .setUiMode(scheduledNotificationLocalStorage.getUiMode())
                    .setCollapsedNotificationLayout(collapsedNotificationLayout)
                    .setExpandedNotificationLayout(expandedNotificationLayout)
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .setPlacement(placements.get(0))
                    .setIsHotItem(isHotItem);
        } else {
            TBPlacement placement = null;
            if (placements != null && !placements.isEmpty()) {
                placement = placements.get(0);
            }
            builder = new TBScheduledNotificationEventProperties.Builder(PREV_ITEM_EVENT, true)
                    .setCollapsedNotificationLayout(collapsedNotificationLayout)
                    .setExpandedNotificationLayout(expandedNotificationLayout)
                    .setPlacement(placement)
                    .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                    .setIsHotItem(isHotItem);
        }
        sendEvent(builder.build(), true);
    }

    /**
     * Reports a render only when the last refresh is newer than the last render, which means once
     * per content refresh. Equal times do not send. For example, refresh 2000 and render 1500
     * sends and stores the current time, after which refresh 2000 is no longer newer.
     */
    void sendRenderEvent(List<TBPlacement> tbPlacements, boolean isHotItem ){
        long lastRefreshTime = scheduledNotificationLocalStorage.getLastContentRefreshEventTime();
        long lastRenderTime = scheduledNotificationLocalStorage.getLastRenderEventTimestamp();
        if (lastRefreshTime > lastRenderTime) {
            TBScheduledNotificationEventProperties.Builder builder;
            if (tbPlacements != null && tbPlacements.size() > 1) {
                builder = new TBScheduledNotificationEventProperties.Builder(RENDER_EVENT_V2, false)
                        .setUiMode(scheduledNotificationLocalStorage.getUiMode())
                        .setPlacement(tbPlacements.get(0))
                        .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                        .setIsHotItem(isHotItem);
            } else {
                TBPlacement placement = null;
                if (tbPlacements != null && !tbPlacements.isEmpty()) {
                    placement = tbPlacements.get(0);
                }
                builder = new TBScheduledNotificationEventProperties.Builder(RENDER_EVENT_V2, false)
                        .setPlacement(placement)
                        .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                        .setIsHotItem(isHotItem);
            }
            sendEvent(builder.build(), true);
            // Without this write, every redraw in the same refresh cycle would report another
            // render.
            scheduledNotificationLocalStorage.setLastRenderEventTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Bypasses sendEvent. It logs the stack trace with android.util.Log, sends it as the error
     * field and runs only sendEventToKusto. sendEventToTrc calls this when the API is not
     * initialized, and this path does not touch that API.
     */
    @Override
    public void sendTaboolaApiNotInitializedEvent(String stackTrace) {
        Log.e(TAG, "TaboolaApiNotInitializedEvent: " + stackTrace);
        final TBScheduledNotificationEventProperties eventProperties = new TBScheduledNotificationEventProperties.Builder(TABOOLA_API_NOT_INITIALIZED_EVENT, true).setError(stackTrace).build();
        // The Kusto send is queued on the inherited network executor instead of running on the
        // caller's thread; the Runnable captures the final properties object built above.
        getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendEventToKusto(appContext, eventProperties);
            }
        });
    }

    /**
     * The placement is required here, and unlike the navigation events there is no UI-mode branch.
     * clickIgnored reaches the payloads only when true.
     */
    void sendTapNotificationEvent(@NonNull TBPlacement placement, boolean clickIgnored, String collapsedNotificationLayout, String expandedNotificationLayout, boolean isHotItem, String randomCounter) {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(TAP_NOTIFICATION_EVENT, true)
                .setCollapsedNotificationLayout(collapsedNotificationLayout)
                .setExpandedNotificationLayout(expandedNotificationLayout)
                .setPlacement(placement)
                .setIsClickIgnored(clickIgnored)
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext))
                .setIsHotItem(isHotItem)
                .setRandomCounter(randomCounter)
                .build(), true);
    }

    /**
     * Only the new group name is set; the promoted and demoted events also carry the previous
     * name.
     */
    void sendUserAssignedToNotificationEngagementGroupEvent(@NonNull String name) {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(USER_ASSIGNED_TO_NOTIFICATION_ENGAGEMENT_GROUP, false).setNewNotificationEngagementGroupName(name).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
    }

    /**
     * Records a move between groups with both names; the payload builders write each name only
     * when it is non-empty.
     */
    void sendUserNotificationEngagementGroupDemotedEvent(@NonNull String previousGroupName, @NonNull String newGroupName) {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(USER_NOTIFICATION_ENGAGEMENT_GROUP_DEMOTED, false).setPreviousNotificationEngagementGroupName(previousGroupName).setNewNotificationEngagementGroupName(newGroupName).build(), true);
    }

    /**
     * Same fields as the demoted event under the promoted event name, plus the device-locked flag.
     */
    void sendUserNotificationEngagementGroupPromotedEvent(@NonNull String previousGroupName, @NonNull String newGroupName) {
        sendEvent(new TBScheduledNotificationEventProperties.Builder(USER_NOTIFICATION_ENGAGEMENT_GROUP_PROMOTED, false).setPreviousNotificationEngagementGroupName(previousGroupName).setNewNotificationEngagementGroupName(newGroupName).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), true);
    }

    /**
     * Publishes the event inside the app. setPackage limits delivery to receivers in the app's own
     * package. The extras carry the event name, the event properties as a JSON string from
     * getEventProperties and the user properties as a JSON string. Any exception is logged and the
     * broadcast is dropped.
     */
    @Override
    public void broadcastEvent(@NonNull TBScheduledNotificationEventProperties eventProperties) {
        try {
            //send broadcast
            Intent intent = new Intent();
            intent.setAction("tb.analytics.action.name");
            intent.setPackage(appContext.getPackageName());

            intent.putExtra("key_event_name", eventProperties.getEventName());
            // The argument list is positional and most of it is Strings, so reordering a getter
            // here silently moves values under the wrong keys without a compile error.
            intent.putExtra("key_event_properties", getEventProperties(appContext, eventProperties.getPlacement(), eventProperties.getResponseItemCount(), eventProperties.getError(), eventProperties.getUrl(), eventProperties.isclickIgnored(), eventProperties.getCollapsedNotificationLayout(), eventProperties.getExpandedNotificationLayout(), eventProperties.isBlocked(), eventProperties.isDeviceLocked(), eventProperties.isHotItem(), eventProperties.getUiMode(), eventProperties.getExceptionMessage(), eventProperties.getExceptionCount(), eventProperties.getExceptionCountPeriodMs(), eventProperties.getExceptionStackTrace(), eventProperties.getNewNotificationEngagementGroupName(), eventProperties.getPreviousNotificationEngagementGroupName(), eventProperties.getRecommendationItemId(),eventProperties.getErrorMessage() , eventProperties.getRandomCounter(),eventProperties.getNotificationType()).toString());
            // Duplicates the count as an int extra next to the JSON and omits it when -1.
            if(eventProperties.getResponseItemCount() != -1) {
                intent.putExtra(TB_ANALYTICS_KEY_RESPONSE_ITEM_COUNT, eventProperties.getResponseItemCount());
            }
            intent.putExtra("key_user_properties", getUserProperties(appContext).toString());
            appContext.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }

    /**
     * Extends the base map with string values that sendEventToTrc passes to reportEvent. itemTitle
     * prefers the UI mode and falls back to the first item's name only when that name is
     * non-empty; this path also guards against a null extra-data map. Numbers and Booleans go
     * through String.valueOf, so an exceptionCount of 3 becomes "3".
     */
    @NonNull
    @Override
    public Map<String, String> getEventMap(@NonNull Context context, @NonNull TBScheduledNotificationEventProperties eventProperties) {
        Map<String, String> map =  super.getEventMap(context, eventProperties);
        if(eventProperties.getResponseItemCount() != -1) {
            map.put("responseItemCount", String.valueOf(eventProperties.getResponseItemCount()));
        }
        if (eventProperties.getUiMode() != null && !eventProperties.getUiMode().isEmpty()) {
            map.put("itemTitle", eventProperties.getUiMode());
        } else {
            String itemTitle = null;
            TBPlacement placement = eventProperties.getPlacement();
            TBRecommendationItem item = (placement != null && !placement.getItems().isEmpty()) ? placement.getItems().get(0) : null;
            if (item != null && item.getExtraDataMap() != null) {
                itemTitle = item.getExtraDataMap().get("name");
                if (!TextUtils.isEmpty(itemTitle)){
                    map.put("itemTitle", itemTitle);
                }
            }
        }
        if(eventProperties.getUrl() != null && !eventProperties.getUrl().isEmpty()) {
            map.put("image_url", eventProperties.getUrl());
        }
        if(eventProperties.isHotItem()!= null) {
            map.put("isHotItem", String.valueOf(eventProperties.isHotItem()));
        }

        if(eventProperties.getExceptionCount() != -1) {
            map.put("exceptionCount", String.valueOf(eventProperties.getExceptionCount()));
        }
        if(eventProperties.getExceptionCountPeriodMs() != -1) {
            map.put("exceptionCountPeriodMs", String.valueOf(eventProperties.getExceptionCountPeriodMs()));
        }
        // Checked only for null, so an empty random counter is still put.
        if(eventProperties.getRandomCounter() != null) {
            map.put("randomCounter", eventProperties.getRandomCounter());
        }

        if (eventProperties.isclickIgnored()) {
            map.put("clickIgnored", String.valueOf(true));
        }
        return map;
    }

    /**
     * Builds the Kusto payload on top of the base object. It uses the same title rule as
     * getEventMap and adds the layout names, group names, error message, item id, layout config,
     * channel id and a serialized form of the first recommendation item, each only when set.
     */
    @Override
    public JsonObject getJsonObjectForKusto(@NonNull Context context, @NonNull TBScheduledNotificationEventProperties eventProperties, @NonNull SharedLocalStorage sharedLocalStorage) {
        JsonObject jsonObject =  super.getJsonObjectForKusto(context, eventProperties, sharedLocalStorage);
        if(eventProperties.getResponseItemCount() != -1) {
            jsonObject.addProperty("responseItemCount", eventProperties.getResponseItemCount());
        }
        if(!TextUtils.isEmpty(eventProperties.getUiMode())) {
            jsonObject.addProperty("itemTitle", eventProperties.getUiMode());
        } else if (eventProperties.getPlacement() != null && !eventProperties.getPlacement().getItems().isEmpty()) {
            jsonObject.addProperty("itemTitle", eventProperties.getPlacement().getItems().get(0).getExtraDataMap().get("name"));
        }
        if(!TextUtils.isEmpty(eventProperties.getUrl())) {
            jsonObject.addProperty("image_url", eventProperties.getUrl());
        }
        if(eventProperties.isHotItem() != null) {
            jsonObject.addProperty("isHotItem", eventProperties.isHotItem());
        }
        if(!TextUtils.isEmpty(eventProperties.getNotificationType())) {
            jsonObject.addProperty("notificationType", eventProperties.getNotificationType());
        }
        if(eventProperties.getExceptionCountPeriodMs() != -1) {
            jsonObject.addProperty("exceptionCountPeriodMs", eventProperties.getExceptionCountPeriodMs());
        }
        if(!TextUtils.isEmpty(eventProperties.getRandomCounter())) {
            jsonObject.addProperty("randomCounter", eventProperties.getRandomCounter());
        }
        if (eventProperties.isclickIgnored()) {
            jsonObject.addProperty("clickIgnored", true);
        }
        if (!TextUtils.isEmpty(eventProperties.getCollapsedNotificationLayout())) {
            jsonObject.addProperty(COLLAPSED_NOTIFICATION_LAYOUT_PROPERTY_KEY, eventProperties.getCollapsedNotificationLayout());
        }
        if (!TextUtils.isEmpty(eventProperties.getExpandedNotificationLayout())) {
            jsonObject.addProperty(EXPANDED_NOTIFICATION_LAYOUT_PROPERTY_KEY, eventProperties.getExpandedNotificationLayout());
        }
        if(!TextUtils.isEmpty(eventProperties.getNewNotificationEngagementGroupName())) {

            jsonObject.addProperty("newNotificationEngagementGroupName", eventProperties.getNewNotificationEngagementGroupName());
        }

        if(!TextUtils.isEmpty(eventProperties.getPreviousNotificationEngagementGroupName())) {
            jsonObject.addProperty("previousNotificationEngagementGroupName", eventProperties.getPreviousNotificationEngagementGroupName());
        }

        if(!TextUtils.isEmpty(eventProperties.getErrorMessage())) {
            jsonObject.addProperty("errorMessage", eventProperties.getErrorMessage());
        }

        if(!TextUtils.isEmpty(eventProperties.getRecommendationItemId())) {
            jsonObject.addProperty("recommendationItemId", eventProperties.getRecommendationItemId());
        }

        // Item serialization has its own try, so a failure there loses only the
        // TBRecommendationItem element and keeps the fields already added.
        try {
            TBPlacement placement = eventProperties.getPlacement();
            TBRecommendationItem item = (placement != null && !placement.getItems().isEmpty()) ? placement.getItems().get(0) : null;
            if (item != null) {
                JsonElement jsonElement = ScheduledNotificationUtil.createJsonElementFromRecommendationItem(item);
                jsonObject.add("TBRecommendationItem", jsonElement);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error while parse TBRecommendationItem ", e);
        }
        if(!TextUtils.isEmpty(eventProperties.getNotificationLayoutConfig())){
            jsonObject.addProperty("NotificationLayoutConfig", eventProperties.getNotificationLayoutConfig());
        }

        if(!TextUtils.isEmpty(eventProperties.getChannelId())){
            jsonObject.addProperty("channelId", eventProperties.getChannelId());
        }
        return jsonObject;
    }

    /**
     * Annotated to run on the UI thread. When the API is initialized, the event is reported on the
     * placement's first item with the map from getEventMap and the fixed string youmaylike as the
     * third argument. A placement that is null or has no items sends nothing and logs nothing.
     */
    @UiThread
    @Override
    protected void sendEventToTrc(@NonNull TBScheduledNotificationEventProperties eventProperties) {
        if ( TaboolaApi.getInstance().isInitialized()) {
            TBPlacement placement = eventProperties.getPlacement();
            if (placement != null && placement.getItems() != null && !placement.getItems().isEmpty()) {
                TBRecommendationItem item = placement.getItems().get(0);
                Map<String, String> eventMap = getEventMap(appContext, eventProperties);
                item.reportEvent(eventProperties.getEventName(), eventMap, "youmaylike");
            }
        }else{
            // The error text names the event; for example, a tap yields
            // "TBNotificationAnalyticsManager: sendEventToTrc(): TapNotif".
            sendTaboolaApiNotInitializedEvent("TBNotificationAnalyticsManager: sendEventToTrc(): " + eventProperties.getEventName());
        }
    }
}
