package com.ralsadex.clean.plugin.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The reminders' next run times, one entry per reminder name.
 */
public class JobStore {
    private static final String PREFS_NAME = "clean_plugin_jobs";

    public static class JobEntry {
        public String name;
        public long time;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the entry, replacing the one of the same name.
     */
    public void save(Context context, JobEntry entry) {
        prefs(context).edit().putLong(entry.name, entry.time).commit();
    }

    /**
     * Puts the entry that is due first into out[0], or null when none is stored.
     */
    public void load(Context context, JobEntry[] out) {
        out[0] = null;
        for (Map.Entry<String, ?> stored : prefs(context).getAll().entrySet()) {
            long time = (Long) stored.getValue();
            if (out[0] == null || time < out[0].time) {
                out[0] = new JobEntry();
                out[0].name = stored.getKey();
                out[0].time = time;
            }
        }
    }
}
