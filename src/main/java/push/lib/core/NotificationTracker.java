package push.lib.core;

import android.content.Context;

import push.lib.core.data.PushNotification;
import push.lib.core.tracking.HitTracker;

/** Reports an app installed from a push's download. */
public class NotificationTracker {

    public static void trackAppInstalled(Context context, String packageName, String notificationId) {
        PushNotification hit = new PushNotification(packageName);
        try {
            hit.id = Integer.valueOf(notificationId);
        } catch (NumberFormatException e) {
            return;
        }
        HitTracker.getInstance(context.getApplicationContext()).trackHit(13, hit);
    }
}
