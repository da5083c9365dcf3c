/*
 * Handles broadcasts fired from the scheduled content notification: button taps, item taps,
 * dismissal, the auto-advance trigger and image-load failures. onReceive first fetches the
 * notifications manager asynchronously and copies its controller, analytics manager, storage,
 * engagement helper and util into fields. It then passes the intent to handleIntent, which
 * dispatches on an integer request-code extra to one handler per action. Handlers read placement
 * lists, layout names and flags from extras, report placement visibility, record engagement, send
 * analytics and tell the controller to re-render, remove or dismiss. Two static timestamps
 * debounce repeated taps across every instance of the receiver in the process.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.common.UrlOpenUtil;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduledNotificationStateReceiver extends BroadcastReceiver {

    private static final String TAG = ScheduledNotificationStateReceiver.class.getSimpleName();
    private static final String NOTIFICATION_TYPE_READ_MORE = "Read more notification type";
    /**
     * The click event always reports index 0; the tapped placement itself is passed separately as
     * its own extra.
     */
    private static final int NOTIFICATION_ITEM_INDEX = 0;
    /**
     * Minimum gap after a handled item click. A tap handled at t=10000 ms stores about 10000, so a
     * second tap at 12500 ms is dropped and one at 13000 ms is handled. Item clicks set this
     * timestamp; attribution clicks only read it.
     */
    private static final long NOTIFICATION_CLICK_DELAY_MS = 3000;
    /**
     * Minimum gap between handled next/prev taps. For example, a next handled at 20000 ms blocks
     * both next and prev until 20500 ms.
     */
    private static final long NOTIFICATION_CONTENT_SCROLL_ACTION_CLICK_DELAY_MS = 500;

    /**
     * Null until onManagerRetrieved fills all six of them together from the manager. The handlers
     * use them directly, which is why onReceive goes through the manager lookup whenever
     * notificationManager is null.
     */
    private TBScheduledNotificationAnalyticsManager analyticsManager;
    private ScheduledNotificationController notificationController;
    private IScheduledNotificationsInternal notificationManager;
    private ScheduledNotificationsLocalStorage localStorage;
    private EngagementGroupsHelper engagementGroupsHelper;
    private ScheduledNotificationUtil scheduledNotificationUtil;

    /**
     * Static, so the debounce windows hold across every instance of this receiver and not only the
     * one that handled the previous broadcast. lastContentScrollActionClickTimestamp is written by
     * next and prev and read by auto-next, so a manual scroll also postpones the automatic
     * advance.
     */
    private static long lastNotificationClickTimestamp = 0;
    private static long lastContentScrollActionClickTimestamp = 0;

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every handler reads its data from extras, so an intent without any extras is ignored
        // before any manager lookup.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // initialization logic
        if (notificationManager == null) {
            Log.d(TAG, "onReceive: notificationManager not initialized. Subscribing for init.");
            // The lookup finishes through a callback. The captured context and intent are handled
            // inside it only after the fields have been set.
            ScheduledBridgeInternal.getScheduledNotificationManagerAsync(new IScheduledNotificationsInternal.ScheduledManagerInternalCallback() {
                @Override
                public void onManagerRetrieveFailed(Throwable t) {
                    Log.e(TAG, "onReceive: failed to handle request: onManagerRetrieveFailed: ", t);
                }

                @Override
                public void onManagerRetrieved(IScheduledNotificationsInternal notificationsManager) {
                    Log.d(TAG, "onManagerRetrieved: notificationManager init successful");
                    notificationManager = notificationsManager;
                    notificationController = notificationManager.getScheduledNotificationController();
                    analyticsManager = notificationManager.getScheduledAnalyticsManager();
                    localStorage = notificationManager.getScheduledLocalStorage();
                    engagementGroupsHelper = notificationManager.getEngagementGroupsHelper();
                    scheduledNotificationUtil = notificationManager.getScheduledNotificationUtil();
                    // If the API singleton reports it is not initialized, the action is dropped
                    // and only an analytics event records it.
                    if (TaboolaApi.getInstance().isInitialized()) {
                        handleIntent(context, intent);
                    } else {
                        analyticsManager.sendTaboolaApiNotInitializedEvent("ScheduledNotificationStateReceiver: onReceive(): onManagerRetrieved()");
                    }
                }
            });
        } else {
            Logger.d(TAG, "onReceive: notificationManager is already initialized. Handling intent.");
            // An earlier callback on this instance already filled the fields, so the intent is
            // handled at once.
            handleIntent(context, intent);
        }

    }

    private void handleIntent(Context context, Intent intent) {
        // A missing request code yields -1, which falls into the default branch and is only
        // logged. Paired codes such as 2100 and 2200 share one handler.
        int requestCode = intent.getIntExtra("intent_key_request_code", -1);
        switch (requestCode) {
            case 2100:
            case 2200:
                onActionPrevClicked(intent);
                break;

            case 3100:
            case 3200:
                onActionNextClicked(intent);
                break;

            case 3500:
                onAutoNextTriggered();
                break;

            case 3600:
                onImageLoadFailed(intent);
                break;

            case 4000:
                onUserDismissedNotification(intent);
                break;

            // 5000 opens the item without the lock-screen check. The 5100–5205 group passes true,
            // so on a locked device it goes through the unlock activity first.
            case 5000:
                handleItemClick(context, intent, false);
                break;

            case 5100:
            case 5101:
            case 5102:
            case 5200:
            case 5201:
            case 5202:
            case 5203:
            case 5204:
            case 5205:
                handleItemClick(context, intent, true);
                break;

            case 6100:
            case 6200:
                onAttributionClick(context, intent);
                break;

            default:
                Log.e(TAG, "onReceive: Illegal request code: " + requestCode);
                break;
        }

    }

    private void handleItemClick(Context context, Intent intent, boolean shouldCheckKeyguardLocked) {
        Log.v(TAG, "onReceive: item clicked");

        // Returns silently while still inside the 3000 ms window of the last handled item click.
        if (System.currentTimeMillis() < lastNotificationClickTimestamp + NOTIFICATION_CLICK_DELAY_MS) {
            return;
        }

        // An offline tap shows the localized no-network toast and returns before the timestamp is
        // updated, so the user can retry at once.
        if (!ConditionCheckUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, notificationManager.getLocalizationStrings().getNoNetworkConnection(), Toast.LENGTH_LONG).show();
            return;
        }

        // A tap counts as engagement for the engagement groups helper, whereas dismissal reports
        // an unengaged action.
        engagementGroupsHelper.handleUserEngagedAction();

        ArrayList<TBPlacement> placementsList = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
        scheduledNotificationUtil.reportPlacementVisibility(placementsList);
        // The click is delivered as an implicit activity intent. setPackage restricts it to this
        // app, and NEW_TASK is required because a receiver's context has no activity task to start
        // into.
        Intent notificationIntent = new Intent("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TBPlacement placement = intent.getParcelableExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT");
        notificationIntent.putExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_PLACEMENT", placement);
        notificationIntent.putExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_ITEM_INDEX", NOTIFICATION_ITEM_INDEX);
        notificationIntent.putExtra("notification_type", "Scheduled");
        notificationIntent.setPackage(context.getPackageName());
        boolean isHotItem = intent.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM", false);

        // launch unlock activity if needed
        try {
            // The shade is closed before the launch so the opened screen is not left hidden behind
            // it.
            collapseStatusBar(context);
            // make sure this is the last call in this scope
            if (shouldCheckKeyguardLocked && TBDeviceInfoUtil.isDeviceLocked(context)) {
                TaboolaUnlockActivity.launch(context, notificationIntent);
            } else {
                context.startActivity(notificationIntent);
            }
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
        }

        String stringCollapseLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
        String stringExpandedLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
        boolean isReadMore = intent.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_READ_MORE", false);
        String randomCounterString = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_READ_MORE_RANDOM_COUNTER");
        Log.d(TAG, "isReadMore: " + isReadMore);
        // Sent after the launch attempt, whether or not that attempt succeeded.
        analyticsManager.sendTapNotificationEvent(placement, false, stringCollapseLayout, stringExpandedLayout, isHotItem, randomCounterString);
        // A regular item is removed from the controller by its placement; a read-more notification
        // is dismissed as a whole.
        if (!isReadMore) {
            notificationController.removePlacement(placement);
        } else {
            notificationManager.getScheduledNotificationController().dismissNotification();
        }

        // Stamped only at the end of the full click path, so both early returns leave the previous
        // window in place.
        lastNotificationClickTimestamp = System.currentTimeMillis();
    }

    private void onActionNextClicked(Intent intent) {
        Log.v(TAG, "onReceive: ACTION_NEXT");
        if (System.currentTimeMillis() < lastContentScrollActionClickTimestamp + NOTIFICATION_CONTENT_SCROLL_ACTION_CLICK_DELAY_MS) {
            return;
        }

        engagementGroupsHelper.handleUserEngagedAction();

        // Visibility of the placements shown when the button was pressed is reported before the
        // page changes.
        ArrayList<TBPlacement> placementsList = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
        scheduledNotificationUtil.reportPlacementVisibility(placementsList);
        boolean isHotItem = intent.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM", false);
        String stringCollapseLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
        String stringExpandedLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
        analyticsManager.sendNextItemEvent(placementsList, stringCollapseLayout, stringExpandedLayout, isHotItem);
        // Passes true here, while onAutoNextTriggered makes the same call with false.
        notificationController.renderNextPage(true);

        lastContentScrollActionClickTimestamp = System.currentTimeMillis();
    }

    /**
     * Mirrors onActionNextClicked with the previous-page render and analytics event and shares the
     * same 500 ms window. A next followed by a prev within 500 ms therefore drops the prev.
     */
    private void onActionPrevClicked(Intent intent) {
        Log.v(TAG, "onReceive: ACTION_PREV");

        if (System.currentTimeMillis() < lastContentScrollActionClickTimestamp + NOTIFICATION_CONTENT_SCROLL_ACTION_CLICK_DELAY_MS) {
            return;
        }

        engagementGroupsHelper.handleUserEngagedAction();

        ArrayList<TBPlacement> placementsList = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
        scheduledNotificationUtil.reportPlacementVisibility(placementsList);
        boolean isHotItem = intent.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM", false);
        String stringCollapseLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
        String stringExpandedLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
        analyticsManager.sendPrevItemEvent(placementsList, stringCollapseLayout, stringExpandedLayout, isHotItem);
        notificationController.renderPrevPage();

        lastContentScrollActionClickTimestamp = System.currentTimeMillis();
    }

    private void onAttributionClick(Context context, Intent intent) {
        Log.v(TAG, "onReceive: on attribution click");

        // Unlike item clicks, the network check runs before the debounce check. This handler never
        // updates lastNotificationClickTimestamp, so repeated attribution taps do not throttle
        // each other.
        if (!ConditionCheckUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, notificationManager.getLocalizationStrings().getNoNetworkConnection(), Toast.LENGTH_LONG).show();
            return;
        }

        if (System.currentTimeMillis() < lastNotificationClickTimestamp + NOTIFICATION_CLICK_DELAY_MS) {
            return;
        }

        engagementGroupsHelper.handleUserEngagedAction();

        ArrayList<TBPlacement> placementsList = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
        scheduledNotificationUtil.reportPlacementVisibility(placementsList);
        collapseStatusBar(context);
        // On a locked device the unlock activity performs the attribution launch; otherwise
        // UrlOpenUtil handles it directly.
        if (TBDeviceInfoUtil.isDeviceLocked(context)) {
            // make sure this is the last call in this scope
            Log.d(TAG, "handleIntent: attribution click");
            TaboolaUnlockActivity.attributionLaunch(context);
        } else {
            UrlOpenUtil.handleAttributionClick(context);
        }
    }

    private void onAutoNextTriggered() {
        Log.v(TAG, "onReceive: auto_switch");
        // The interval comes from the current engagement group's notifications config. With 8000
        // ms, a manual next at t=100000 makes an auto trigger at 105000 return and one at 108000
        // advance.
        long autoNextIntervalMs = engagementGroupsHelper.getCurrentEngagementGroup().getNotificationsConfig().getAutoNextIntervalMs();
        if (System.currentTimeMillis() < lastContentScrollActionClickTimestamp + autoNextIntervalMs) {
            return;
        }

        // Auto-advance does not stamp the scroll timestamp, so auto triggers are held back only by
        // manual taps, never by each other.
        notificationController.renderNextPage(false);
        analyticsManager.sendAutoNextEvent();
    }

    private void onImageLoadFailed(Intent intent) {
        Log.w(TAG, "onReceive: ImageLoadFailed: removing current item");
        String imageUri = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI");
        boolean isReadMore = intent.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_READ_MORE", false);
        Throwable loadFailedException = (Throwable) intent.getSerializableExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXCEPTION");
        // no placement is removed for read more notifications
        if (!TextUtils.isEmpty(imageUri) && !imageUri.equals("null") && !isReadMore) {
            notificationController.removePlacement(imageUri);
        }
        // The failure event is sent in every case. The type label is set only for read-more
        // notifications and is null otherwise.
        String notificationType = isReadMore ? NOTIFICATION_TYPE_READ_MORE : null;
        analyticsManager.sendFailedToLoadImage(imageUri,
                loadFailedException,
                notificationType);
    }

    private void onUserDismissedNotification(Intent intent) {
        // Dismissal counts as unengaged, the opposite of the tap and scroll handlers.
        engagementGroupsHelper.handleUserUnengagedAction();
        Log.v(TAG, "onReceive: notification dismissed by a user");
        ArrayList<TBPlacement> placementsList = intent.getParcelableArrayListExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST");
        scheduledNotificationUtil.reportPlacementVisibility(placementsList);
        boolean isHotItem = intent.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM", false);
        String randomCounterString = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_READ_MORE_RANDOM_COUNTER");
        String stringCollapseLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ");
        String stringExpandedLayout = intent.getStringExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ");
        // The controller handles the dismissal's follow-up, receiving the same layout, hot-item
        // and counter extras that the tap analytics use.
        notificationController.onUserDismissedNotification(placementsList, stringCollapseLayout, stringExpandedLayout, isHotItem, randomCounterString);
    }

    private void collapseStatusBar(Context context) {
        Log.d(TAG, "collapseStatusBar() called");
        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to close open system windows such as the
        // notification shade.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

}
