/*
 * Keeps one pending reminder job scheduled through JobScheduler. A JobStore holds the next entry,
 * a name plus a due time. The static methods write that entry, adjust its time and register job
 * JOB_ID to fire at entry.time. When the job runs, onStartJob works on a background thread and
 * checks the stored entry against its config. It may show the reminder, stores an entry one
 * interval ahead, and then rescheduleNext schedules again. All paths use one job id, so each
 * schedule call replaces the pending job.
 */
package com.ralsadex.clean.plugin.notification;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralsadex.clean.plugin.debug.PlugInLog;
import com.ralsadex.clean.plugin.notification.config.PlugInConfig;
import com.ralsadex.clean.plugin.refresh.PlugInRefresher;
import com.ralsadex.clean.plugin.task.BackgroundExecutor;

import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class NotificationService extends JobService {
    public static final String LOG_TAG = "Clean_PlugIn";
    /**
     * The single id shared by every schedule call, so a new schedule replaces any pending job with
     * it.
     */
    public static final int JOB_ID = 101;

    public static void startNotification(Context context, final String name) {
        JobStore j = new JobStore();
        PlugInConfig config = NotificationHelper.getConfig(context, name);
        JobStore.JobEntry entry = new JobStore.JobEntry();
        entry.name = name;
        // Due one config interval from now; with a 6-hour interval the entry is due 6 hours later.
        entry.time = config.intervalMillis + System.currentTimeMillis();
        j.save(context, entry);
        JobStore.JobEntry entries[] = new JobStore.JobEntry[1];
        // The job is scheduled from entries[0] as load fills it, not from the local entry.
        j.load(context, entries);
        scheduleIfPresent(context, entries[0]);
    }

    /**
     * Only stores the entry; no job is registered until something else schedules it.
     */
    public static void scheduleNotification(Context context, final String name) {
        PlugInConfig config = NotificationHelper.getConfig(context, name);
        JobStore.JobEntry entry =  new JobStore.JobEntry();
        entry.name = name;
        entry.time = config.intervalMillis + System.currentTimeMillis();
		new JobStore().save(context, entry);
    }

    public static void scheduleInitial(Context context) {
        // Runs the same adjustments as after a job, starting from whatever entry is stored.
        rescheduleNext(context, new JobStore.JobEntry[1], new JobStore());
    }

    private static void rescheduleNext(Context context, JobStore.JobEntry[] entries, JobStore j) {
        j.load(context, entries);
        // With no stored entry nothing is rescheduled and no job is registered.
        if (entries[0] == null) {
            return;
        }

        long base = NotificationHelper.getBaseTime(context);
        // Enforces a gap of at least two hours after the base time. For example, a base of 10:00
        // and a due time of 11:00 move the entry to 12:00.
        if (entries[0].time - base < TimeUnit.HOURS.toMillis(2)) {
            entries[0].time = base + TimeUnit.HOURS.toMillis(2);
        }
        long quiet = NotificationHelper.quietOffset(entries[0].time);
        if (quiet != 0) {
            entries[0].time += quiet;
        }
        PlugInConfig config = NotificationHelper.getConfig(context, entries[0].name);
        // Once the show limit is reached, the earlier adjustments are discarded and the entry is
        // set to now plus getDelay(now).
        if (config != null && config.shownCount >= config.maxShown) {
            long time = NotificationHelper.getDelay(System.currentTimeMillis());
            entries[0].time = System.currentTimeMillis() + time;
        }
        // Applied last, so any recorded click overrides every earlier adjustment and puts the next
        // run 48 hours from now.
        if (config != null && config.clicks >= 1) {
            entries[0].time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1) * 48;
        }

        // The entry is saved and reloaded, then scheduled from what the store returns.
        j.save(context, entries[0]);
        j.load(context, entries);
        scheduleIfPresent(context, entries[0]);
    }

    public static void scheduleJob(Context context, JobStore.JobEntry entry) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.d(LOG_TAG, "doService");
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, NotificationService.class));
            long schedulingDelay = entry.time - System.currentTimeMillis();
            // The minimum latency and the override deadline are equal, which asks the system to
            // run the job at that delay.
            builder.setMinimumLatency(schedulingDelay);
            builder.setOverrideDeadline(schedulingDelay);
            scheduler.schedule(builder.build());
            if (PlugInLog.enabled) {
                Log.i(PlugInLog.TAG, "nextJob:" + entry.name + " delay:" + TimeUnit.MILLISECONDS.toSeconds(schedulingDelay));
            }
        }
    }

    private static void scheduleIfPresent(Context context, JobStore.JobEntry entry) {
        if (entry != null) {
            scheduleJob(context, entry);
        }
    }

    /**
     * Work runs on a background executor, and jobFinished is called with no reschedule once
     * that work completes.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Returning true below keeps the job alive until jobFinished is called from this worker.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The refresh runs before the stored entry is read.
                PlugInRefresher.refresh(getApplicationContext());
                JobStore j = new JobStore();
                JobStore.JobEntry[] entries = new JobStore.JobEntry[1];
                j.load(getApplicationContext(), entries);
                JobStore.JobEntry entry = entries[0];
                if (entry != null) {
                    PlugInConfig config = NotificationHelper.getConfig(NotificationService.this, entry.name);
                    // A missing or disabled config, or an entry not yet due, skips straight to
                    // rescheduleNext.
                    if (config != null && config.enabled && entry.time <= System.currentTimeMillis()) {
                        long base = NotificationHelper.getBaseTime(getApplicationContext());
                        // run only outside the quiet window and while the show/click limits are not reached
                        boolean doIt =
                                entry.time - base >= TimeUnit.HOURS.toMillis(2) &&
                                        NotificationHelper.quietOffset(entry.time) == 0 &&
                                        config.shownCount < config.maxShown &&
                                        config.clicks < config.maxClicks;
                        if (doIt) {
                            boolean ready = config.isReady(getApplicationContext());
                            JobStore.JobEntry newEntry = new JobStore.JobEntry();
                            newEntry.name = entry.name;
                            // This entry is saved whether or not the config is ready, so a
                            // not-ready reminder still moves forward one interval; with 4 hours,
                            // the next attempt is 4 hours from now.
                            newEntry.time = config.intervalMillis + System.currentTimeMillis();
                            if (ready) {
                                // Both keys are removed before the reminder is shown and the run
                                // is recorded.
                                NotificationHelper.removeKey(getApplicationContext(), config.key);
                                NotificationHelper.removeKey(getApplicationContext(), config.name);
                                NotificationHelper.showReminder(getApplicationContext(), config);
                                NotificationHelper.recordRun(getApplicationContext());
                                if (PlugInLog.enabled) {
                                    Log.i(PlugInLog.TAG, "doJob:" + config.name);
                                }
                            }
                            j.save(getApplicationContext(), newEntry);
                        }
                    }
                }
                // rescheduleNext reloads into the same array, so it adjusts whichever entry was
                // saved last, including newEntry.
                rescheduleNext(getApplicationContext(), entries, j);
                // Passing false stops the system from retrying; the next run comes from the job
                // that rescheduleNext registered.
                jobFinished(jobParameters, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(LOG_TAG, "onStopJob");
        // Returning false means a stopped job is not retried by the system, and the executor task
        // is not cancelled here.
        return false;
    }
}
