/*
 * Wraps the Flurry Analytics agent: logEvent sends an event with exactly one key-value parameter
 * in a new map, endTimedEvent closes a timed event by name, and both echo the call to NLog at
 * error level.
 */
package com.ralsalia.calculator.utils;

import com.flurry.android.FlurryAgent;
import com.ralsalia.calculator.log.NLog;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtil {
    public static void logEvent(String eventName, String key, String value) {
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put(key, value);
        FlurryAgent.logEvent(eventName, articleParams);
        NLog.e("logEvent", "eventName:" + eventName + " eventKey:" + key + " eventValue:" + value);
    }

    public static void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
        NLog.e("endTimedEvent", "eventName:" + eventName);
    }
}
