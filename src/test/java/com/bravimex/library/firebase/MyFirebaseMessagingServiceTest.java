package com.bravimex.library.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravimex.library.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context context;
    private JobScheduler scheduler;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void allowPushes(boolean allowed) {
        context.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("APP_NOTIF_RECOMMENDATION", allowed).commit();
    }

    /** A data message as FCM hands it over: the sender under "from", the payload as strings. */
    private static RemoteMessage message(String from, String channel) {
        return new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("from", from)
                .addData("id_notif", "42")
                .addData("channel_id", channel)
                .addData("notification_type", "1")
                .addData("lockscreen_display", "true")
                .build();
    }

    @Test
    public void ownSendersPushIsKeptForTheNotificationJob() {
        allowPushes(true);
        service.onMessageReceived(message(context.getString(R.string.gcm_defaultSenderId), "recommend"));

        JobInfo job = scheduler.getPendingJob(4);
        assertNotNull(job);
        assertEquals("com.bravimex.library.firebase.MyJobService", job.getService().getClassName());
        JSONObject content = JSON.parseObject(job.getExtras().getString("content"));
        assertEquals("42", content.getString("id_notif"));
        assertEquals("recommend", content.getString("channel_id"));
        assertEquals("1", content.getString("notification_type"));
    }

    @Test
    public void pushIsDroppedWhenOffFromAnotherSenderOrForAnUnknownChannel() {
        String own = context.getString(R.string.gcm_defaultSenderId);

        service.onMessageReceived(message(own, "recommend"));
        assertNull("recommendations are off by default", scheduler.getPendingJob(4));

        allowPushes(true);
        service.onMessageReceived(message("999999999999", "recommend"));
        service.onMessageReceived(message(own, "weather"));
        assertNull(scheduler.getPendingJob(4));
    }
}
