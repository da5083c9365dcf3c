package com.calsario.sdk.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import sdk.internal.core.DebugConfig;

/**
 * Schedules the periodic upload job under JobSchedulerService.JOB_ID, with any network required.
 * The period is two hours and a minute (debug: 15 minutes 10 seconds), like the upload alarm.
 */
public class JobStartTask implements Runnable {
    private final Context context;

    /**
     * inittimesamp is not read: the job always goes under the one fixed id.
     */
    public JobStartTask(Context context, int inittimesamp) {
        this.context = context;
    }

    @Override
    public void run() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobSchedulerService.jobScheduler = scheduler;
        long period = DebugConfig.debug ? JobSchedulerService.QUARTER_HOUR_PLUS_10S_MILLIS
                : JobSchedulerService.INTERVAL_TWO_HOURS_PLUS_MINUTE_MILLIS;
        JobInfo job = new JobInfo.Builder(JobSchedulerService.JOB_ID, new ComponentName(context, JobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(period)
                .build();
        scheduler.schedule(job);
    }
}
