package com.cyratra.android.plus.core;

/**
 * callback notified with the result of an sdk+ feature initialization
 */
public interface SdkPlusInitCallback {

    /**
     * Reports which feature failed to initialize and the cause of the failure.
     */
    void onFeatureInitFailed(PlusFeature plusFeature, Throwable cause);

    void onFeatureInitSuccessful(TaboolaSdkPlus taboolaSdkPlus, PlusFeature plusFeature);
}
