/*
 * Reports whether a notification refresh succeeded, or the Throwable behind its failure.
 */
package com.cyratra.android.plus.notifications.scheduled;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
/*package*/ interface NotificationRefreshCallback {
    void onNotificationRefreshSuccessful();

    void onNotificationRefreshFailed(Throwable throwable);
}
