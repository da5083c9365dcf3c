/*
 * Periodic JobScheduler job behind the invitation, persisted across reboots. It has a fixed job ID
 * that its static helpers use to schedule, replace, cancel and look up that one job. Each run
 * needs network and gets the manager asynchronously. It then checks the refresh interval, the
 * render spacing and the daily cap before calling HomeScreenNewsManager.triggerHsnIfNeeded, and
 * the callback closes the run with jobFinished without asking for a retry.
 */
package com.cyratra.android.plus.home.screen.news;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ConditionCheckUtil;

import java.util.List;

/**
 * This is our main job to show the invitation - see HomeScreenNewsManager.java for the documentation.
 */

@RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
public class HomeScreenNewsRefreshJob extends JobService {


    private static final int JOB_ID = 12558913;
    /**
     * Equals 900001 ms; schedulePeriodicInvitation raises any shorter interval to this value, e.g.
     * 600000 becomes 900001 while 3600000 stays.
     */
    private static final long REFRESH_JOB_MINIMUM_INTERVAL_MS = 1 + 15 * 60 * 1000; //Minimum value is 15 minutes
    private static final String TAG = HomeScreenNewsRefreshJob.class.getSimpleName();


    /**
     * Cancel the scheduled invitation refresh job.
     *
     * @param context - app context which will be used.
     */
    static void cancelPeriodicInvitation(Context context) {
        Log.d(TAG, "cancelPeriodicInvitation() called");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }

    /**
     * True when a job with JOB_ID is among the scheduler's pending jobs; false when the scheduler
     * is unavailable.
     */
    static boolean isJobRunning(@NonNull Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {
            List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
            for (JobInfo job : pendingJobs) {
                if (job.getId() == JOB_ID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds a refresh interval check against the repository timestamp to the manager's spacing and
     * cap checks; handleHomeScreenEnabled zeroes that timestamp, so the first run after enabling
     * passes it.
     */
    private void onConfigFetched(HomeScreenNewsConfig homeScreenNewsConfig) {
        HomeScreenNewsLocalStorage homeScreenNewsLocalStorage = new HomeScreenNewsLocalStorage(getApplicationContext());
        if (!HomeScreenNewsManager.didRefreshIntervalPass(getApplicationContext(), homeScreenNewsConfig.getHomeScreenRefreshIntervalMs())) {
            //The refresh interval since the last running timestamp didn't pass yet - do nothing and wait more.
            Log.v(TAG, "onStartJob: refresh interval didn't pass");
            return;
        }
        if (!ConditionCheckUtil.didMinTriggerIntervalPass(homeScreenNewsLocalStorage.getLastRunningHomeScreenTime(),
                homeScreenNewsConfig.getHomeScreenMinIntervalBetweenRenderMs(),
                System.currentTimeMillis())) {
            Log.i(TAG, "onStartJob:  Min trigger interval didn't pass, not showing feed invitation");
            return;
        }
        if (ConditionCheckUtil.isTriggerPerDayMaxCountReached(homeScreenNewsConfig.getMaxTriggerCountPerDay(),
                homeScreenNewsLocalStorage.getCountOfRunningHomeScreenToday())) {
            // Not Showing the invitation if max trigger count reached
            Log.i(TAG, "onStartJob: Daily limit is reached, not showing feed invitation");
            return;
        }
        HomeScreenNewsManager.triggerHsnIfNeeded(getApplicationContext(), homeScreenNewsConfig);
    }

    /**
     * Cancels before scheduling, so the period restarts from now with the new interval.
     */
    static void reschedulePeriodicInvitation(Context context, long refreshIntervalMs) {
        cancelPeriodicInvitation(context);
        schedulePeriodicInvitation(context, refreshIntervalMs);
    }

    /**
     * Schedule the periodic invitation refresh job.
     *
     * @param context - app context which will be used.
     */
    @SuppressLint("JobSchedulerService")
    static void schedulePeriodicInvitation(@NonNull Context context, long refreshIntervalMs) {
        Log.d(TAG, "schedulePeriodicInvitation() called");

        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        ComponentName serviceName = new ComponentName(context, HomeScreenNewsRefreshJob.class);
        // Stores the requested value, not the clamped one, so configHomeScreenFeature's comparison
        // with the config interval stays exact.
        HomeScreenNewsLocalRepository.setLastUsedRunningHomeScreenIntervalMs(context, refreshIntervalMs);

        //Minimum value is 15 minutes
        long realInterval = Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, refreshIntervalMs);

        // Scheduling with the same JOB_ID replaces any existing job, and setPersisted keeps it
        // across reboots.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        builder.setPeriodic(realInterval);
        builder.setPersisted(true);
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob() called");
        // Returning false ends this run at once; the periodic job still runs in the next period.
        if (!ConditionCheckUtil.isNetworkAvailable(getApplicationContext())) {
            Log.i(TAG, "onStartJob: network is unavailable");
            return false;
        }

        HomeScreenNewsBridgeInternal.getHomeScreenNewsManagerAsync(new IHomeScreenNewsManager.HomeScreenNewsManagerInternalCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable e) {
                Log.w(TAG, "onManagerRetrieveFailed: ", e);
                jobFinished(params, false);
            }

            @Override
            public void onManagerRetrieved(IHomeScreenNewsManager manager) {
                HomeScreenNewsConfig homeScreenNewsConfig = manager.getHomeScreenNewsConfig();
                onConfigFetched(homeScreenNewsConfig);
                // Passing false means this run is not retried; the next attempt comes from the
                // period.
                jobFinished(params, false);
            }
        });
        // Return true as there's more work to be done with this job.
        // jobFinished is called from the callback when the work is done
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A run stopped by the system is not rescheduled.
        return false;
    }

}
