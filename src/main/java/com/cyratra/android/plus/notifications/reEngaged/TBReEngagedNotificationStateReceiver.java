/*
 * Handles the broadcasts sent when the re-engagement notification is tapped or dismissed. If no
 * manager is cached on this instance, onReceive fetches one asynchronously, stores it with its
 * analytics manager, then calls handleIntent; otherwise it calls handleIntent at once.
 * handleIntent switches on the request-code extra. Click and dismiss both report the last app
 * interaction timestamp and send their own analytics event, and a click also opens the host app.
 * Other codes are logged and ignored.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBReEngagedNotificationStateReceiver extends BroadcastReceiver {

    private static final String TAG = TBReEngagedNotificationStateReceiver.class.getSimpleName();
    /**
     * Extra keys written by TBReEngagedNotificationRenderer.getActionPendingIntent.
     */
    public static final String INTENT_REQUEST_CODE = "intent_request_code";
    public static final String NOTIFICATION_LAYOUT = "notification_layout";
    private IReEngagedNotificationManager engagedNotificationManger;
    private TBReEngagedNotificationAnalyticsManager analyticsManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // With no cached manager, handling waits for the async callback. If retrieval fails, the
        // broadcast is only logged and nothing else happens.
        if (engagedNotificationManger == null) {
            TBReEngagedNotificationBridgeInternal.getEngagedNotificationManagerAsync(new IReEngagedNotificationManager.ReEngagedNotificationsCallback() {
                @Override
                public void onManagerRetrieveFailed(final Throwable e) {
                    Logger.e(TAG, "onReceive: failed to handle request onManagerRetrieveFailed " + e.getMessage());
                }

                @Override
                public void onManagerRetrieved(final @NonNull IReEngagedNotificationManager manager) {
                    // Both fields must be set before handleIntent runs, because it calls methods
                    // on both.
                    engagedNotificationManger = manager;
                    analyticsManager = manager.getAnalyticsManager();
                    handleIntent(intent, context);
                }
            });
        } else {
            handleIntent(intent, context);
        }
    }

    private void handleIntent(Intent intent, Context context) {
        // A missing extra yields -1, which matches neither request code, so it reaches the default
        // branch.
        int requestCode = intent.getIntExtra(INTENT_REQUEST_CODE, -1);
        switch (requestCode) {
            case TBReEngagedNotificationRenderer.REQUEST_CODE_CLICK:
                engagedNotificationManger.reportLastAppInteractionTimestamp();
                analyticsManager.sendReEngagementNotificationClickEvent();
                String packageName = context.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        Intent openAppIntent = packageManager.getLaunchIntentForPackage(packageName);
                        if (openAppIntent != null) {
                            // NEW_TASK is required to start an activity from a receiver's
                            // non-activity context. CLEAR_TOP with SINGLE_TOP brings an existing
                            // instance of the launch activity forward rather than stacking another
                            // copy.
                            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(openAppIntent);
                        } else {
                            Log.e(TAG, "handleIntent: cannot open the hosting app, launch intent is null");
                        }
                    } else {
                        Log.e(TAG, "handleIntent: cannot open the hosting app, package manager is null");
                    }
                } else {
                    Log.e(TAG, "handleIntent: cannot open the hosting app, package name is empty");
                }
                break;
            case TBReEngagedNotificationRenderer.REQUEST_CODE_DISMISS:
                // A dismiss counts as interaction too, so it also updates the timestamp.
                engagedNotificationManger.reportLastAppInteractionTimestamp();
                analyticsManager.sendReEngagementNotificationDismissedEvent();
                break;
            default:
                Log.e(TAG, "onReceive: illegal request code: " + requestCode);
                break;
        }
    }
}
