package com.bravimex.library.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bravimex.library.R;

import push.lib.core.IntentFlags;

public class ForegroundService extends Service {
    public ForegroundService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ForegroundService","onStartCommand");

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(137890,new Notification());
        } else if (Build.VERSION.SDK_INT <Build.VERSION_CODES.O) {
            final String appName =getApplicationContext().getPackageManager().getApplicationLabel(getApplicationContext().getApplicationInfo()).toString();
            Notification.Builder builder = new Notification.Builder(getApplicationContext());

            builder.setContentIntent(PendingIntent.getService(this, 0, new Intent(this, ForegroundService.class),IntentFlags.serviceFlags))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.notification_expand_icon))
                    .setContentTitle(appName).setSmallIcon(R.mipmap.notification_expand_icon)
                    .setContentText(appName)
                    .setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_SOUND;
            startForeground(137890,notification);
            startService(new Intent(this,InnerService.class));
        } else {
            NotificationManager manager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel analysLevel = new NotificationChannel("channel", "survey",
                    NotificationManager.IMPORTANCE_NONE);
            if (manager != null) {
                manager.createNotificationChannel(analysLevel);
                startForeground(137890,
                        new NotificationCompat.Builder(this, "channel").build());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class InnerService extends  Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            final String appName =getApplicationContext().getPackageManager().getApplicationLabel(getApplicationContext().getApplicationInfo()).toString();
            Notification.Builder builder = new Notification.Builder(getApplicationContext());

            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ForegroundService.class),IntentFlags.activityFlags))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.notification_expand_icon))
                    .setContentTitle(appName).setSmallIcon(R.mipmap.notification_expand_icon)
                    .setContentText(appName)
                    .setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_SOUND;
            startForeground(137890,notification);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
