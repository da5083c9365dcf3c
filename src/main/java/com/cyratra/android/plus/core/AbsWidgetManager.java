/*
 * Abstract widget manager that initializes from the core, extra string data and a callback,
 * handles clicks from an extras bundle and reschedules its job.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Map;

public abstract class AbsWidgetManager extends TBWidgetManager {

    public abstract void handleClick(@NonNull Bundle extras, @NonNull Context context);

    public abstract void rescheduleJobIfNeeded();

    public abstract void init(final SdkPlusCore core, final Map<String, String> extraData, final InternalFeatureInitCallback initCallback);
}
