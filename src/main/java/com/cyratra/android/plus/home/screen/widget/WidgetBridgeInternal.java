/*
 * Asks the core asynchronously for its widget manager and passes it to the internal callback as an
 * IWidgetManager, or passes the failure along unchanged.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.AbsWidgetManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.WidgetManagerCallback;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WidgetBridgeInternal {
    public static void getWidgetManagerAsync(@NonNull final IWidgetManager.WidgetManagerInternalCallback callback) {
        BridgeInternalCore.getWidgetManagerAsync(new WidgetManagerCallback() {
            @Override
            public void onManagerFailed(Throwable throwable) {
                callback.onManagerRetrieveFailed(throwable);
            }

            @Override
            public void onManagerRetrieved(AbsWidgetManager absWidgetManager) {
                // If the manager is null or not yet initialized, neither callback method is
                // called, so the caller receives no result at all in that case.
                if (absWidgetManager != null && absWidgetManager.isInitialized()) {
                    // The cast throws ClassCastException if the core's manager is not an
                    // IWidgetManager.
                    callback.onManagerRetrieved((IWidgetManager) absWidgetManager);
                }
            }
        });
    }
}
