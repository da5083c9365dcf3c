/*
 * Periodic job, run at least 30 days apart, that resets the rendered-notification count. It clears
 * the count only once the render limit has been reached and the reset-interval check against the
 * last-limit-reached timestamp passes. The manager is fetched asynchronously, and onStartJob
 * returns true until a callback calls jobFinished. On reset it sends a reset analytics event and
 * zeroes the count. It also sets both the last app launch and the last-limit-reached timestamps to
 * now, then asks the manager to reschedule. In every other case it finishes without changing
 * anything.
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
public class ReEngagedNotificationResetJob extends JobService {

    private static final String TAG = ReEngagedNotificationResetJob.class.getSimpleName();
    /**
     * Different from the refresh job's id, so the two jobs are scheduled and cancelled
     * independently.
     */
    private static final int JOB_ID = 67494667;
    /**
     * Floor for this job's period: 30 days.
     */
    private static final long REFRESH_JOB_MINIMUM_INTERVAL_MS = TimeUnit.DAYS.toMillis(30);

    /**
     * Reports true for any scheduled instance with this id, not just one that is executing right
     * now.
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

    public static void schedulePeriodicResetJob(@NonNull Context context, long intervalMs) {
        final JobScheduler systemService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (systemService != null) {
            ComponentName serviceComponent = new ComponentName(context, ReEngagedNotificationResetJob.class);
            // The requested interval is clamped to at least 30 days. For example, 7 days becomes
            // 30 days, while 60 days stays 60.
            long refreshInterval = Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, intervalMs);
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
        final JobScheduler systemService = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (systemService != null) {
            systemService.cancel(JOB_ID);
            Logger.v(TAG, "Canceling periodic refresh");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob: ");
        TBReEngagedNotificationBridgeInternal.getEngagedNotificationManagerAsync(new IReEngagedNotificationManager.ReEngagedNotificationsCallback() {
            @Override
            public void onManagerRetrieveFailed(final Throwable e) {
                Logger.e(TAG, "onManagerRetrieveFailed: " + e);
                // false means no retry; the next periodic run tries again.
                ReEngagedNotificationResetJob.this.jobFinished(params, false);
            }

            @Override
            public void onManagerRetrieved(final @NonNull IReEngagedNotificationManager manager) {
                ReEngagedNotificationConfig engagedNotificationConfig = manager.getEngagedNotificationConfig();
                TBReEngagedNotificationLocalStorage localStorage = manager.getLocalStorage();

                int countOfRenderedNotifications = localStorage.getCountOfRenderedNotifications();
                // Read up front but only used when the limit has been reached.
                long lastLimitReachedTimestamp = localStorage.getLastLimitReachedTimestamp();

                int notificationRenderLimit = engagedNotificationConfig.getNotificationRenderLimit();
                boolean notificationRenderLimitReached = countOfRenderedNotifications >= notificationRenderLimit;

                // Below the limit there is nothing to reset. For example, with a limit of 3 and a
                // count of 2, this run does nothing.
                if (notificationRenderLimitReached) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long notificationResetIntervalMs = engagedNotificationConfig.getNotificationResetIntervalMs();
                    // The interval is measured from the last-limit-reached timestamp, not from the
                    // last app launch.
                    boolean notificationResetIntervalPassed = ScheduledNotificationRenderingRestrictionsUtil.didIntervalPass(lastLimitReachedTimestamp, notificationResetIntervalMs, currentTimeMillis);
                    if (notificationResetIntervalPassed) {
                        Log.i(TAG, "resetShowedNotificationsIfNeeded: limit is reached and interval passed, reset notification counter");
                        manager.getAnalyticsManager().resetReEngagementNotification();
                        // Zeroing the count is what lets the refresh job's limit check pass again.
                        localStorage.setCountOfRenderedNotifications(0);
                        // Setting the last launch to now means the refresh job's inactivity check
                        // starts counting from this reset, not from an older launch.
                        localStorage.setLastAppLaunchTimestamp(currentTimeMillis);
                        // Setting this to now makes a later reset wait a full reset interval
                        // measured from this moment.
                        localStorage.setLastLimitReachedTimestamp(currentTimeMillis);
                        // Hands control back to the refresh schedule.
                        manager.rescheduleJob();
                        ReEngagedNotificationResetJob.this.jobFinished(params, false);
                    } else {
                        Log.i(TAG, "resetShowedNotificationsIfNeeded: trying to reset notification counter before iterval have passed, ignoring the call");
                        // The limit is still reached, so the counter is left as is until a later
                        // run finds the interval has passed.
                        ReEngagedNotificationResetJob.this.jobFinished(params, false);
                    }
                } else {
                    Log.i(TAG, "resetShowedNotificationsIfNeeded: trying to reset notification counter before limit have reached, ignoring the call");
                    ReEngagedNotificationResetJob.this.jobFinished(params, false);
                }
            }
        });
        // true keeps the job alive until a callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.w(TAG, "onStopJob: Job was stopped by OS");
        // false asks for no retry of the interrupted run. The pending manager callback may still
        // run afterwards.
        return false;
    }
}
