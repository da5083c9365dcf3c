package com.cyratra.android.plus.core;

/**
 * Callback interface that will be fired when the push notifications manager is retrieved or its retrieval fails
 */
public interface PushManagerCallback {
    /**
     * Receives the push manager once it is available.
     */
    void onManagerRetrieved(AbsPushManager manager);
    /**
     * Called when the push manager can't be provided.
     */
    void onManagerRetrieveFailed(Throwable throwable);
}
