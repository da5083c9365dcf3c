/*
 * A broadcast receiver that re-arms itself and uploads statistics when they are due. Each time
 * ACTION_UPLOAD_JOB arrives on KitKat or later, it first sets an exact RTC wake-up alarm for the
 * same action. The delay is two hours plus a minute, or fifteen minutes plus ten seconds in debug.
 * It then calls uploadIfDue, which uploads only when a network is present and enough time has
 * passed since the stored last-upload time. The two public static methods only queue tasks on
 * TaskExecutor.
 */
package com.calsario.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.concurrent.TimeUnit;

import sdk.internal.core.DebugConfig;
import sdk.internal.core.util.PreferenceHelper;
import sdk.internal.core.util.TaskExecutor;

public class JobSchedulerCompat extends BroadcastReceiver {
    public static final long INTERVAL_TWO_HOURS_MILLIS = TimeUnit.HOURS.toMillis(2);
    /**
     * The extra minute puts the next alarm slightly beyond the two-hour gate in uploadIfDue, so
     * the elapsed-time check has passed by the time the alarm fires.
     */
    public static final long INTERVAL_TWO_HOURS_PLUS_MINUTE_MILLIS = INTERVAL_TWO_HOURS_MILLIS + TimeUnit.MINUTES.toMillis(1);
    public static final long SHORT_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);
    /**
     * The debug delay has the same kind of margin: ten seconds beyond the fifteen-minute debug
     * gate.
     */
    public static final long SHORT_DELAY_MILLIS = SHORT_INTERVAL_MILLIS + TimeUnit.SECONDS.toMillis(10);
    public static final String ACTION_UPLOAD_JOB = "com.calsario.sdk.action.UPLOADJOB";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_UPLOAD_JOB:
                // Below KitKat no further alarm is set here, and only the upload check runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    final Intent alarmIntent = new Intent(context, JobSchedulerCompat.class);
                    alarmIntent.setAction(ACTION_UPLOAD_JOB);
                    // The intent is equal to the one used for earlier alarms and the request code
                    // is 0 again, so each new alarm replaces the previous one instead of adding
                    // another.
                    final PendingIntent alivePendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // From Marshmallow on, the AllowWhileIdle variant lets the alarm fire while
                    // the device is in Doze.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (!DebugConfig.debug ? INTERVAL_TWO_HOURS_PLUS_MINUTE_MILLIS : SHORT_DELAY_MILLIS), alivePendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (!DebugConfig.debug ? INTERVAL_TWO_HOURS_PLUS_MINUTE_MILLIS : SHORT_DELAY_MILLIS), alivePendingIntent);
                    }
                }
                uploadIfDue(context);
                break;
            default:
        }
    }

    static void uploadIfDue(final Context context) {
        // The default of -1 when nothing is stored makes the elapsed time huge, so the first check
        // passes whenever the device is online.
        final long lastUploadTS = PreferenceHelper.get(context, "KEY_STATISTICS_UPLOAD_LAST_TIME", -1L).longValue();
        // Upload only when online and the (debug-shortened) interval has passed since the last upload
        if (isNetworkAvailable(context) && System.currentTimeMillis() - lastUploadTS >= (DebugConfig.debug ? SHORT_INTERVAL_MILLIS : INTERVAL_TWO_HOURS_MILLIS)) {
            UploadManager.upload(context, null, null, true);
        }
    }

    /**
     * Counts any active network as available, without checking its connected state. It returns
     * false if the connectivity service is missing.
     */
    private static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    public static void uploadWhenConnected(final Context context) {
        TaskExecutor.execute(new UploadJobTask(context));
    }

    public static void uploadOnStartup(final Context context) {
        TaskExecutor.execute(new UploadAlarmTask(context));
    }
}
