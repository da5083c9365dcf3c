/*
 * Contract for two analytics reports, each built only from the string arguments it receives.
 */
package com.cyratra.android.plus.common;

public interface ICommonAnalyticsEventManager {

    void sendInvalidItemInServerResponseEvent(String placementName, String impressionId, String error);
    void sendTaboolaApiNotInitializedEvent(String functionName);
}
