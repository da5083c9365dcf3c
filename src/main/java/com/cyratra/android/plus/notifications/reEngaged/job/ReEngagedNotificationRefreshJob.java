/*
 * Periodic job that decides whether to show the re-engagement notification. onStartJob fetches the
 * manager asynchronously and returns true, keeping the job alive until a callback calls
 * jobFinished. If the rendered count has reached the configured limit, the job cancels itself and
 * has the manager schedule the reset job, without rendering. Otherwise it renders only when the
 * last-launch interval check passes. Every path ends with jobFinished(params, false), leaving the
 * next run to the periodic schedule.
 */
package com.cyratra.android.plus.notifications.reEngaged.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.notifications.reEngaged.IReEngagedNotificationManager;
import com.cyratra.android.plus.notifications.reEngaged.ReEngagedNotificationConfig;
import com.cyratra.android.plus.notifications.reEngaged.TBReEngagedNotificationBridgeInternal;
import com.cyratra.android.plus.notifications.reEngaged.TBReEngagedNotificationLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;
import com.cyratra.android.utils.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ReEngagedNotificationRefreshJob extends JobService {

    private static final String TAG = ReEngagedNotificationRefreshJob.class.getSimpleName();


    /**
     * The same id is used by isJobRunning, scheduling and cancelling. Scheduling again with this
     * id replaces the existing job rather than adding a second one.
     */
    private static final int JOB_ID = 67493667;
    /**
     * Floor for the period passed to setPeriodic.
     */
    private static final long REFRESH_JOB_MINIMUM_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * Checks the scheduler's pending list, so a scheduled periodic job counts even when it is not
     * executing right now.
     */
    public static boolean isJobRunning(@NonNull Context context) {
        JobScheduler systemService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (systemService != null) {
            List<JobInfo> pendingJobs = systemService.getAllPendingJobs();
            for (JobInfo pendingJob : pendingJobs) {
                if (pendingJob.getId() == JOB_ID) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void scheduleEngagedNotificationRefreshJob(@NonNull Context context, long intervalMs) {
        final JobScheduler systemService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (systemService != null) {
            ComponentName serviceComponent = new ComponentName(context, ReEngagedNotificationRefreshJob.class);
            // The requested interval is clamped to at least one day. For example, 6 hours becomes
            // 1 day, while 3 days stays 3 days; zero or negative values also become 1 day.
            long refreshInterval = Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, intervalMs);
            // setPersisted(true) keeps the schedule across reboots, and it needs the
            // RECEIVE_BOOT_COMPLETED permission.
            JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceComponent)
                    .setPeriodic(refreshInterval)
                    .setPersisted(true)
                    .build();
            systemService.schedule(jobInfo);
        } else {
            Logger.e(TAG, "scheduleEngagedNotification:error can't get JobScheduler reference ");
        }
    }

    public static void cancelJob(@NonNull Context context) {
        JobScheduler systemService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (systemService != null) {
            systemService.cancel(JOB_ID);
            Logger.v(TAG, "Canceling periodic refresh");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob: called");
        // The decision is made in the callback. Until jobFinished is called, the system keeps the
        // job running.
        TBReEngagedNotificationBridgeInternal.getEngagedNotificationManagerAsync(new IReEngagedNotificationManager.ReEngagedNotificationsCallback() {
            @Override
            public void onManagerRetrieveFailed(final Throwable e) {
                Logger.e(TAG, "onStartJob: jailed to update notification: onManagerRetrieveFailed: ", e);
                // false means this run is not retried; the periodic schedule still fires the next
                // run.
                ReEngagedNotificationRefreshJob.this.jobFinished(params, false);
            }

            @Override
            public void onManagerRetrieved(final @NonNull IReEngagedNotificationManager manager) {
                ReEngagedNotificationConfig engagedNotificationConfig = manager.getEngagedNotificationConfig();
                TBReEngagedNotificationLocalStorage localStorage = manager.getLocalStorage();

                int countOfRenderedNotifications = localStorage.getCountOfRenderedNotifications();
                int notificationRenderLimit = engagedNotificationConfig.getNotificationRenderLimit();
                // For example, a limit of 3 is reached once the count is 3 or more. A limit of 0
                // is reached at once, so nothing is ever rendered.
                boolean notificationRenderLimitReached = countOfRenderedNotifications >= notificationRenderLimit;

                long lastAppLaunchTimestamp = localStorage.getLastAppLaunchTimestamp();
                long nonActiveIntervalMs = engagedNotificationConfig.getNonActiveIntervalMs();
                long currentTimeMillis = System.currentTimeMillis();
                // Computed before the limit check but used only when the limit has not been
                // reached.
                boolean didLastAppLaunchIntervalPassed = ScheduledNotificationRenderingRestrictionsUtil.didIntervalPass(lastAppLaunchTimestamp, nonActiveIntervalMs, currentTimeMillis);

                // At the limit the refresh job is cancelled and the reset job takes over.
                if (notificationRenderLimitReached) {
                    Log.i(TAG, "onManagerRetrieved: cannot render notification, notifications limit reached");
                    // The limit is checked first, so at the limit nothing renders even if the
                    // inactivity interval has passed.
                    ReEngagedNotificationRefreshJob.cancelJob(manager.getContext());
                    manager.scheduleResetJob();
                    ReEngagedNotificationRefreshJob.this.jobFinished(params, false);
                    return;
                }

                // Renders only after the configured inactivity interval has elapsed since the last
                // launch.
                if (didLastAppLaunchIntervalPassed) {
                    // Rendering may finish after jobFinished, because the renderer loads its image
                    // asynchronously.
                    manager.renderEngagedNotification();
                    ReEngagedNotificationRefreshJob.this.jobFinished(params, false);
                } else {
                    Log.i(TAG, "onManagerRetrieved: trying to refresh Notification before refreshNotification interval have passed. Ignoring call.");
                    ReEngagedNotificationRefreshJob.this.jobFinished(params, false);
                }
            }
        });
        // true tells the system that work continues asynchronously, after onStartJob returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.w(TAG, "onStopJob: Job was stopped by OS");
        // false asks for no retry of the interrupted run. The pending manager callback can still
        // run after this.
        return false;
    }
}
