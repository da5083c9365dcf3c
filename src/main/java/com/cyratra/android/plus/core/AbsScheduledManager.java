/*
 * Abstract scheduled notification manager that reacts to wake pushes, handles clicks from extras
 * and reschedules its job. Initialization takes the core, extra string data that may be null, and
 * a callback.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public abstract class AbsScheduledManager extends TBLScheduledManager {

    public abstract void onWakePushReceivedInternal();

    public abstract void handleClick(@NonNull Bundle extras, @NonNull Context context);

    public abstract void rescheduleJobIfNeeded();

    public abstract void init(@NonNull final SdkPlusCore core, @Nullable final Map<String, String> extraData, @NonNull InternalFeatureInitCallback initCallback);
}
