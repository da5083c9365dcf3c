package com.calsario.sdk.service;

/**
 * Cancels a job scheduled through JobSchedulerService.jobScheduler; nothing to do before one was
 * scheduled.
 */
public class JobCancelTask implements Runnable {
    private final int jobId;

    public JobCancelTask(int jobId) {
        this.jobId = jobId;
    }

    @Override
    public void run() {
        if (JobSchedulerService.jobScheduler != null) {
            JobSchedulerService.jobScheduler.cancel(jobId);
        }
    }
}
