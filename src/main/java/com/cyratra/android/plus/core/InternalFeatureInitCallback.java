package com.cyratra.android.plus.core;

/**
 * Used to notify the status success / failure for a specific feature initialization
 */
public interface InternalFeatureInitCallback {
    /**
     * Reports, for each feature, whether its initialization succeeded.
     */
    void onFeatureInitSuccessful(PlusFeature feature);
    /**
     * ex carries the cause of the failure.
     */
    void onFeatureInitFailed(PlusFeature feature, Exception ex);
}
