package com.ralsalia.calculator.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the phone boosts the user ran: how many, and when the last one finished.
 */
public class BoostRecordManager {
    private static final String PREF_NAME = "boost_record";
    private static final String KEY_COUNT = "boost_count";
    private static final String KEY_LAST_TIME = "last_boost_time";
    private final SharedPreferences mPreferences;

    private BoostRecordManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A manager over the application's record; the platform keeps one copy of the preferences.
     */
    public static BoostRecordManager getInstance(Context context) {
        return new BoostRecordManager(context);
    }

    public void recordBoost() {
        mPreferences.edit()
                .putInt(KEY_COUNT, mPreferences.getInt(KEY_COUNT, 0) + 1)
                .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                .apply();
    }
}
