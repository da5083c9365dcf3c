package com.cyratra.android.plus.core;

/**
 * Callback interface that will be fired when the scheduled notifications manager is retrieved or its retrieval fails
 */
public interface ScheduledManagerCallback {
    void onManagerRetrieved(AbsScheduledManager manager);
    void onManagerRetrieveFailed(Throwable throwable);
}
