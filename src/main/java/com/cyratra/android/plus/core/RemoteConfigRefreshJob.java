package com.cyratra.android.plus.core;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.ISdkPlusCore;

/**
 * The job service runs periodically and when triggered, it will try and load a new remote config to the SDK.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RemoteConfigRefreshJob extends JobService {
    /**
     * A fixed id, so scheduling again replaces the existing job instead of adding a second one.
     */
    private static final int JOB_ID = 64879728;
    /**
     * 15 minutes (900,000 ms), the smallest periodic interval JobScheduler accepts.
     */
    private static final long REFRESH_JOB_MINIMUM_INTERVAL_MS = 15 * 60 * 1000;
    private static final String BUNDLE_EXTRAS_REFRESH_INTERVAL_MS = "com.cyratra.android.plus.core.remote_config.extras.refreshIntervalMs";
    private static final String TAG = RemoteConfigRefreshJob.class.getSimpleName();

    /**
     * Cancels by the shared JOB_ID; if no job is scheduled, this does nothing.
     */
    public static void cancelRemoteConfigRefreshJob(Context context) {
        Log.d(TAG, "Canceling periodic config refresh");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Log.e(TAG, "scheduleRemoteConfigRefreshJob: failed to cancel the job: jobScheduler is null");
            return;
        }
        jobScheduler.cancel(JOB_ID);
    }

    /**
     * Skips scheduling when a job with the same effective interval is already pending, so the
     * current period is not restarted.
     */
    public static void rescheduleJobIfNeeded(@NonNull Context context, long newRefreshIntervalMs) {
        Log.d(TAG, "rescheduleJobIfNeeded() called with: refreshIntervalMs = [" + newRefreshIntervalMs + "]");
        if (shouldRescheduleJob(context, newRefreshIntervalMs)) {
            scheduleRemoteConfigRefreshJob(context, newRefreshIntervalMs);
            Log.i(TAG, "rescheduleJobIfNeeded: Job rescheduled");
        }
    }

    /**
     * Schedules a job service that checks on for remote config retrieval periodically.
     *
     * @param context to get the job scheduler
     */
    public static void scheduleRemoteConfigRefreshJob(@NonNull Context context, long newRefreshIntervalMs) {
        Log.d(TAG, "scheduleRemoteConfigRefreshJob() called with: refreshIntervalMs = [" + newRefreshIntervalMs + "]");

        // Make sure we use a job scheduler
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Log.e(TAG, "scheduleRemoteConfigRefreshJob: failed to schedule the job: jobScheduler is null");
            return;
        }

        ComponentName refreshJobComponent = new ComponentName(context, RemoteConfigRefreshJob.class);

        // Minimum periodic interval is 15 minutes
        long minIntervalMs = Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, newRefreshIntervalMs);
        JobInfo.Builder remoteConfigRefreshJobBuilder = new JobInfo.Builder(JOB_ID, refreshJobComponent);
        remoteConfigRefreshJobBuilder
                .setPeriodic(minIntervalMs)
                .setPersisted(true);

        PersistableBundle bundle = new PersistableBundle();
        // The bundle keeps the requested interval, which may be below the clamped period.
        bundle.putLong(BUNDLE_EXTRAS_REFRESH_INTERVAL_MS, newRefreshIntervalMs);
        remoteConfigRefreshJobBuilder.setExtras(bundle);

        jobScheduler.schedule(remoteConfigRefreshJobBuilder.build());
    }

    /**
     * Checks if the remote config refresh interval should be rescheduled.
     * The job should be scheduled if it's not currently scheduled, or if the current interval is different from the new interval.
     *
     * @param context             Application context
     * @param newRefreshIntervalMs The current refresh interval in milliseconds
     * @return True if the job should be rescheduled, otherwise false
     */
    private static boolean shouldRescheduleJob(@NonNull Context context, long newRefreshIntervalMs) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = null;
        if (jobScheduler != null) {
            // Only pending jobs with JOB_ID are checked; jobs from other components are ignored.
            for (JobInfo info : jobScheduler.getAllPendingJobs()) {
                if (info.getId() == JOB_ID) {
                    jobInfo = info;
                    break;
                }
            }
        }

        // Job is not currently scheduled, should reschedule
        if (jobInfo == null) {
            Log.d(TAG, "shouldRescheduleJob: job is not currently scheduled. Should reschedule.");
            return true;
        }

        // job interval has changes -> should reschedule (compared with the interval actually scheduled)
        if (jobInfo.getIntervalMillis() != Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, newRefreshIntervalMs)) {
            Log.d(TAG, "shouldRescheduleJob: job interval has changed. Should reschedule.");
            return true;
        }

        // The job is already running and the interval hasn't changed, no need to reschedule
        Log.d(TAG, "shouldRescheduleJob: job is already running with the correct interval. No need to reschedule.");
        return false;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob() called");
        // The work runs asynchronously, so every path must call jobFinished or the job stays held
        // until the system stops it.
        BridgeInternalCore.getSdkPlusCoreAsync(new InternalSdkPlusCoreInitCallback() {
            @Override
            public void onSdkPlusCoreInitSuccessful(ISdkPlusCore sdkPlusCore) {
                Log.d(TAG, "onSdkPlusCoreInitSuccessful() called");
                sdkPlusCore.getConfigManager().triggerAsyncConfigsUpdate(new ConfigManager.AsyncConfigsUpdateCallback() {
                    @Override
                    public void onConfigUpdatedSuccessfully() {
                        Log.d(TAG, "onConfigUpdatedSuccessfully() called");
                        // Passing false means no retry; the next period runs as usual.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onConfigUpdateFailed(Throwable throwable) {
                        Log.e(TAG, "onConfigUpdateFailed: ", throwable);
                        jobFinished(params, false);
                    }
                });
            }

            @Override
            public void onSdkPlusCoreInitFailed(Throwable throwable) {
                Log.e(TAG, "onSdkPlusCoreInitFailed: ", throwable);
                jobFinished(params, false);
            }
        });

        // Returning true tells the system the work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.w(TAG, "onStopJob: RemoteConfigRefreshJob job was stopped");
        // A stopped run is not retried; the periodic schedule stays in place.
        return false; // Returning false means the job should not be rescheduled
    }
}
