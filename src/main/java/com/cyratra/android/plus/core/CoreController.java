/*
 * Implements the core controller contract by delegating job rescheduling to
 * RemoteConfigRefreshJob, with the context and the last config update time in milliseconds.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CoreController implements ICoreController {

    @Override
    public void rescheduleJobIfNeeded(Context context, long lastConfigUpdateTimestampMs) {
        RemoteConfigRefreshJob.rescheduleJobIfNeeded(context, lastConfigUpdateTimestampMs);
    }
}
