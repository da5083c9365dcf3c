/*
 * Callback reporting the result of core initialization: either the ready non-null core or the
 * cause of the failure.
 */
package com.cyratra.android.plus.core;

import androidx.annotation.NonNull;

interface CoreInitCallback {
    void onCoreInitSuccessful(@NonNull final SdkPlusCore sdkPlusCore);

    void onCoreInitFailed(Throwable error);
}
