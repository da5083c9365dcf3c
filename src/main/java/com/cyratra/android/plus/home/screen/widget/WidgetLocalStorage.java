/*
 * Keeps the widget's last refresh time, title and icon resource id in the preferences store named
 * by APP_WIDGET_LOCAL_REPOSITORY, using the base class's sharedPreferences. Each getter returns a
 * fixed fallback when nothing is stored yet.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.plus.common.AbstractLocalStorage;

public class WidgetLocalStorage extends AbstractLocalStorage {

    /**
     * Returned by getWidgetIconId when no icon id has been saved.
     */
    public static final int EMPTY_WIDGET_ICON_ID = -1;
    private static final String APP_WIDGET_LOCAL_REPOSITORY = "app_widget_local_repository";
    private static final String LAST_WIDGET_REFRESH_TIMESTAMP = "last_widget_refresh_timestamp";
    private static final String WIDGET_TITLE = "widget_title";
    private static final String WIDGET_ICON_ID = "widget_icon_id";

    public WidgetLocalStorage(@NonNull Context context) {
        super(context, APP_WIDGET_LOCAL_REPOSITORY);
    }

    public long getLastWidgetRefreshTimestamp() {
        // With no stored value the current time is returned, so a widget that was never refreshed
        // reads as just refreshed.
        long defaultLastRefresh = System.currentTimeMillis();
        long lastRefresh = sharedPreferences.getLong(LAST_WIDGET_REFRESH_TIMESTAMP, defaultLastRefresh);
        return lastRefresh;
    }

    public int getWidgetIconId() {
        return sharedPreferences.getInt(WIDGET_ICON_ID, EMPTY_WIDGET_ICON_ID);
    }

    public String getWidgetTitle() {
        return sharedPreferences.getString(WIDGET_TITLE, "");
    }

    public void setLastWidgetRefreshTimestamp(long timestamp) {
        // apply() writes to disk in the background, but later reads on the same SharedPreferences
        // see the new value at once.
        sharedPreferences.edit().putLong(LAST_WIDGET_REFRESH_TIMESTAMP, timestamp).apply();
    }

    public void setWidgetIconId(int iconId) {
        sharedPreferences.edit().putInt(WIDGET_ICON_ID, iconId).apply();
    }

    public void setWidgetTitle(String title) {
        sharedPreferences.edit().putString(WIDGET_TITLE, title).apply();
    }
}
