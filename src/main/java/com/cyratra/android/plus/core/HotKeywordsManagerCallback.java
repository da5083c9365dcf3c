package com.cyratra.android.plus.core;

/**
 * Callback interface that will be fired when the Hot Keywords manager is retrieved or its retrieval fails
 */
public interface HotKeywordsManagerCallback {
    /**
     * Called with the manager once it is available.
     */
    void onManagerRetrieved(AbsHotKeywordsManager manager);
    /**
     * Called in place of success when retrieval fails.
     */
    void onManagerRetrievedFailed(Throwable throwable);
}
