package com.bravimex.library.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravimex.library.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.lib.core.JobHelper;
import push.lib.core.data.PushUtils;
import push.lib.core.data.PushNotification;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public static NotificationChannel createNotificationChannel(
            Context context, String groupName, Boolean enableLightning) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;

        String name = PushNotification.ChannelHelper.getChannelName(context,
                PushNotification.ChannelHelper.getChannelId(groupName));

        String description = groupName + "new desc";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(description, name, importance);
        channel.setLockscreenVisibility(
                enableLightning ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_SECRET);

        channel.setSound(null, null);
        channel.enableVibration(false);

        return channel;
    }

    @Override
    public void onNewToken(@NonNull String tmpToken) {
        super.onNewToken(tmpToken);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences preferences;
        boolean isPushenable = true;
        Context context = getApplicationContext();
        if (context != null) {
            preferences = context.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE);
            isPushenable = preferences.getBoolean("APP_NOTIF_RECOMMENDATION", false);
        }
        String selfid = getString(R.string.gcm_defaultSenderId);
        String from = remoteMessage.getFrom();
        Log.i("MyFirebaseMessagingServ", "From: " + from + " sendId:" + selfid + " isPushenable:" + isPushenable);
        if (!isPushenable) {
            return;
        }
        // Only handle messages from our own sender
        if (!selfid.equals(from)) {
            return;
        }

        JSONObject data = JSON.parseObject(JSON.toJSONString(remoteMessage.getData()));
        Log.d("MyFirebaseMessagingServ", "From: " + data.toString());
        String content = JobHelper.getString(data, "channel_id");
        if (PushNotification.ChannelHelper.getChannelId(content) == null) {
            return;
        }
        Log.d("MyFirebaseMessagingServ", "Job Scheduled");
        JSONObject json = JSON.parseObject(JSON.toJSONString(remoteMessage.getData()));
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("content", json.toString());

        PushUtils.scheduleJob(this, bundle, 4);
    }

    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MyFirebaseMessagingServ", "===onReceive===");
            String action = intent.getAction();
            if (action != null) {
                Log.d("MyFirebaseMessagingServ", "action====>" + action);
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("action", intent.getAction());
                Log.d("MyFirebaseMessagingServ", "start job service");
                if (intent.getExtras() != null) {
                    bundle.putInt("current_index_param",intent.getExtras().getInt("current_index_param"));
                    bundle.putInt("notification_id_param",intent.getExtras().getInt("notification_id_param"));
                }
                PushUtils.scheduleJob(context, bundle, 3);
            }

        }
    }
}
