/*
 * Helpers for building and reporting scheduled notification content. Static methods turn a
 * recommendation item's extra data into a Gson JsonObject, pick a random set of indexes as hot
 * items, classify items as sponsored, and restore the periodic refresh job when it is not running.
 * Instance methods read and write the notification's app icon and name through
 * ScheduledNotificationsLocalStorage and report placement visibility to TaboolaApi. Icon ids are
 * checked as valid resources both when set and when read, with the application icon as the
 * fallback.
 */
package com.cyratra.android.plus.notifications.scheduled.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.common.PlacementSharedUtil;
import com.cyratra.android.plus.common.ResourcesUtil;
import com.cyratra.android.plus.common.SharedNotificationUtil;
import com.cyratra.android.plus.notifications.scheduled.IScheduledNotificationsInternal;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.TBNotificationRefreshJob;
import com.cyratra.android.plus.notifications.scheduled.TBScheduledNotificationAnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduledNotificationUtil extends PlacementSharedUtil {
    private final static String TAG = ScheduledNotificationUtil.class.getSimpleName();
    private static final String TB_ITEM_KEY_DISTRIBUTED_CONTENT = "is-dc";
    private static final String TB_ITEM_BOOLEAN_VALUE_FALSE = "false";
    private static final String TB_ITEM_KEY_ORIGIN = "origin";
    private static final String TB_ITEM_ORIGIN_VALUE_SPONSORED = "sponsored";

    private final TBScheduledNotificationAnalyticsManager scheduledAnalyticsManager;
    private final ScheduledNotificationsLocalStorage notificationsLocalStorage;
    private final Context context;

    public ScheduledNotificationUtil(@NonNull TBScheduledNotificationAnalyticsManager analyticsManager,
                                     @NonNull ScheduledNotificationsLocalStorage notificationsLocalStorage, @NonNull Context context) {
        this.scheduledAnalyticsManager = analyticsManager;
        this.notificationsLocalStorage = notificationsLocalStorage;
        this.context = context;
    }

    /**
     * Copies description, branding, name and created as stored, quotes included; a missing key
     * becomes a JSON null. It then adds the computed sponsored flag and the thumbnail url from the
     * inherited getItemThumbnailUrl.
     */
    public static JsonElement createJsonElementFromRecommendationItem(TBRecommendationItem recommendationItem) {
        HashMap<String, String> itemExtrasMap = recommendationItem.getExtraDataMap();
        JsonObject jsonPlacementItem = new JsonObject();

        jsonPlacementItem.addProperty("description", itemExtrasMap.get("description"));
        jsonPlacementItem.addProperty("branding", itemExtrasMap.get("branding"));
        jsonPlacementItem.addProperty("name", itemExtrasMap.get("name"));
        jsonPlacementItem.addProperty("created", itemExtrasMap.get("created"));
        jsonPlacementItem.addProperty("sponsored", isSponsoredItem(recommendationItem));
        jsonPlacementItem.addProperty("thumbnail" ,getItemThumbnailUrl(recommendationItem));

        return jsonPlacementItem;
    }

    /**
     * Returns hotItemsCount distinct indexes from 0 to listSize-1 in random order, capped at
     * listSize. For example, listSize 5 with hotItemsCount 8 gives all five indexes shuffled. The
     * result is a subList view backed by the shuffled list, and a negative count makes subList
     * throw IndexOutOfBoundsException.
     */
    public static List<Integer> generateHotItemIdsList(int listSize, int hotItemsCount) {
        if(hotItemsCount > listSize) {
            hotItemsCount = listSize;
        }
        List<Integer> itemIds = new ArrayList<>(listSize);
        for (int i = 0; i < listSize; i++) {
            itemIds.add(i);
        }
        Collections.shuffle(itemIds);

        return itemIds.subList(0, hotItemsCount);
    }

    /**
     * When the is-dc key exists, the item is sponsored only if that value is false and the origin
     * is sponsored. For example, is-dc "true" with origin sponsored gives false. Without the key,
     * the origin alone decides.
     */
    public static boolean isSponsoredItem(@NonNull TBRecommendationItem tbRecommendationItem) {
        if(tbRecommendationItem.getExtraDataMap().containsKey(TB_ITEM_KEY_DISTRIBUTED_CONTENT)) {
            return isValueEqualsFalse(tbRecommendationItem) && isOriginValueEqualsSponsored(tbRecommendationItem);
        }

        return isOriginValueEqualsSponsored(tbRecommendationItem);
    }

    /**
     * containsKey guards the lookup, and unescape strips quotes, so a quoted "SPONSORED" still
     * matches because case is ignored.
     */
    private static boolean isOriginValueEqualsSponsored(@NonNull TBRecommendationItem tbRecommendationItem) {
        return tbRecommendationItem.getExtraDataMap().containsKey(TB_ITEM_KEY_ORIGIN) &&
                TB_ITEM_ORIGIN_VALUE_SPONSORED.equalsIgnoreCase(unescape(tbRecommendationItem.getExtraDataMap().get(TB_ITEM_KEY_ORIGIN)));
    }

    private static boolean isValueEqualsFalse(@NonNull TBRecommendationItem tbRecommendationItem) {
        return TB_ITEM_BOOLEAN_VALUE_FALSE.equalsIgnoreCase(unescape(tbRecommendationItem.getExtraDataMap().get(TB_ITEM_KEY_DISTRIBUTED_CONTENT)));
    }

    /**
     * Does nothing unless notifications are enabled, categories are stored and the refresh job is
     * not running. Otherwise it dismisses any shown notification, then schedules a new job with
     * the stored categories and the configured trigger interval.
     */
    public static void rescheduleJobIfNeeded(IScheduledNotificationsInternal scheduledNotificationsApi) {
        Log.d(TAG, "rescheduleJobIfNeeded() called");

        Context context = scheduledNotificationsApi.getApplicationContext();
        ScheduledNotificationsLocalStorage notificationsLocalStorage = scheduledNotificationsApi.getScheduledLocalStorage();

        if (!notificationsLocalStorage.isNotificationEnabled()) {
            Log.d(TAG, "rescheduleJobIfNeeded: Scheduled notifications are disabled");
            return;
        }

        List<String> notificationsCategories = notificationsLocalStorage.getNotificationCategories();
        if (notificationsCategories.isEmpty()) {
            Log.w(TAG, "rescheduleJobIfNeeded: failed to restore notification refresh job: empty categories");
            return;
        }

        if (TBNotificationRefreshJob.isJobRunning(context)) {
            Log.i(TAG, "rescheduleJobIfNeeded: job is already scheduled, no actions needed");
            return;
        } else {
            Log.i(TAG, "rescheduleJobIfNeeded: periodic refresh job is not scheduled, scheduling");
        }

        scheduledNotificationsApi.getScheduledNotificationController().dismissNotification();
        ScheduledNotificationsConfig notificationsConfig = scheduledNotificationsApi.getNotificationConfig();
        TBNotificationRefreshJob.scheduleNotificationRefreshJob(scheduledNotificationsApi.getApplicationContext(), notificationsCategories, notificationsConfig.getJobTriggerIntervalMs());
        Log.i(TAG, "rescheduleJobIfNeeded: successfully restored notification refresh job");
    }

    /**
     * Strips quotes and backslashes in the same way as PlacementValidationUtil.unescape, and keeps
     * null as null.
     */
    private static String unescape(String input) {
        if (input == null) {
            return null;
        }
        return input.replace("\"", "").replace("\\", "");
    }

    /**
     * Falls back to the application's own icon when the stored id is not a valid resource in this
     * context.
     */
    public int getNotificationAppIconId() {
        int notificationIconId = notificationsLocalStorage.getNotificationAppIconId();
        if (ResourcesUtil.isResourceValid(context, notificationIconId)) {
            return notificationIconId;
        }
        return context.getApplicationInfo().icon;
    }

    /**
     * Priority order: the stored label, then the layout's label, then the application name from
     * SharedNotificationUtil. Null or empty strings count as absent.
     */
    public String getNotificationAppNameLabel(ScheduledNotificationsConfig.ScheduledNotificationsLayout scheduledNotificationsLayout) {
        String localStorageAppName = notificationsLocalStorage.getNotificationAppNameLabel();
        if (!TextUtils.isEmpty(localStorageAppName)) {
            return localStorageAppName;
        }
        String templateAppName = scheduledNotificationsLayout.getApplicationNameLabel();
        if (!TextUtils.isEmpty(templateAppName)) {
            return templateAppName;
        }
        return SharedNotificationUtil.getCurrentApplicationName(context);
    }

    /**
     * Reads display metrics from the system Resources rather than from the stored context.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Reports only when TaboolaApi is initialized; otherwise it sends a single analytics event
     * naming the caller. Each placement must hold at least one item, since get(0) is called
     * without a check.
     */
    @UiThread
    public void reportPlacementVisibility(@NonNull List<TBPlacement> placements) {
        // report availability and visibility of each placement's first item
        if (TaboolaApi.getInstance().isInitialized()) {
            for (TBPlacement placement : placements) {
                TBRecommendationItem recommendationItem = placement.getItems().get(0);
                recommendationItem.notifyAvailable();
                recommendationItem.notifyVisible();
            }
        } else {
            scheduledAnalyticsManager.sendTaboolaApiNotInitializedEvent("ScheduledNotificationStateReceiver: reportVisibility()");
        }
    }

    /**
     * Invalid resource ids are ignored, so the previously stored id stays in place.
     */
    public void setNotificationAppIconId(int id) {
        if (ResourcesUtil.isResourceValid(context, id)) {
            notificationsLocalStorage.setNotificationAppIconId(id);
        }
    }

    /**
     * Stored as given, without checks. An empty value makes getNotificationAppNameLabel fall
     * through to the layout label or the application name.
     */
    public void setNotificationAppNameLabel(String appName) {
        notificationsLocalStorage.setNotificationAppNameLabel(appName);
    }
}
