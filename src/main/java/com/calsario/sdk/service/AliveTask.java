package com.calsario.sdk.service;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sdk.internal.core.util.PreferenceHelper;

/**
 * Runs when the daily alive alarm fires: records the day (UTC) as alive, for the next
 * statistics upload, and sets the alarm for the next midnight.
 */
public class AliveTask implements Runnable {
    static final String KEY_ALIVE_DAYS = "KEY_ALIVE_DAYS";
    private final Context context;

    public AliveTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = format.format(new Date());
        String days = PreferenceHelper.get(context, KEY_ALIVE_DAYS, "");
        if (!("," + days + ",").contains("," + today + ",")) {
            PreferenceHelper.put(context, KEY_ALIVE_DAYS, days.isEmpty() ? today : days + "," + today);
        }
        BackgroundAliveBroadcast.scheduleNextMidnight(context);
    }
}
