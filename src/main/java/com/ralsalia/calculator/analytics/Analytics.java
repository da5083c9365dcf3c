package com.ralsalia.calculator.analytics;

import com.ralsalia.calculator.utils.FlurryUtil;

/**
 * Analytics facade; events go to Flurry through FlurryUtil.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name) {
        FlurryUtil.logEvent(name, "", "");
    }

    public void logEvent(String name, EventParams params) {
        FlurryUtil.logEvent(name, params.key, params.value);
    }

    public void logSimpleEvent(String name) {
        logEvent(name);
    }
}
