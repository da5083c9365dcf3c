/*
 * Reports the outcome of building a platform Notification: the built notification on success, or
 * the exception on failure.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.app.Notification;

public interface NativeNotificationBuiltCallback {
    void nativeNotificationWasBuiltSuccessfully(Notification notification);
    void nativeNotificationBuiltFailed(Exception e);
}
