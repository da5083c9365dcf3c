/*
 * JobScheduler entry point that hands each started job to the SDK's job executor as a task built
 * from the job parameters.
 */
package tct.gpdatahub.sdk.gpupload.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobsService extends JobService {

    // jobservice 在回到主线程执行，
    // 如果这里的逻辑处理的耗时比较久，会导致ANR
    @Override
    public boolean onStartJob(JobParameters params) {
        JobExecutor.execute(JobTaskFactory.create(this, params));
        // Returning true tells JobScheduler the job is still running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job it stops.
        return false;
    }
}
