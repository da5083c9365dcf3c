/*
 * Persists crash timestamps and the start time of the last notification block in a private
 * SharedPreferences file. Crash times are stored as a JSON array of longs under one key.
 * addExceptionOccurred appends to that array, while getCurrentExceptionCountForPeriod removes
 * entries older than the period, writes the shorter list back and returns how many remain. The
 * exception handler calls them in that order, so the count includes the crash just added. The
 * block start is a separate long that KillSwitchUtil compares with the configured block duration.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratra.android.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class KillSwitchStorage {
    private static final String TAG = "KillSwitchStorage";
    private static final String SHARED_PREF_KEY = "com.cyratra.android.reader.EXCEPTION_PREFERENCES_KEY";
    private static final String CRASH_LIST_KEY = "crash_list";
    private static final String LAST_CRASH_TIMESTAMP = "last_crash_timestamp";
    private final SharedPreferences preferences;
    private final Gson gson;

    KillSwitchStorage(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    @NonNull
    private List<Long> getCrashList() {
        List<Long> crashes;
        String crashesJson = preferences.getString(CRASH_LIST_KEY, null);
        // Need to create a type of the list to deserialize
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        crashes = gson.fromJson(crashesJson, type);
        // Gson yields null when no list has been stored yet, and an empty list is used instead so
        // callers can always add to the result.
        crashes = crashes != null ? crashes : new ArrayList<Long>();
        return crashes;
    }

    /**
     * Reads, appends to and rewrites the whole list, with apply() saving asynchronously. Any
     * failure is only logged, so the crash-handling path that calls this carries on.
     */
    void addExceptionOccurred(long crashTimestamp) {
        try {
            List<Long> crashes = getCrashList();
            crashes.add(crashTimestamp);
            String crashesJson = gson.toJson(crashes);
            preferences.edit().putString(CRASH_LIST_KEY, crashesJson).apply();
        } catch (Throwable e) {
            Logger.e(TAG, "addExceptionOccurred: error " + e, e);
        }
    }

    int getCurrentExceptionCountForPeriod(long exceptionCountPeriodMs) {
        List<Long> crashes = getCrashList();
        if (crashes.isEmpty()) {
            return 0;
        }
        // drop crashes that happened before the counting period started
        long periodStart = System.currentTimeMillis() - exceptionCountPeriodMs;
        Iterator<Long> iterator = crashes.iterator();
        while (iterator.hasNext()) {
            // With a 1 day period at time T, a crash at T minus 25 hours falls before periodStart
            // and is removed, while one at T minus 1 hour stays.
            if (iterator.next() < periodStart) {
                iterator.remove();
            }
        }
        // The trimmed list is saved back, so every count also shrinks the stored list to the
        // crashes inside the period.
        try {
            String crashesJson = gson.toJson(crashes);
            preferences.edit().putString(CRASH_LIST_KEY, crashesJson).apply();
        } catch (Throwable e) {
            Logger.e(TAG, "getCurrentExceptionCountForPeriod: error " + e, e);
        }
        return crashes.size();
    }

    /**
     * Returns 0 when no block was ever recorded, which puts the block window far in the past so
     * nothing is blocked.
     */
    long getLastNotificationBlockTriggeredTimestamp() {
        return preferences.getLong(LAST_CRASH_TIMESTAMP, 0L);
    }

    void setLastNotificationBlockTriggeredTimestamp(long lastCrashTimestamp) {
        preferences.edit().putLong(LAST_CRASH_TIMESTAMP, lastCrashTimestamp).apply();
    }
}
