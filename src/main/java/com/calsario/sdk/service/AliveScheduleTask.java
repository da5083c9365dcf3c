package com.calsario.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the alive alarm delay milliseconds from now; the intent is kept in
 * BackgroundAliveBroadcast.alarmIntent so that cancelAlarm finds the same alarm.
 */
public class AliveScheduleTask implements Runnable {
    private final Context context;
    private final long delay;

    public AliveScheduleTask(Context context, long delay) {
        this.context = context;
        this.delay = delay;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, BackgroundAliveBroadcast.class);
        intent.setAction(BackgroundAliveBroadcast.ACTION_BACKGROUND_ALIVE);
        BackgroundAliveBroadcast.alarmIntent = intent;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent aliveIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, aliveIntent);
    }
}
