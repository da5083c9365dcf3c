/*
 * The feature under key 2 that turns the monitor on or off.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
class TBSuspendMonitorPlus extends TBAbsSdkFeature {
    public static final int KEY = 2;

    private static final String SHOULD_SUSPEND = "shouldSuspend";

    private boolean shouldSuspend;

    TBSuspendMonitorPlus() {
        super(KEY);
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) {
        // optBoolean returns false when the key is absent, so an entry without the flag leaves the
        // monitor enabled.
        shouldSuspend = jsonObject.optBoolean(SHOULD_SUSPEND);
    }

    boolean isShouldSuspend() {
        return shouldSuspend;
    }

    /**
     * The parser sets this to true to build its fallback map.
     */
    void setShouldSuspend(boolean shouldSuspend) {
        this.shouldSuspend = shouldSuspend;
    }
}
