package com.cyratra.android.plus.home.screen.news;

import static com.cyratra.android.plus.LoopbackSdkPlus.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyratra.android.plus.LoopbackSdkPlus;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.TBLHomeScreenNewsManager;
import com.cyratra.android.plus.core.TaboolaSdkPlus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The Home Screen News invitation, enabled by the user while the phone is in use. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenNewsTest {

    private static final int REFRESH_JOB_ID = 12558913;

    private Application context;
    private JobScheduler jobScheduler;
    private AlarmManager alarmManager;
    private LoopbackSdkPlus sdk;
    private TBLHomeScreenNewsManager homeScreenNews;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        sdk = new LoopbackSdkPlus(LoopbackSdkPlus.resource("/com/cyratra/android/plus/home-features-config.json"));
        sdk.start(PlusFeature.HOME_SCREEN_NEWS);
        homeScreenNews = TaboolaSdkPlus.getHomeScreenNewsManager();
        phone(false, true);
        homeScreenNews.setHomeScreenEnabled(true);
        // The refresh job is scheduled a few seconds after the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Locks or unlocks the phone, and puts the app on top of the screen or in the background. */
    private void phone(boolean locked, boolean appOnTop) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(locked);
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), new String[]{context.getPackageName()});
        app.importance = appOnTop ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(app));
    }

    private List<Intent> invitations() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> HomeScreenNewsManager.TB_HOME_SCREEN.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    /** The retry alarm; the alarms that the app's start arms for other SDKs are left out. */
    private ShadowAlarmManager.ScheduledAlarm retryAlarm() {
        return shadowOf(alarmManager).getScheduledAlarms().stream()
                .filter(a -> HomeScreenNewsRetryReceiver.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /** Fires the pending retry alarm as the system would. */
    private void fireRetryAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm();
        assertTrue(alarm.isAllowWhileIdle());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 60000L);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshJobInvitesWhileLockedAndAwayUntilTheHostReportsTheDailyOpen() {
        // Enabled while the phone was in use: no invitation yet, the job is scheduled.
        assertTrue(invitations().isEmpty());
        assertEquals(3600000L, jobScheduler.getPendingJob(REFRESH_JOB_ID).getIntervalMillis());

        phone(true, true);
        runRefreshJob();
        assertTrue(invitations().isEmpty());

        phone(true, false);
        runRefreshJob();
        List<Intent> invitations = invitations();
        assertEquals(1, invitations.size());
        assertEquals(context.getPackageName(), invitations.get(0).getPackage());
        assertEquals("calculator-home", invitations.get(0).getStringExtra(HomeScreenNewsManager.HOME_SCREEN_PLACEMENT_TO_OPEN));
        // The config names no URL: the config's default (none) is sent.
        assertEquals("", invitations.get(0).getStringExtra(HomeScreenNewsManager.HOME_SCREEN_URL_TO_OPEN));

        // The host opened its news screen; one invitation a day.
        homeScreenNews.reportHomeScreenOpened();
        runRefreshJob();
        assertEquals(1, invitations().size());
    }

    private void runRefreshJob() {
        HomeScreenNewsRefreshJob job = Robolectric.buildService(HomeScreenNewsRefreshJob.class).create().get();
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void retryAlarmTriesAgainUntilThePhoneIsLockedThenInvitesAndRestartsTheJob() throws Exception {
        fireRetryAlarm();
        assertTrue(invitations().isEmpty());

        phone(true, false);
        jobScheduler.cancelAll();
        fireRetryAlarm();
        assertEquals(1, invitations().size());
        assertNotNull(jobScheduler.getPendingJob(REFRESH_JOB_ID));
        assertNull(retryAlarm());
    }
}
