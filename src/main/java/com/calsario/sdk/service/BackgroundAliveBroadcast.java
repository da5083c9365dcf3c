/*
 * Schedules a wake-up alarm for the next UTC midnight and, when the matching broadcast arrives,
 * hands the work to a background task. scheduleNextMidnight computes a delay and passes it to
 * scheduleAlarm, which queues AliveScheduleTask on TaskExecutor. onReceive accepts only
 * ACTION_BACKGROUND_ALIVE and queues AliveTask. cancelAlarm depends on the shared static
 * alarmIntent: it does nothing while that field is null and clears it after cancelling.
 */
package com.calsario.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import sdk.internal.core.util.TaskExecutor;

public class BackgroundAliveBroadcast extends BroadcastReceiver {
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    public static final String ACTION_BACKGROUND_ALIVE = "com.calsario.sdk.action.BACKGROUND_ALIVE";
    public static Intent alarmIntent;

    /**
     * Takes today's date in UTC, zeroes the time of day and adds one day, so the delay always
     * falls between zero and one day. At 22:30 UTC the target is 00:00 the next day and the delay
     * is 5,400,000 ms.
     */
    public static void scheduleNextMidnight(final Context context) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);//linux时区
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.add rolls over month and year ends, so the last day of a month still gives the
        // next midnight.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        final long delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        scheduleAlarm(context, delay);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent or action is ignored, and the switch also ignores any action it does not
        // know.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_BACKGROUND_ALIVE:
                handleAliveAlarm(context);
                break;
            default:
        }
    }

    private static void handleAliveAlarm(final Context context) {
        TaskExecutor.execute(new AliveTask(context));
    }

    public static void scheduleAlarm(final Context context, final long delay) {
        TaskExecutor.execute(new AliveScheduleTask(context, delay));
    }

    /**
     * Builds a PendingIntent again from the stored intent with the same request code 0 and flags
     * 0, so AlarmManager matches it to the scheduled alarm. A second call does nothing because the
     * field is nulled.
     */
    static void cancelAlarm(final Context context) {
        if (alarmIntent == null) {
            return;
        }
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent aliveIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarm.cancel(aliveIntent);
        alarmIntent = null;
    }
}
