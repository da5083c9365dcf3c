/*
 * Handles taps on home-screen widget items. handleWidgetItemClick accepts only intents with the
 * widget action and extras, and logs every extra in debug mode. It then passes the bundle to a
 * widget manager that BridgeInternalCore supplies through an asynchronous callback. If no manager
 * arrives, the click is logged and dropped.
 */
package com.cyratra.android.plus.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.core.AbsWidgetManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.WidgetManagerCallback;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBLWidgetManager {

    private static final String TAG = TBLWidgetManager.class.getSimpleName();

    public static final String WIDGET_ITEM_CLICK_ACTION = "com.cyratra.android.plus.home.screen.widget.ITEM_CLICK_ACTION";

    /**
     * The bundle and context are captured until the callback fires, and a null manager or a
     * retrieval error only produces a log line.
     */
    private static void handleClick(@NonNull final Bundle bundle, @NonNull final Context activityContext) {
        BridgeInternalCore.getWidgetManagerAsync(new WidgetManagerCallback() {
            @Override
            public void onManagerRetrieved(@Nullable AbsWidgetManager manager) {
                if (manager != null) {
                    manager.handleClick(bundle, activityContext);
                } else {
                    Logger.e(TAG, "handle click: failed to handle item click getWidgetManagerAsync failed ");
                }
            }

            @Override
            public void onManagerFailed(Throwable e) {
                Logger.e(TAG, "handle click: failed to handle item click getWidgetManagerAsync failed " + e.getMessage());
            }
        });
    }

    public static void handleWidgetItemClick(@NonNull final Intent intent, @NonNull final Context activityContext) {

        // getExtras is called before any check, so the intent must be non-null here.
        final Bundle bundle = intent.getExtras();

        // Intents with another action or without extras are ignored without logging.
        if (intent.getAction() == null || !WIDGET_ITEM_CLICK_ACTION.equals(intent.getAction()) || bundle == null) {
            return;
        }

        Log.d(TAG, "handleClick() called with: intent = [" + intent + "], activityContext = [" + activityContext + "]");

        if (ISdkPlusCore.isDebug()) {
            for (String key : bundle.keySet()) {
                Logger.i(TAG, (key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL")));
            }
        }

        // There is no type key to dispatch on: every bundle that passes the filter goes to the
        // widget manager.
        handleClick(bundle, activityContext);
    }
}
