/*
 * Runs a persisted periodic system job that asks the home-screen widget to refresh. The static
 * methods schedule, cancel and look up this job by its fixed JOB_ID. When the system starts the
 * job, the widget manager is fetched asynchronously. A refresh broadcast is sent only if a widget
 * instance exists and more than the configured refresh interval has passed since the last stored
 * refresh. Every branch ends the job through jobFinished without asking for a reschedule.
 */
package com.cyratra.android.plus.home.screen.widget.job;

import android.app.AlarmManager;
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

import com.cyratra.android.plus.home.screen.widget.IWidgetManager;
import com.cyratra.android.plus.home.screen.widget.TBHomeScreenWidget;
import com.cyratra.android.plus.home.screen.widget.WidgetBridgeInternal;
import com.cyratra.android.plus.home.screen.widget.WidgetConfig;
import com.cyratra.android.plus.home.screen.widget.WidgetLocalStorage;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WidgetRefreshJob extends JobService {

  //region Members

  private static final String TAG = WidgetRefreshJob.class.getSimpleName();
  /**
   * Fixed id shared by schedule, cancel and isJobRunning; scheduling again with the same id
   * replaces the earlier job.
   */
  private static final int JOB_ID = 75681145;
  /**
   * Lower bound for the period passed to setPeriodic.
   */
  private static final long DEFAULT_REFRESH_INTERVAL_MS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
  //endregion

  //region Static Functions
  public static void cancelScheduledJob(Context context) {
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      jobScheduler.cancel(JOB_ID);
      Log.v(TAG, "Canceling periodic refresh");
    }
  }

  public static boolean isJobRunning(@NonNull Context context) {
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      // Looks only at the pending jobs the scheduler holds for this app and matches them by id.
      for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
        if (jobInfo.getId() == JOB_ID) {
          return true;
        }
      }
    }
    return false;
  }

  public static void scheduleWidgetUpdate(Context context, long refreshRateMs) {
    Log.d(TAG, "scheduleWidgetUpdate: scheduled periodic widget update");
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      ComponentName componentName = new ComponentName(context, WidgetRefreshJob.class);
      // A requested rate below the floor is raised: 5 minutes becomes 15 minutes, while 30 minutes
      // is kept.
      long refreshRateMsFinal = Math.max(refreshRateMs, DEFAULT_REFRESH_INTERVAL_MS);
      JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
          .setPeriodic(refreshRateMsFinal)
          .setPersisted(true)
          .build();

      jobScheduler.schedule(info);
    } else {
      Log.e(TAG, "scheduleWidgetUpdate: cannot schedule widget periodic refresh");
    }
  }
  //endregion

  //region Job Service implementation
  @Override
  public boolean onStartJob(final JobParameters params) {
    Log.e(TAG, "onStartJob: ");
    // The manager arrives through a callback, so the job keeps running until jobFinished is
    // called.
    WidgetBridgeInternal.getWidgetManagerAsync(new IWidgetManager.WidgetManagerInternalCallback() {
      @Override
      public void onManagerRetrieved(IWidgetManager iWidgetManager) {
        WidgetConfig widgetConfig = iWidgetManager.widgetConfig();
        WidgetLocalStorage widgetLocalStorage = iWidgetManager.getWidgetLocalStorage();
        // Uses the refresh interval from the widget config, which is separate from the period the
        // job was scheduled with.
        boolean widgetRefreshIntervalPassed = didIntervalPass(
            widgetLocalStorage.getLastWidgetRefreshTimestamp(),
            widgetConfig.getWidgetRefreshIntervalMs(),
            System.currentTimeMillis());
        if (iWidgetManager.isWidgetInstanceExist()) {
          if (widgetRefreshIntervalPassed) {
            Log.d(TAG, "onStartJob: send refresh widget broadcast");
            TBHomeScreenWidget.sendRefreshBroadcast(getApplicationContext());
            jobFinished(params, false);
          } else {
            Log.i(TAG, "onStartJob: trying to refresh Widget content before refresh interval have passed. Ignoring call.");
            jobFinished(params, false);
          }
        } else {
          Log.i(TAG, "onStartJob: there is no active widgets on home screen. Ignoring call.");
          jobFinished(params, false);
        }
      }

      @Override
      public void onManagerRetrieveFailed(Throwable e) {
        jobFinished(params, false);
      }
    });
    // Returning true tells the system the work continues after this method returns, so each
    // callback branch has to call jobFinished to release the job.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    Log.w(TAG, "onStopJob: job was stopped by the system");
    // Returning false asks the system not to reschedule the run it stopped.
    return false;
  }
  //endregion

  private boolean didIntervalPass(long lastWidgetRefreshTimestamp, long widgetRefreshIntervalMs, long now) {
    // The comparison is strict: with the last refresh at 1,000 and a 900,000 ms interval, now
    // 901,000 gives false and now 901,001 gives true.
    return (now - lastWidgetRefreshTimestamp) > widgetRefreshIntervalMs;
  }
}
