package com.calsario.sdk.service;

import android.app.job.JobParameters;

/**
 * The upload job's work: uploads when due, then tells the system the job is done.
 */
public class JobStartRunnable implements Runnable {
    private final JobSchedulerService service;
    private final JobParameters params;

    public JobStartRunnable(JobSchedulerService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        JobSchedulerCompat.uploadIfDue(service);
        service.jobFinished(params, false);
    }
}
