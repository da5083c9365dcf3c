/*
 * Routes notification click intents to the matching SDK manager. handleClick filters by action and
 * extras, dumps the extras in debug mode, then reads notification_type. It dispatches "breaking"
 * to the push manager and "Scheduled" to the scheduled manager. Each manager is fetched
 * asynchronously through BridgeInternalCore, and the same bundle and context are passed to it when
 * the callback fires. Failures are only logged, so handling can finish after handleClick has
 * returned and the caller never learns the outcome.
 */
package com.cyratra.android.plus.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.core.AbsScheduledManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.PushManagerCallback;
import com.cyratra.android.plus.core.ScheduledManagerCallback;
import com.cyratra.android.utils.Logger;

@SuppressWarnings("WeakerAccess")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBLNotificationManager {

    private final static String TAG = TBLNotificationManager.class.getSimpleName();

    public final static String NOTIFICATION_CLICK_INTENT_ACTION = "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT";
    public final static String NOTIFICATION_TYPE = "notification_type";

    public static void handleClick(@NonNull final Intent intent, @NonNull final Context activityContext) {

        // Guards callers that ignore the @NonNull contract: a null intent makes the method a no-op
        // instead of throwing.
        if (intent == null) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        // Only intents with exactly this action and a non-null extras bundle are handled, so this
        // can be called on any intent an activity receives and the rest are ignored silently.
        if (intent.getAction() == null || !intent.getAction().equals(NOTIFICATION_CLICK_INTENT_ACTION) || bundle == null) {
            return;
        }

        Log.d(TAG, "handleClick() called with: intent = [" + intent + "], activityContext = [" + activityContext + "]");

        // Debug-only dump of every extra, printing "NULL" for keys whose value is null.
        if (ISdkPlusCore.isDebug()) {
            for (String key : bundle.keySet()) {
                Logger.i(TAG, (key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL")));
            }
        }

        String notificationsType = bundle.getString(NOTIFICATION_TYPE);
        if (TextUtils.isEmpty(notificationsType)) {
            return;
        }

        // Matching is case-sensitive and the two labels differ in case: "breaking" is lowercase
        // and "Scheduled" is capitalised, so a value of "scheduled" falls to the default branch
        // and is only logged.
        switch (notificationsType) {
            case "breaking":
                handlePushItem(bundle, activityContext);
                break;
            case "Scheduled":
                handleScheduledItem(bundle, activityContext);
                break;
            default:
                Log.d(TAG, "handleClick: notificationsType not found");

        }
    }

    private static void handlePushItem(@NonNull final Bundle bundle, final Context activityContext) {
        // The callback may run after handleClick returns, so bundle and activityContext are
        // captured by the anonymous class and held until then.
        BridgeInternalCore.getPushNotificationManagerAsync(new PushManagerCallback() {

            @Override
            public void onManagerRetrieved(@Nullable AbsPushManager manager) {
                // A null manager counts as a failure: the click is dropped and only an error is
                // logged.
                if (manager != null) {
                    manager.handleClick(bundle, activityContext);
                } else {
                    Logger.e(TAG, "handleClick: failed to handle request : getPushNotificationManagerAsync failed");
                }
            }

            @Override
            public void onManagerRetrieveFailed(Throwable e) {
                Logger.e(TAG, "handleClick: failed to handle request : getPushNotificationManagerAsync failed : " + e.getMessage());
            }

        });
    }

    private static void handleScheduledItem(@NonNull final Bundle bundle, final Context activityContext) {
        // Mirrors handlePushItem for scheduled notifications, with the same null and failure
        // handling.
        BridgeInternalCore.getScheduledNotificationManagerAsync(new ScheduledManagerCallback() {
            @Override
            public void onManagerRetrieved(@Nullable AbsScheduledManager manager) {
                if (manager != null) {
                    manager.handleClick(bundle, activityContext);
                } else {
                    Logger.e(TAG, "handleClick: failed to handle request : getScheduledNotificationManagerAsync failed");
                }
            }

            @Override
            public void onManagerRetrieveFailed(Throwable e) {
                Logger.e(TAG, "handleClick: failed to handle request : getScheduledNotificationManagerAsync failed : " + e.getMessage());
            }

        });
    }
}
