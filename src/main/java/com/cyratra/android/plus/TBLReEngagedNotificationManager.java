/*
 * Feature module contract: records the last app interaction time and sets the notification icon.
 */
package com.cyratra.android.plus;

import com.cyratra.android.plus.core.IFeatureModule;

public abstract class TBLReEngagedNotificationManager implements IFeatureModule {

    public abstract void reportLastAppInteractionTimestamp();

    public abstract void setNotificationIcon(final int iconResId);
}
