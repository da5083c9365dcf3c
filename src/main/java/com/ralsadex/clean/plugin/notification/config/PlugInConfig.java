package com.ralsadex.clean.plugin.notification.config;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * One reminder of the plug-in (boost, junk, cool, saver): its settings and how often it was
 * shown and clicked.
 */
public class PlugInConfig {
    public String name;
    /** The action its reminder sends to the host, e.g. "<package>.ACTION_BOOST". */
    public String key;
    public boolean enabled;
    public long intervalMillis;
    public int shownCount;
    public int maxShown;
    public int clicks;
    public int maxClicks;

    /**
     * A reminder can be shown only while the user allows this app's notifications.
     */
    public boolean isReady(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
