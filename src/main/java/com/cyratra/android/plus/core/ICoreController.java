package com.cyratra.android.plus.core;

import android.content.Context;

/**
 * Interface for the core controller, used to decouple the controller from the core provider.
 * This way the controller can be used to control the core without the need to have direct access to the core provider.
 */
public interface ICoreController {

    /**
     * refreshIntervalFallbackMs is the interval to schedule with; RemoteConfigRefreshJob raises
     * anything below 15 minutes to 15 minutes.
     */
    void rescheduleJobIfNeeded(Context context, long refreshIntervalFallbackMs);
}
