/*
 * Receives the result of a widget manager lookup: the manager, or the failure cause.
 */
package com.cyratra.android.plus.core;

public interface WidgetManagerCallback {
    void onManagerRetrieved(AbsWidgetManager absWidgetManager);

    void onManagerFailed(Throwable cause);
}
