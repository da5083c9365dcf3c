package com.cyratra.android.plus.core;

/**
 * Callback interface that will be fired when the Home screen news manager is retrieved or its retrieval fails
 */
public interface HomeScreenNewsManagerCallback {
    /**
     * Called with the manager once it is available.
     */
    void onManagerRetrieved(AbsHomeScreenNewsManager manager);
    /**
     * Called instead of onManagerRetrieved when retrieval fails.
     */
    void onManagerRetrieveFailed(Throwable throwable);
}
