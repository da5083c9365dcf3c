package com.cyratra.android.plus.core;

/**
 * Feature module contract for the home screen news feature.
 */
public abstract class TBLHomeScreenNewsManager implements IFeatureModule {

    /**
     * report that the app's home screen was opened.
     */
    public abstract void reportHomeScreenOpened();

    /*
       is home screen enabled
     */
    public abstract boolean isHomeScreenEnabled();

    /**
     * set if home screen is enabled or not.
     * @param shouldEnable - should the home screen be enabled.
     */
    public abstract void setHomeScreenEnabled(boolean shouldEnable);

    /*
        check if plus feature is initialized
     */
    @Override
    public abstract boolean isInitialized();
}
