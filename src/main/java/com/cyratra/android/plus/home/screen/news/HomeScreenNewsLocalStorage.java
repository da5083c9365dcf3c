/*
 * Package-private store for the daily run count, the time of the last run and the user's on/off
 * choice for home screen news, kept in the base class's preferences file. The count and the time
 * are read and written directly on sharedPreferences, with 0 as the default. The user flag goes
 * through the base getBoolean and putBoolean helpers.
 */
package com.cyratra.android.plus.home.screen.news;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.plus.common.AbstractLocalStorage;

public class HomeScreenNewsLocalStorage extends AbstractLocalStorage {
    private static final String SHARED_PREFS_FILE_NAME = "home_screen_news_local_storage";
    private static final String COUNT_OF_RUNNING_HOME_SCREEN_TODAY = "count_of_running_home_screen_today";
    private static final String LAST_RUNNING_HOME_SCREEN_TIME = "last_running_home_screen_time";
    private static final String IS_HOME_SCREEN_ENABLE_BY_USER = "home_screen_enable_by_user";


    HomeScreenNewsLocalStorage(@NonNull final Context context) {
        super(context, SHARED_PREFS_FILE_NAME);
    }

    int getCountOfRunningHomeScreenToday() {
        return sharedPreferences.getInt(COUNT_OF_RUNNING_HOME_SCREEN_TODAY, 0);
    }

    long getLastRunningHomeScreenTime() {
        return sharedPreferences.getLong(LAST_RUNNING_HOME_SCREEN_TIME, 0L);
    }

    boolean isHomeScreenEnabledByUser() {
        return getBoolean(IS_HOME_SCREEN_ENABLE_BY_USER);
    }

    /**
     * The value is stored under the daily count key. This class never resets it, so the count
     * changes only when this setter is called.
     */
    void setCountOfRunningHomeScreenToday(int countOfRunningHomeScreenForLastHour) {
        sharedPreferences.edit().putInt(COUNT_OF_RUNNING_HOME_SCREEN_TODAY, countOfRunningHomeScreenForLastHour).apply();
    }

    void setIsHomeScreenEnabledByUser(boolean isHomeScreenEnabled) {
        putBoolean(IS_HOME_SCREEN_ENABLE_BY_USER, isHomeScreenEnabled);
    }

    /**
     * The caller chooses the time unit; this class stores the long as given and returns 0 before
     * the first write.
     */
    void setLastRunningHomeScreenTime(long lastHomeScreenTime) {
        sharedPreferences.edit().putLong(LAST_RUNNING_HOME_SCREEN_TIME, lastHomeScreenTime).apply();
    }
}
