/*
 * Schedules and cancels the two background mechanisms of scheduled notifications. One is a
 * one-shot AlarmManager broadcast to ScheduledNotificationStateReceiver for switching content; the
 * other is a refresh job handled by TBNotificationRefreshJob. The alarm PendingIntent is built
 * once in the constructor and reused, so scheduling and cancelling target the same alarm.
 * stopAllBackgroundTasks cancels both.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
/*package*/ class NotificationBackgroundJobsManager {
    private final PendingIntent autoSwitchPendingIntent;
    private final Context applicationContext;

    /*package*/ NotificationBackgroundJobsManager(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.autoSwitchPendingIntent = getPendingIntentForAutoSwitch(applicationContext);
    }

    private void cancelScheduledNotificationsRefreshJob() {
        TBNotificationRefreshJob.cancelNotificationRefreshJob(applicationContext);
    }

    private PendingIntent getPendingIntentForAutoSwitch(Context applicationContext) {
        Intent intent = new Intent(applicationContext, ScheduledNotificationStateReceiver.class);

        Bundle b = new Bundle();
        // The same request code goes into the PendingIntent and its extras. Android matches
        // PendingIntents by request code and intent, so a fixed code lets cancel find what set
        // registered. FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        int requestCode = 3500;

        b.putInt("intent_key_request_code", requestCode);
        intent.putExtras(b);

        return PendingIntent.getBroadcast(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*package*/ void cancelAutoSwitchTimer() {
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        // getSystemService may return null; then nothing is cancelled.
        if (alarmManager != null) {
            alarmManager.cancel(autoSwitchPendingIntent);
        }
    }

    public boolean isScheduledNotificationsRefreshJobRunning() {
        return TBNotificationRefreshJob.isJobRunning(applicationContext);
    }

    /*package*/ void scheduleContentSwitchTimer(long durationMs) {
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // RTC uses wall-clock time and does not wake the device, so delivery may wait until
            // the device is awake. A new call replaces an earlier alarm for the same
            // PendingIntent.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + durationMs, autoSwitchPendingIntent);
        }
    }

    /*package*/ void scheduleNotificationsRefreshJob(@NonNull List<String> periods, long backgroundJobRefreshInterval) {
        // A null or empty period list makes no call, leaving any existing refresh job as it is.
        if (periods != null && !periods.isEmpty()) {
            TBNotificationRefreshJob.scheduleNotificationRefreshJob(applicationContext, periods, backgroundJobRefreshInterval);
        }
    }

    /*package*/ void stopAllBackgroundTasks() {
        cancelAutoSwitchTimer();
        cancelScheduledNotificationsRefreshJob();
    }
}
