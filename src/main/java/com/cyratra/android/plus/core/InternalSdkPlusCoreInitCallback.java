package com.cyratra.android.plus.core;

import com.cyratra.android.plus.common.ISdkPlusCore;

/**
 * Callback interface that will be fired when the SDK Plus core initialization succeeds or fails
 */
public interface InternalSdkPlusCoreInitCallback {
    /**
     * Receives the ready core instance.
     */
    void onSdkPlusCoreInitSuccessful(ISdkPlusCore sdkPlusCore);
    /**
     * Fired instead of success when core init fails.
     */
    void onSdkPlusCoreInitFailed(Throwable throwable);
}
