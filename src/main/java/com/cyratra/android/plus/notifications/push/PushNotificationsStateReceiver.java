/*
 * Handles broadcasts fired from a breaking push notification when it is dismissed or tapped.
 * onReceive fetches the push manager asynchronously, and once it arrives handleRequest routes on
 * the integer request code carried in the intent. A dismissal is only reported to analytics. A tap
 * first passes a time-based debounce and a network check, then collapses the status bar, launches
 * an in-app activity with the notification content, reports the tap and dismisses the
 * notification. The time of the last accepted tap is kept in static state shared by every receiver
 * instance.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PushNotificationsStateReceiver extends BroadcastReceiver {
    private static final String TAG = PushNotificationsStateReceiver.class.getSimpleName();
    /**
     * Static so the debounce carries across receiver instances. It is written only after a tap is
     * fully handled, so a tap rejected for lack of network does not start the 3-second window.
     */
    private static long lastNotificationClickTime = 0;
    private static final long NOTIFICATION_CLICK_DELAY = 3 * 1000;  // 3 sec
    private static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    private static final String EXTRA_KEY_PUSH_CONTENT = "com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT";

    public PushNotificationsStateReceiver() {

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Without extras there is no request code or content to act on, so the broadcast is
        // dropped before any manager lookup.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // All handling runs inside the callback, so nothing happens until the manager is
        // retrieved; if retrieval fails, the broadcast is only logged.
        PushBridgeInternal.getPushNotificationManagerAsync(new IPushNotificationsInternal.PushManagerInternalCallback() {
            @Override
            public void onManagerRetrieved(IPushNotificationsInternal pushNotificationsInternal) {
                handleRequest(context, intent, pushNotificationsInternal, pushNotificationsInternal.getAnalyticsManagerInternal());
            }

            @Override
            public void onManagerRetrieveFailed(Throwable reason) {
                Logger.e(TAG, "onReceive: failed to handle request : getPushNotificationManagerAsync failed : " + reason.getMessage());
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void handleRequest(Context context, Intent intent, IPushNotificationsInternal pushNotificationsInternal, TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager) {
        // A missing request code reads as -1, which falls to the default branch and is logged as
        // illegal.
        int requestCode = intent.getIntExtra(INTENT_KEY_REQUEST_CODE, -1);

        switch (requestCode){
            case 4100: // notification dismissed
                // The content is null when the extra is absent, and it is passed to analytics as
                // it is.
                BreakingNotificationContent contentBreaking = intent.getParcelableExtra(EXTRA_KEY_PUSH_CONTENT);
                pushNotificationsAnalyticsManager.sendPushBreakingDismissedEvent(contentBreaking);
                break;
            case 5300: // push item clicked
                handlePushBreakingItemClick(context, intent, pushNotificationsInternal, pushNotificationsAnalyticsManager);
                break;
            default:
                Log.e(TAG, "onReceive: Illegal request code: " + requestCode);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void handlePushBreakingItemClick(Context context, Intent intent, IPushNotificationsInternal pushNotificationsInternal, TBPushNotificationsAnalyticsManager pushNotificationsAnalyticsManager) {
        Log.v(TAG, "onReceive: push item clicked");

        // Debounce example: with a last accepted tap at 10000 ms, a tap at 12000 is ignored
        // because 12000 < 13000, while a tap at 13000 passes because the test is strictly
        // less-than.
        if (System.currentTimeMillis() < (lastNotificationClickTime + NOTIFICATION_CLICK_DELAY)) {
            return;
        }

        if (!ConditionCheckUtil.isNetworkAvailable(context)) {
            // The tap is not recorded and the notification is not dismissed, so the user can tap
            // again at once when the connection returns.
            Toast.makeText(context, pushNotificationsInternal.getLocalizationStrings().getNoNetworkConnection(), Toast.LENGTH_LONG).show();
            return;
        }
        collapseStatusBar(context);

        BreakingNotificationContent contentBreaking = intent.getParcelableExtra(EXTRA_KEY_PUSH_CONTENT);
        Intent plusIntent = new Intent("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT");
        // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target and clears activities above it,
        // instead of stacking a new copy.
        plusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        plusIntent.putExtra("notification_type", "breaking");
        plusIntent.putExtra(EXTRA_KEY_PUSH_CONTENT, contentBreaking);
        // Limiting the package means the implicit action resolves only to activities inside this
        // app.
        plusIntent.setPackage(context.getPackageName());

        try {
            context.startActivity(plusIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        pushNotificationsAnalyticsManager.sendTapPushBreakingEvent(contentBreaking);
        pushNotificationsInternal.dismissNotification();
        lastNotificationClickTime = System.currentTimeMillis();
    }

    private void collapseStatusBar(Context context) {
        Log.d(TAG, "collapseStatusBar: ");
        // Sends the system broadcast that asks the notification shade and other system dialogs to
        // close, so the launched activity is not hidden behind the shade.
        Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialogsIntent);
    }
}
