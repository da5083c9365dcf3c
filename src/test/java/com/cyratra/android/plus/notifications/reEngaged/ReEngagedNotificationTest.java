package com.cyratra.android.plus.notifications.reEngaged;

import static com.cyratra.android.plus.LoopbackSdkPlus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyratra.android.plus.LoopbackSdkPlus;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.notifications.reEngaged.job.ReEngagedNotificationRefreshJob;
import com.cyratra.android.plus.notifications.reEngaged.job.ReEngagedNotificationResetJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/** The "come back" notification as the config sets it: two days of inactivity, two posts, a 30-day reset. */
@RunWith(RobolectricTestRunner.class)
public class ReEngagedNotificationTest {

    private static final int NOTIFICATION_ID = 67493667;
    private static final int REFRESH_JOB_ID = 67493667;
    private static final int RESET_JOB_ID = 67494667;
    private static final long NON_ACTIVE_INTERVAL_MS = 172800000L;
    private static final long RESET_INTERVAL_MS = 2592000000L;

    private Application context;
    private JobScheduler jobScheduler;
    private NotificationManager notificationManager;
    private TBReEngagedNotificationLocalStorage storage;
    private LoopbackSdkPlus sdk;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        storage = new TBReEngagedNotificationLocalStorage(context, TBReEngagedNotificationLocalStorage.ENGAGED_NOTIFICATION_PREFERENCES_FILE_NAME);
        sdk = new LoopbackSdkPlus(LoopbackSdkPlus.resource("/com/cyratra/android/plus/home-features-config.json"));
        sdk.start(PlusFeature.RE_ENGAGED_NOTIFICATION);
        // The host reports each use of the app; that schedules the refresh job.
        TaboolaSdkPlus.getReEngagedNotificationManager().reportLastAppInteractionTimestamp();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** One run of a job, which must end with jobFinished. */
    private static void run(Class<? extends JobService> jobClass) {
        JobService job = Robolectric.buildService(jobClass).create().get();
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());
    }

    private void lastUsed(long agoMs) {
        storage.setLastAppLaunchTimestamp(System.currentTimeMillis() - agoMs);
    }

    private List<String> analyticsEvents() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> "tb.analytics.action.name".equals(i.getAction()))
                .map(i -> i.getStringExtra("key_event_name"))
                .collect(Collectors.toList());
    }

    @Test
    public void refreshJobPostsAfterInactivityUpToTheLimitThenTheResetJobStartsOver() {
        assertEquals(NON_ACTIVE_INTERVAL_MS, jobScheduler.getPendingJob(REFRESH_JOB_ID).getIntervalMillis());
        run(ReEngagedNotificationRefreshJob.class);
        assertEquals(0, shadowOf(notificationManager).size());

        lastUsed(NON_ACTIVE_INTERVAL_MS + 1);
        run(ReEngagedNotificationRefreshJob.class);
        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);
        assertEquals("Weekly Updates", notification.getChannelId());
        assertEquals("Your news is waiting", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Three new stories since your last visit",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        run(ReEngagedNotificationRefreshJob.class);
        assertEquals(2, storage.getCountOfRenderedNotifications());

        // At the limit the refresh job hands over to the reset job.
        notificationManager.cancelAll();
        run(ReEngagedNotificationRefreshJob.class);
        assertEquals(0, shadowOf(notificationManager).size());
        assertNull(jobScheduler.getPendingJob(REFRESH_JOB_ID));
        assertEquals(RESET_INTERVAL_MS, jobScheduler.getPendingJob(RESET_JOB_ID).getIntervalMillis());

        run(ReEngagedNotificationResetJob.class);
        assertEquals(2, storage.getCountOfRenderedNotifications());
        storage.setLastLimitReachedTimestamp(System.currentTimeMillis() - RESET_INTERVAL_MS - 1);
        run(ReEngagedNotificationResetJob.class);
        assertEquals(0, storage.getCountOfRenderedNotifications());
        assertNotNull(jobScheduler.getPendingJob(REFRESH_JOB_ID));
        assertTrue(analyticsEvents().contains("reEngagedNotificationReset"));
    }

    @Test
    public void dismissRestartsTheInactivityClockAndClickAlsoOpensTheApp() throws Exception {
        lastUsed(NON_ACTIVE_INTERVAL_MS + 1);
        run(ReEngagedNotificationRefreshJob.class);
        Notification notification = shadowOf(notificationManager).getNotification(NOTIFICATION_ID);

        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - storage.getLastAppLaunchTimestamp() < 60000L);
        assertNull(shadowOf(context).getNextStartedActivity());

        lastUsed(NON_ACTIVE_INTERVAL_MS + 1);
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - storage.getLastAppLaunchTimestamp() < 60000L);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals("com.ralsalia.calculator.activity.WelcomeActivity", opened.getComponent().getClassName());
        assertTrue(analyticsEvents().containsAll(List.of(
                "reEngagedNotificationReceived", "reEngagedNotificationDismiss", "reEngagedNotificationClick")));
    }
}
