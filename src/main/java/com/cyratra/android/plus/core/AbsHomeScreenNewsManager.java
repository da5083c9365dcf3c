/*
 * Abstract home screen news manager that adds initialization from the core and job rescheduling to
 * its base type.
 */
package com.cyratra.android.plus.core;

abstract public class AbsHomeScreenNewsManager extends TBLHomeScreenNewsManager {

    public abstract void rescheduleJobIfNeeded();
    public abstract void init(final SdkPlusCore core, InternalFeatureInitCallback initCallback);
}
