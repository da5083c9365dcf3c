package com.ralsadex.clean.plugin.refresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.clean.plugin.notification.NotificationHelper;

import java.util.Calendar;

/**
 * Brings the reminders' counters up to date: on a new day the count of reminders shown starts
 * again from zero.
 */
public class PlugInRefresher {
    private static final String KEY_DAY = "day";

    public static void refresh(Context context) {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        SharedPreferences prefs = NotificationHelper.prefs(context);
        if (prefs.getInt(KEY_DAY, 0) != day) {
            prefs.edit().putInt(KEY_DAY, day).putInt(NotificationHelper.KEY_SHOWN, 0).commit();
        }
    }
}
