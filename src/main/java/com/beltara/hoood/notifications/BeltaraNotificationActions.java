/*
 * Handles what happens after a user acts on a displayed notification. onReceive resolves the
 * intent's action through BeltaraUtils.notification, maps it to an integer type, and dispatches on
 * that type. Clicks and the YES button fire click trackers, open a URL and make a repeat request.
 * When the notification component reports custom action buttons, the raw actions string is
 * forwarded instead of opening a page. Click, button and repeat handling all read the
 * BeltaraNotificationObject parcelled under beltara_object. Multi-message navigation redraws the
 * notification from a Bundle carried in the intent.
 */
package com.beltara.hoood.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import androidx.core.app.NotificationManagerCompat;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

public class BeltaraNotificationActions extends BroadcastReceiver {

    public static final String TAG = BeltaraNotificationActions.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = BeltaraUtils.notification(context, intent);

            if (action == null) {
                BeltaraLogUtils.w(TAG, "Intent action not defined");
                return;
            }

            int type = 0;
            // An id of 0 means none was supplied, and closeNotification then cancels nothing.
            int notificationId = intent.getIntExtra(".BELTARA_NOTIFICATION_ID", 0);
            // This runs for every non-null action before dispatch. Any action, including one later
            // mapped to -1, lowers the badge by one from the stored count.
            BeltaraUtils.setBadgeCount(context, BeltaraPrefManager.getNotificationCount() - 1);

            BeltaraLogUtils.d(TAG, String.format("Received intent with action %s", action));

            // Action strings become type codes 0 to 5. Anything else becomes -1, which matches no
            // case in the next switch, so after the badge update nothing more happens.
            switch (action) {
                case ".BELTARA_NOTIFICATION_ACTION_CLICK":
                    type = 0;
                    break;
                case ".BELTARA_NOTIFICATION_ACTION_DELETE":
                    type = 1;
                    break;
                case ".BELTARA_NOTIFICATION_BUTTON_ACTION_CUSTOM":
                    type = 2;
                    break;
                case ".BELTARA_NOTIFICATION_BUTTON_ACTION_NO":
                    type = 3;
                    break;
                case ".BELTARA_NOTIFICATION_BUTTON_ACTION_YES":
                    type = 4;
                    break;
                case ".BELTARA_NOTIFICATION_ACTION_MULTI_MESSAGE":
                    type = 5;
                    break;
                default:
                    type = -1;
                    break;
            }

            switch (type) {
                // notification clicked
                case 0:
                    // Trackers fire first. If opening the browser throws, the outer catch swallows
                    // it and sendNotificationClicked below is skipped.
                    getClickTracker(intent);
                    // In custom-button mode a plain click neither opens a page nor makes a repeat
                    // request, but the click event is still sent.
                    if (!BeltaraHoood.notification().isCustomActionButtons()) {
                        openBrowser(context, intent);
                        repeatOnClick(intent);
                    }
                    BeltaraUtils.sendNotificationClicked(context, (BeltaraNotificationObject) intent.getParcelableExtra("beltara_object"));
                    break;

                // notification deleted
                case 1:
                    BeltaraUtils.sendNotificationDismissed(context);
                    break;

                // YES button only
                case 4:
                    // Button presses cancel the posted notification here, using the id extra. The
                    // plain click case does not call closeNotification.
                    closeNotification(context, notificationId);
                    getClickTracker(intent);
                    if (!BeltaraHoood.notification().isCustomActionButtons()) {
                        String url = intent.getStringExtra("url");
                        // An explicit url extra takes precedence over the object's URL. For
                        // example, an empty or invalid extra falls back to openBrowser(context,
                        // intent), which uses getUrl() from the parcelled object.
                        if (url != null && (url.length() > 0) && URLUtil.isValidUrl(url)) {
                            openBrowser(context, url);
                        } else {
                            openBrowser(context, intent);
                        }
                        repeatOnClick(intent);
                        BeltaraUtils.sendNotificationClicked(context, (BeltaraNotificationObject) intent.getParcelableExtra("beltara_object"));
                    } else {
                        // In custom-button mode the click trackers above have already fired. After
                        // that, only the actions string is forwarded, and no click event is sent.
                        BeltaraUtils.sendBeltaraActionButtons(context, intent.getStringExtra("actions"));
                    }
                    break;

                // custom or NO button
                case 2:
                // NO and custom buttons fire no click trackers and make no repeat request. Outside
                // custom-button mode they open only a valid url extra, never the object's URL, and
                // then report a dismissal.
                case 3:
                    closeNotification(context, notificationId);
                    if (!BeltaraHoood.notification().isCustomActionButtons()) {
                        String url = intent.getStringExtra("url");
                        if (url != null && (url.length() > 0) && URLUtil.isValidUrl(url)) {
                            openBrowser(context, url);
                        }
                        BeltaraUtils.sendNotificationDismissed(context);
                    } else {
                        BeltaraUtils.sendBeltaraActionButtons(context, intent.getStringExtra("actions"));
                    }
                    break;

                // multi message navigation
                case 5:
                    // These two early returns exit after the badge has already been decremented.
                    if (intent.getExtras() == null) {
                        BeltaraLogUtils.e(TAG, "Received intent doesn't have extras!");
                        return;
                    }

                    Bundle bundle = intent.getExtras().getBundle("beltara_m_m_extras");
                    if (bundle == null) {
                        BeltaraLogUtils.e(TAG, "Received intent doesn't have set [beltara_m_m_extras] value");
                        return;
                    }
                    // Bundle.getInt yields 0 when the index key is absent, so rendering then
                    // starts at the first message.
                    int messageIterator = bundle.getInt("beltara_m_m_index");
                    BeltaraNotificationRenderer notificationRenderer = new BeltaraNotificationRenderer(context);
                    notificationRenderer.renderMultiMessageNotification(bundle, messageIterator);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeNotification(Context context, int notificationId) {
        BeltaraLogUtils.d(TAG, "closeNotification() called with: context = [" + context + "], notificationId = [" + notificationId + "]");
        // Zero stands for a missing id, so no cancel call is made.
        if (notificationId != 0) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.cancel(notificationId);
        }
    }

    private void getClickTracker(Intent intent) {
        BeltaraNotificationObject notificationObject = intent.getParcelableExtra("beltara_object");
        // Each entry in the click tracker list is logged. Only non-empty entries that pass
        // URLUtil.isValidUrl are requested, so invalid ones are skipped one by one. A missing
        // object or null list only logs an error.
        if (notificationObject != null && notificationObject.getClickTrackerArray() != null) {
            for (int i = 0; i < notificationObject.getClickTrackerArray().size(); i++) {
                String tracker = notificationObject.getClickTrackerArray().get(i);

                BeltaraLogUtils.i(TAG, "Click tracker: " + tracker);
                if (tracker != null && tracker.length() > 0 && URLUtil.isValidUrl(tracker)) {
                    BeltaraRequest.getTracker(tracker);
                }
            }
        } else {
            BeltaraLogUtils.e(TAG, "getTrackerObj notificationObject is NULL!");
        }
    }

    private void openBrowser(Context context, Intent intent) {
        BeltaraNotificationObject notificationObject = intent.getParcelableExtra("beltara_object");
        if (notificationObject == null) {
            BeltaraLogUtils.e(TAG, "openBrowser notificationObject is NULL!");
            return;
        }
        String browserUrl = notificationObject.getUrl();

        BeltaraLogUtils.d(TAG, "browserUrl: " + browserUrl);

        // Only a non-empty URL that passes URLUtil.isValidUrl is opened; otherwise the call does
        // nothing.
        if (browserUrl != null && (browserUrl.length() > 0) && URLUtil.isValidUrl(browserUrl)) {
            openBrowser(context, browserUrl);
        }
    }

    private void openBrowser(Context context, String browserUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(browserUrl));
        // NEW_TASK is required because the activity is started from a receiver's context rather
        // than from an activity.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    private void repeatOnClick(Intent intent) {
        BeltaraNotificationObject notificationObject = intent.getParcelableExtra("beltara_object");
        if (notificationObject == null) {
            BeltaraLogUtils.e(TAG, "repeatOnClick notificationObject is NULL!");
            return;
        }
        String repeatUrl = notificationObject.getRepeatOnClick();

        // An empty repeat URL ends the method without any request.
        if (repeatUrl.equals("")) {
            BeltaraLogUtils.e(TAG, "repeatOnClick repeat is empty!");
            return;
        }

        // Each qualifying click requests notification content again from the repeat URL through
        // BeltaraRequest.
        BeltaraRequest.getNotification(repeatUrl, true);
    }

}
