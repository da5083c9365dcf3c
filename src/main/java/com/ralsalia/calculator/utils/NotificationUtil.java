/*
 * Shows and removes a persistent notification whose custom layout has three tap areas, each
 * opening MainActivity with a notificationIndex extra of 0, 1 or 2. notify picks the platform
 * Notification.Builder with a channel on API 26 and later, or NotificationCompat otherwise. Both
 * paths build the same RemoteViews and the same pending intents. cancel removes the notification
 * and, on API 26 and later, its channel, which the next notify creates again. restartNotification
 * runs cancel and then notify with id 3 when the show-notification preference is set.
 */
package com.ralsalia.calculator.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;

public class NotificationUtil {
    private static final String NOTIFICATION_CHANNEL_ID_BASE = "calculator_notification";
    /**
     * restartNotification passes the literal 3, which equals this value.
     */
    public static final int NOTIFICATION_ID_BASE = 3;

    public static void notify(int notificationId, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyO(notificationId, NOTIFICATION_CHANNEL_ID_BASE, context);
        } else {
            notifyNormal(notificationId, NOTIFICATION_CHANNEL_ID_BASE, context);
        }
    }

    private static void notifyNormal(int notificationId, String channelId, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_notification);
        // Each area uses its own request code, 0, 1 or 2, so the system keeps three separate
        // PendingIntents; equal request codes with intents that differ only in extras would share
        // one.
        view.setOnClickPendingIntent(R.id.ll_calculator, getDefaultIntent(0, 0, context));
        view.setOnClickPendingIntent(R.id.ll_convert_currency, getDefaultIntent(1, 1, context));
        view.setOnClickPendingIntent(R.id.ll_convert_unit, getDefaultIntent(2, 2, context));
        // A tap on the notification body also opens position 0, but under request code 3, so it
        // does not replace the calculator area's intent.
        builder.setContent(view)
                .setContentIntent(getDefaultIntent(0, 3, context))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_logo_white);
        Notification notification = builder.build();
        // Assigning instead of OR-ing leaves the ongoing flag as the only flag, which keeps the
        // notification from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The visibility field exists from API 21; public shows the full content on the lock
            // screen.
            notification.visibility = Notification.VISIBILITY_PUBLIC;
        }
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void notifyO(int notificationId, String channelId, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 the channel's importance sets how prominent the notification is, which is
        // why this path sets no builder priority.
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(context, channelId);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_notification);
        view.setOnClickPendingIntent(R.id.ll_calculator, getDefaultIntent(0, 0, context));
        view.setOnClickPendingIntent(R.id.ll_convert_currency, getDefaultIntent(1, 1, context));
        view.setOnClickPendingIntent(R.id.ll_convert_unit, getDefaultIntent(2, 2, context));
        builder.setCustomContentView(view)
                .setContentIntent(getDefaultIntent(0, 3, context))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_logo_white);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.visibility = Notification.VISIBILITY_PUBLIC;
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    /**
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and builds a
     * new one carrying the current extras.
     */
    private static PendingIntent getDefaultIntent(int position, int requestCode, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notificationIndex", position);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void cancel(int notificationId, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager != null) {
                // The channel is deleted together with the notification; notifyO creates it again
                // before posting.
                manager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID_BASE);
            }
        }
    }

    public static void restartNotification() {
        // Reposts only when the show-notification preference reads true.
        if (SPUtils.getInstance().getBoolean(SPConstant.IS_SHOW_NOTIFICATION)) {
            cancel(3, CalculatorApplication.getInstance());
            notify(3, CalculatorApplication.getInstance());
        }
    }
}
