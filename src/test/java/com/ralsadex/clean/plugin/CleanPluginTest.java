package com.ralsadex.clean.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralsadex.clean.plugin.callback.CleanResultCallback;
import com.ralsadex.clean.plugin.model.CleanResults;
import com.ralsadex.clean.plugin.notification.JobStore;
import com.ralsadex.clean.plugin.notification.NotificationHelper;
import com.ralsadex.clean.plugin.notification.NotificationReceiver;
import com.ralsadex.clean.plugin.notification.NotificationService;
import com.ralsadex.clean.plugin.task.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleanPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;
    private CleanPluginHost.ActionListener hostListener;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        hostListener = CleanPluginHost.instance().listener;
        NotificationReceiver.received = false;
        // A zone where it is now about noon, outside the reminders' quiet hours (22:00-08:00).
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (12 - utcHour + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone((int) TimeUnit.HOURS.toMillis(offset), "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        CleanPluginHost.instance().listener = hostListener;
        NotificationReceiver.received = false;
    }

    private static void drain() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            BackgroundExecutor.execute(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void runDueJob(String name) throws InterruptedException {
        JobStore.JobEntry due = new JobStore.JobEntry();
        due.name = name;
        due.time = System.currentTimeMillis() - 1000;
        new JobStore().save(app, due);
        Robolectric.setupService(NotificationService.class).onStartJob(null);
        drain();
    }

    @Test
    public void reminderJobIsScheduledAndPostsTheReminderWhenDueAndAllowed() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        NotificationService.startNotification(app, "boost");
        JobInfo job = shadowOf(scheduler).getPendingJob(NotificationService.JOB_ID);
        assertNotNull(job);
        assertEquals(TimeUnit.HOURS.toMillis(24), job.getMinLatencyMillis(), TimeUnit.SECONDS.toMillis(5));

        runDueJob("boost");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification reminder = notifications.getNotification("boost", 101);
        assertEquals("Speed up your phone", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertTrue("the next run is scheduled", shadowOf(scheduler).getPendingJob(NotificationService.JOB_ID).getMinLatencyMillis() > 0);

        // One reminder a day: a second due run on the same day shows nothing.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runDueJob("boost");
        assertEquals(0, notifications.size());
    }

    @Test
    public void reminderActionReachesTheHostListener() throws Exception {
        List<String> actions = new ArrayList<>();
        CleanPluginHost.instance().listener = actions::add;
        NotificationHelper.showReminder(app, NotificationHelper.getConfig(app, "junk"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        notifications.getNotification("junk", 101).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(".ACTION_JUNK"), actions);
        // The click counts: no further reminder while the click limit is reached.
        assertEquals(1, NotificationHelper.getConfig(app, "junk").clicks);
    }

    @Test
    public void boostStopsOtherAppsAndReportsItsResult() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoostManagerProbe probe = new BoostManagerProbe();
        assertEquals(3L << 30, CleanPluginHost.instance().getBoostManager().getUsedMemory(activity));
        assertTrue(CleanPluginHost.instance().getBoostManager().startBoost(activity, probe));
        assertTrue(probe.started);
        assertFalse("one boost at a time", CleanPluginHost.instance().getBoostManager().startBoost(activity, probe));
        drain();
        assertNotNull(probe.result);
        assertEquals(1, probe.result.stoppedApps);
        assertEquals("org.example.other", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(CleanPluginHost.instance().getBoostManager().startBoost(activity, probe));
        drain();
    }

    private static class BoostManagerProbe implements CleanResultCallback<CleanResults.BoostResult> {
        boolean started;
        CleanResults.BoostResult result;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onResult(CleanResults.BoostResult result) {
            this.result = result;
        }
    }
}
