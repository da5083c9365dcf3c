package com.ralsadex.clean.plugin.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralsadex.clean.plugin.R;
import com.ralsadex.clean.plugin.notification.config.PlugInConfig;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The reminders: their settings (res/values/clean_plugin.xml), the quiet hours (22:00 to 08:00
 * local time), the record of runs, and the reminder notification itself.
 */
public class NotificationHelper {
    public static final String KEY_SHOWN = "shown_count";
    private static final String KEY_BASE_TIME = "base_time";
    private static final String PREFS_NAME = "clean_plugin";
    private static final String CHANNEL_ID = "clean_plugin";
    private static final int NOTIFICATION_ID = 101;
    private static final int QUIET_START_HOUR = 22;
    private static final int QUIET_END_HOUR = 8;
    /** The reminders, in the order of the string arrays. */
    private static final List<String> NAMES = Arrays.asList("boost", "junk", "cool", "saver");

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a name that is no reminder of the plug-in.
     */
    public static PlugInConfig getConfig(Context context, String name) {
        if (!NAMES.contains(name)) {
            return null;
        }
        Resources res = context.getResources();
        PlugInConfig config = new PlugInConfig();
        config.name = name;
        config.key = context.getPackageName() + ".ACTION_" + name.toUpperCase(Locale.US);
        config.enabled = res.getBoolean(R.bool.clean_plugin_enabled);
        config.intervalMillis = TimeUnit.HOURS.toMillis(res.getInteger(R.integer.clean_plugin_interval_hours));
        config.maxShown = res.getInteger(R.integer.clean_plugin_max_shown);
        config.maxClicks = res.getInteger(R.integer.clean_plugin_max_clicks);
        config.shownCount = prefs(context).getInt(KEY_SHOWN, 0);
        // A reminder action that reached the receiver counts as a click.
        config.clicks = NotificationReceiver.received ? 1 : 0;
        return config;
    }

    /**
     * The time of the last reminder run, 0 before the first.
     */
    public static long getBaseTime(Context context) {
        return prefs(context).getLong(KEY_BASE_TIME, 0);
    }

    /**
     * 0 when time lies outside the quiet hours, else the time left until they end.
     */
    public static long quietOffset(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < QUIET_START_HOUR && hour >= QUIET_END_HOUR) {
            return 0;
        }
        if (hour >= QUIET_START_HOUR) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        setHour(calendar, QUIET_END_HOUR);
        return calendar.getTimeInMillis() - time;
    }

    /**
     * The time from now until the quiet hours of the coming night end.
     */
    public static long getDelay(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        if (calendar.get(Calendar.HOUR_OF_DAY) >= QUIET_END_HOUR) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        setHour(calendar, QUIET_END_HOUR);
        return calendar.getTimeInMillis() - now;
    }

    private static void setHour(Calendar calendar, int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Removes the reminder shown under this tag, if any.
     */
    public static void removeKey(Context context, String key) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(key, NOTIFICATION_ID);
    }

    /**
     * Records a reminder run now: the new base time, and one more reminder shown today.
     */
    public static void recordRun(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putLong(KEY_BASE_TIME, System.currentTimeMillis())
                .putInt(KEY_SHOWN, prefs.getInt(KEY_SHOWN, 0) + 1).commit();
    }

    /**
     * Shows the reminder under the config's name; tapping it sends the config's key to
     * NotificationReceiver, which hands it to the host.
     */
    public static void showReminder(Context context, PlugInConfig config) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    res.getString(R.string.clean_plugin_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int index = NAMES.indexOf(config.name);
        Intent intent = new Intent(context, NotificationReceiver.class).putExtra("action", config.key);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getBroadcast(context, index, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(res.getStringArray(R.array.clean_plugin_reminder_titles)[index])
                .setContentText(res.getStringArray(R.array.clean_plugin_reminder_texts)[index])
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(config.name, NOTIFICATION_ID, builder.build());
    }
}
