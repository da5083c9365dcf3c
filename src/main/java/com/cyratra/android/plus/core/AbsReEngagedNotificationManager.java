/*
 * Abstract re-engaged notification manager that adds initialization from the core with a
 * completion callback.
 */
package com.cyratra.android.plus.core;

import com.cyratra.android.plus.TBLReEngagedNotificationManager;

public abstract class AbsReEngagedNotificationManager extends TBLReEngagedNotificationManager {

     public abstract void init(final SdkPlusCore core, InternalFeatureInitCallback initCallback);
}
