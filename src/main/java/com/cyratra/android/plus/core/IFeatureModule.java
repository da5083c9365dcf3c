package com.cyratra.android.plus.core;

/**
 * Implemented by each feature module so the core can ask whether it is ready.
 */
public interface IFeatureModule {

    /**
     * Determines if feature is initialized.
     *
     * @return boolean value indicating if the feature is initialized / valid.
     */
    boolean isInitialized();
}
