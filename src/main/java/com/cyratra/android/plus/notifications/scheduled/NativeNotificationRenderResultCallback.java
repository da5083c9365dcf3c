/*
 * Receives the RenderResult produced when the scheduled notifications renderer finishes.
 */
package com.cyratra.android.plus.notifications.scheduled;

public interface NativeNotificationRenderResultCallback {
    void notificationRenderResultCallback(ScheduledNotificationsRenderer.RenderResult renderResult);
}
