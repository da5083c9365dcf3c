package com.cyratra.android.plus.core;

/**
 * Callback interface that will be fired when the re-engaged notification manager is retrieved or its retrieval fails
 */
public interface ReEngagedNotificationManagerCallback {
    /**
     * Receives the manager once it is available.
     */
    void onManagerRetrieved(AbsReEngagedNotificationManager manager);
    /**
     * Called when the manager can't be provided.
     */
    void onManagerRetrieveFailed(Throwable throwable);
}
