/*
 * A JobService whose onStartJob queues JobStartRunnable on TaskExecutor and returns true at once.
 * Returning true means the job is still running after the method returns. onStopJob returns false,
 * so the system does not reschedule a stopped job. startJob and cancelJob are static entry points
 * that only queue JobStartTask or JobCancelTask. The static jobScheduler field is shared state
 * that is not touched in this class.
 */
package com.calsario.sdk.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import sdk.internal.core.util.TaskExecutor;

@SuppressLint("all")
public class JobSchedulerService extends JobService {
    public static JobScheduler jobScheduler;
    public static final long INTERVAL_TWO_HOURS_MILLIS = TimeUnit.HOURS.toMillis(2);
    public static final long INTERVAL_TWO_HOURS_PLUS_MINUTE_MILLIS = INTERVAL_TWO_HOURS_MILLIS + TimeUnit.MINUTES.toMillis(1);
    public static final long QUARTER_HOUR_MILLIS = TimeUnit.MINUTES.toMillis(15);
    public static final long QUARTER_HOUR_PLUS_10S_MILLIS = QUARTER_HOUR_MILLIS + TimeUnit.SECONDS.toMillis(10);
    public static final int JOB_ID = 0;

    @Override
    public boolean onStartJob(final JobParameters params) {
        TaskExecutor.execute(new JobStartRunnable(this, params));
        // Returning true keeps the job active after this call, so the system holds the job open
        // until jobFinished is called for these params.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning false means the job is not rescheduled when the system stops it.
        return false;
    }

    public static void startJob(Context context, int inittimesamp) {
        TaskExecutor.execute(new JobStartTask(context, inittimesamp));
    }

    public static void cancelJob(final int initid) {
        TaskExecutor.execute(new JobCancelTask(initid));
    }
}
