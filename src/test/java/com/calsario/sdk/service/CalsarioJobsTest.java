package com.calsario.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import loopback.LoopbackServer;
import sdk.internal.core.util.PreferenceHelper;
import sdk.internal.core.util.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class CalsarioJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        System.setProperty(UploadManager.URL_PROPERTY, server.url("/upload"));
    }

    @After
    public void tearDown() {
        System.clearProperty(UploadManager.URL_PROPERTY);
        server.close();
    }

    /** Lets the SDK's executor and the main looper run what has been handed to them. */
    private static void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.execute(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The scheduled alarm that fires the given broadcast action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aliveAlarmIsSetForNextUtcMidnightAndItsReceiverRecordsTheDay() throws Exception {
        // CalculatorApplication's start arms the alarm.
        drain();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(BackgroundAliveBroadcast.ACTION_BACKGROUND_ALIVE);
        assertNotNull(alarm);
        Calendar midnight = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        midnight.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) * 60 + midnight.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= TimeUnit.DAYS.toMillis(1));

        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarm.operation);
        alarm.operation.send();
        drain();
        assertEquals(1, PreferenceHelper.get(app, AliveTask.KEY_ALIVE_DAYS, "").split(",").length);
        assertNotNull("the receiver sets the next alarm", alarmFor(BackgroundAliveBroadcast.ACTION_BACKGROUND_ALIVE));
    }

    @Test
    public void statsUploadRunsFromTheAlarmAndFromTheJobAndRecordsTheLastUpload() throws Exception {
        // The upload that CalculatorApplication's start sent runs first; this test starts after it.
        drain();
        server.next(0);
        PreferenceHelper.put(app, UploadManager.KEY_LAST_TIME, 0L);
        PreferenceHelper.put(app, AliveTask.KEY_ALIVE_DAYS, "2024-01-01");
        app.sendBroadcast(new Intent(app, JobSchedulerCompat.class).setAction(JobSchedulerCompat.ACTION_UPLOAD_JOB));
        drain();
        String request = server.next(10);
        assertTrue(request, request.startsWith("/upload ") && request.contains("\"alive_days\":[\"2024-01-01\"]"));
        long last = PreferenceHelper.get(app, UploadManager.KEY_LAST_TIME, -1L);
        assertTrue(System.currentTimeMillis() - last < TimeUnit.MINUTES.toMillis(1));
        assertEquals("", PreferenceHelper.get(app, AliveTask.KEY_ALIVE_DAYS, ""));
        assertNotNull("the next upload alarm is set", alarmFor(JobSchedulerCompat.ACTION_UPLOAD_JOB));

        // Within two hours of the last upload the alarm does not upload again.
        app.sendBroadcast(new Intent(app, JobSchedulerCompat.class).setAction(JobSchedulerCompat.ACTION_UPLOAD_JOB));
        drain();
        assertNull(server.next(0));

        PreferenceHelper.put(app, UploadManager.KEY_LAST_TIME, last - JobSchedulerCompat.INTERVAL_TWO_HOURS_MILLIS);
        JobSchedulerService service = Robolectric.setupService(JobSchedulerService.class);
        assertTrue(service.onStartJob(null));
        drain();
        assertNotNull(server.next(10));
        assertTrue(PreferenceHelper.get(app, UploadManager.KEY_LAST_TIME, -1L) > last - JobSchedulerCompat.INTERVAL_TWO_HOURS_MILLIS);
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
