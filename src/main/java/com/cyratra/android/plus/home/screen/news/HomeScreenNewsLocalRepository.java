/*
 * Static helpers that keep, in a private SharedPreferences file, the time home screen news last
 * ran and the refresh interval in use at that time. Every call opens the preferences under the
 * same key, so all callers share these two values. A getter returns 0 when nothing has been stored
 * yet. Writes use apply, which saves to disk in the background, while a read right after already
 * sees the new value in memory.
 */
package com.cyratra.android.plus.home.screen.news;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeScreenNewsLocalRepository {
    private static final String SHARED_PREFS_KEY = "com.cyratra.android.reader.SHARED_PREFERENCES_KEY.HomeScreen";
    private static final String LAST_RUNNING_HOME_SCREEN_TIMESTAMP = "refreshed_timestamp";
    private static final String LAST_USED_RUNNING_HOME_SCREEN_INTERVAL_MS = "refresh_interval_ms";

    public static long getLastRunningHomeScreenTimestamp(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);

        return preferences.getLong(LAST_RUNNING_HOME_SCREEN_TIMESTAMP, 0L);
    }

    public static long getLastUsedRunningHomeScreenIntervalMs(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);

        return preferences.getLong(LAST_USED_RUNNING_HOME_SCREEN_INTERVAL_MS, 0L);
    }

    public static void setLastRunningHomeScreenTimestamp(final Context context, final long value) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong(LAST_RUNNING_HOME_SCREEN_TIMESTAMP, value).apply();
    }

    public static void setLastUsedRunningHomeScreenIntervalMs(final Context context, final long value) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong(LAST_USED_RUNNING_HOME_SCREEN_INTERVAL_MS, value).apply();
    }
}
