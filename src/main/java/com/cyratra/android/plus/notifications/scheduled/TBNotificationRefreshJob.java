/*
 * Runs a persisted periodic JobScheduler job that refreshes scheduled-notification content. Static
 * methods schedule, cancel and look up the single job under JOB_ID, packing the categories and the
 * requested interval into job extras. Each run gets the manager asynchronously from
 * ScheduledBridgeInternal, skips if the trigger interval has not passed, may dismiss the shown
 * notification, checks kill-switch, feature-flag and rendering restrictions, then refreshes or
 * stops. Each path ends in jobFinished; onNotificationUpdateFinished first reschedules the job
 * when the configured interval differs from the one stored at scheduling time.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.core.kill_switch.KillSwitchUtil;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Task to update the content of the notification in the background.
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBNotificationRefreshJob extends JobService {

    private static final String TAG = TBNotificationRefreshJob.class.getSimpleName();

    /**
     * Fixed id shared by schedule, cancel and isJobRunning; scheduling again with the same id
     * replaces the existing job.
     */
    private static final int JOB_ID = 64879717;
    /**
     * 1000 * 60 * 15 = 900000 ms, the lower bound applied to the job period.
     */
    private static final long REFRESH_JOB_MINIMUM_INTERVAL_MS = 1000 * 60 * 15; //15 minutes is the minimum interval according to the Android doc.
    private static final String BUNDLE_EXTRAS_CATEGORIES = "com.cyratra.android.plus.notification.job.extras.categories";
    private static final String BUNDLE_EXTRAS_REFRESH_INTERVAL_MS = "com.cyratra.android.plus.notification.job.extras.refreshIntervalMs";
    /**
     * Used both to join categories into one extras string and to split them back, so a category
     * containing this text would come back as several entries.
     */
    private static final String CATEGORIES_DELIMITER = ", ";

    public static boolean isJobRunning(@NonNull Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Scans pending jobs for JOB_ID; if no JobScheduler is available, the job is reported
            // as not running.
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : allPendingJobs) {
                if (jobInfo.getId() == JOB_ID) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void cancelNotificationRefreshJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(JOB_ID);
            Logger.v(TAG, "Canceling periodic refresh");
        }
    }

    public static void scheduleNotificationRefreshJob(@NonNull Context context, @NonNull List<String> categories,
                                                      long refreshIntervalMs) {
        Logger.d(TAG, "scheduleNotificationRefreshJob() called with: categories = [" + categories +
                "], refreshIntervalMs = [" + refreshIntervalMs + "]");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            final ComponentName serviceName = new ComponentName(context, TBNotificationRefreshJob.class);
            // Clamps the period: a 5 minute request (300000 ms) becomes 900000 ms, while a 30
            // minute request stays 1800000 ms.
            long jobIntervalMs = Math.max(REFRESH_JOB_MINIMUM_INTERVAL_MS, refreshIntervalMs);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
            builder.setPeriodic(jobIntervalMs);
            // Persisted so the job survives a reboot, which requires the app to hold the
            // RECEIVE_BOOT_COMPLETED permission.
            builder.setPersisted(true);
            PersistableBundle extras = new PersistableBundle();
            extras.putString(BUNDLE_EXTRAS_CATEGORIES, TextUtils.join(CATEGORIES_DELIMITER, categories));
            // Stores the unclamped request, not jobIntervalMs, because
            // onNotificationUpdateFinished compares it with the raw config value; with 300000
            // stored and 300000 configured, no reschedule happens even though the real period is
            // 900000.
            extras.putLong(BUNDLE_EXTRAS_REFRESH_INTERVAL_MS, refreshIntervalMs);
            builder.setExtras(extras);
            jobScheduler.schedule(builder.build());
        } else {
            Logger.e(TAG, "scheduleNotificationRefreshJob error can't get JobScheduler reference");
        }
    }

    /**
     * Runs only after the trigger-interval check in onStartJob passes. Dismissal comes before the
     * restriction checks, so a zero idle timeout clears the notification even on runs that are
     * then blocked.
     */
    private void onManagerRetrieved(IScheduledNotificationsInternal notificationManager,
                                    JobParameters params,
                                    ScheduledNotificationRenderingRestrictionsUtil renderingRestrictionsUtil) {
        FrequentCrashBlockConfig frequentCrashBlockConfig = notificationManager.getFrequentCrashBlockConfig();
        ScheduledNotificationsConfig scheduledNotificationsConfig = notificationManager.getNotificationConfig();
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroup = notificationManager.getEngagementGroupsHelper()
                .getCurrentEngagementGroup();

        if (shouldDismissExistingNotification(engagementGroup)) {
            Log.i(TAG, "shouldDismissExistingNotification: true, auto-dismissing existing notification (if exists)");
            notificationManager.getScheduledNotificationController().dismissNotification();
        }

        // All three restriction checks are computed before the decision, and any one of them being
        // true ends the run without a refresh.
        boolean isBlockedByKillSwitch = KillSwitchUtil.isNotificationBlockedByFrequentCrashes
                (getApplicationContext(), frequentCrashBlockConfig);
        boolean isBlockedByFeatureFlag = !scheduledNotificationsConfig.isScheduledNotificationsFeatureEnabled();
        boolean isBlockedByRenderingRestrictions =
                renderingRestrictionsUtil.isNotificationRenderingRestricted(engagementGroup, scheduledNotificationsConfig);
        if (isBlockedByKillSwitch || isBlockedByFeatureFlag || isBlockedByRenderingRestrictions) { //notification rendering is restricted
            //notification rendering is not allowed now, finishing job, update will happen in next run.
            Log.i(TAG, "onManagerRetrieved: notification rendering is restricted: " +
                    "isBlockedByKillSwitch = [" + isBlockedByKillSwitch + "] " +
                    "isBlockedByFeatureFlag = [" + isBlockedByFeatureFlag + "] " +
                    "isBlockedByRenderingRestrictions = [" + isBlockedByRenderingRestrictions + "]");
            onNotificationUpdateFinished(notificationManager, params);
        } else { //No restrictions, go ahead and refreshNotification
            String categoryString = params.getExtras().getString(BUNDLE_EXTRAS_CATEGORIES);
            // A missing categories extra ends the run without refreshing, though the interval
            // comparison in onNotificationUpdateFinished still runs.
            if (categoryString == null) {
                Log.e(TAG, "onManagerRetrieved: notification category list is empty");
                onNotificationUpdateFinished(notificationManager, params);
            } else {
                refreshNotification(notificationManager, new ArrayList<String>(Arrays.asList(categoryString.split(CATEGORIES_DELIMITER))), params);
            }
        }
    }

    private void refreshNotification(final IScheduledNotificationsInternal notificationManager,
                                     List<String> categories, final JobParameters params) {
        // Both outcomes finish the job the same way, so a failed refresh is not retried until the
        // next period.
        NotificationRefreshCallback internalRefreshCallback = new NotificationRefreshCallback() {
            @Override
            public void onNotificationRefreshFailed(Throwable t) {
                Log.e(TAG, "Failed to refresh Notification content with error: " + t.getMessage());
                onNotificationUpdateFinished(notificationManager, params);
            }

            @Override
            public void onNotificationRefreshSuccessful() {
                Log.i(TAG, "Notification content refreshed successfully!");
                onNotificationUpdateFinished(notificationManager, params);
            }
        };
        notificationManager.getScheduledNotificationController().refreshNotification(categories, internalRefreshCallback);
    }

    /**
     * Call that must be in all places the job stop
     *
     * @param notificationManager - the ScheduledNotificationManager class
     * @param params              - the Job parameters sent to the onStartJob method.
     */
    private void onNotificationUpdateFinished(IScheduledNotificationsInternal notificationManager,
                                              JobParameters params) {
        // Example: scheduled with 900000 and config now giving 3600000, the job is rescheduled at
        // 3600000 with the same categories; equal values skip rescheduling.
        long currentRefreshInterval = params.getExtras().getLong(BUNDLE_EXTRAS_REFRESH_INTERVAL_MS);
        long desiredRefreshInterval = notificationManager.getNotificationConfig().getJobTriggerIntervalMs();
        if (currentRefreshInterval != desiredRefreshInterval) {
            Log.i(TAG, "onNotificationUpdateFinished: notification RefreshInterval has changed. Rescheduling job");
            String categoryString = params.getExtras().getString(BUNDLE_EXTRAS_CATEGORIES);
            // Missing or empty category text gives an empty list rather than a list with one empty
            // entry.
            List<String> categoryList = TextUtils.isEmpty(categoryString) ? new ArrayList<String>() :
                    new ArrayList<>(Arrays.asList(categoryString.split(CATEGORIES_DELIMITER)));
            scheduleNotificationRefreshJob(notificationManager.getApplicationContext(), categoryList, desiredRefreshInterval);
        }
        // False tells the scheduler not to retry this run; the periodic schedule itself continues.
        jobFinished(params, false /* No reschedule needed */);
    }

    /**
     * Checks the idle notification timeout of the current engagement group.
     *
     * @return - true if the idle notification timeout is 0, false otherwise (including -1).
     * @param engagementGroups - the current engagement group.
     */
    private boolean shouldDismissExistingNotification(ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroups) {
        boolean shouldDismissExistingNotification = false;
        // Only a timeout of exactly 0 returns true; -1 and every other value, positive ones
        // included, return false.
        long notificationTimeoutMs = engagementGroups.getNotificationsConfig()
                .getIdleNotificationTimeoutMs();
        if (notificationTimeoutMs == -1L) {
            shouldDismissExistingNotification = false;
        } else if (notificationTimeoutMs == 0) {
            shouldDismissExistingNotification = true;
        }
        return shouldDismissExistingNotification;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob() called");
        // Each callback path must reach jobFinished, because onStartJob returns true and the job
        // stays active until then or until the system stops it.
        IScheduledNotificationsInternal.ScheduledManagerInternalCallback managerCallback = new IScheduledNotificationsInternal.ScheduledManagerInternalCallback() {
            @Override
            public void onManagerRetrieveFailed(Throwable t) {
                Log.e(TAG, "onStartJob: failed to update notification: onManagerRetrieveFailed: ", t);
                jobFinished(params, false /* No need to reschedule the job */);
            }

            @Override
            public void onManagerRetrieved(IScheduledNotificationsInternal scheduledManager) {
                ScheduledNotificationsConfig notificationConfig = scheduledManager.getNotificationConfig();
                ScheduledNotificationRenderingRestrictionsUtil renderingRestrictionsUtil =
                        scheduledManager.getRenderRestrictionsUtil();
                // Runs arriving before the configured trigger interval has passed finish
                // immediately, without rescheduling or any dismissal.
                if (renderingRestrictionsUtil.didJobTriggerIntervalPass(notificationConfig.getJobTriggerIntervalMs())) {
                    TBNotificationRefreshJob.this.onManagerRetrieved(scheduledManager, params, renderingRestrictionsUtil);
                } else {
                    Log.i(TAG, "onStartJob: trying to refresh Notification content before refreshNotification interval have passed. Ignoring call.");
                    jobFinished(params, false);
                }
            }
        };
        ScheduledBridgeInternal.getScheduledNotificationManagerAsync(managerCallback);
        return true; //Work not finished. Telling manager to hold a wake lock until we call jobFinished()
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        //Called by the OS before the scheduler calls jobFinished(). Returning false: the job is not rescheduled.
        Log.w(TAG, "Job stopped by OS");
        return false;
    }
}
