package com.cyratra.android.plus.core;

/**
 * Interface class for SDK Plus Core's class provider
 *
 * The class contains instances of Core and feature's managers.
 * Those managers are created by Core's components.
 */
public interface ICoreProvider {
    /**
     * Each getter returns the manager for one feature.
     */
    AbsScheduledManager getScheduledNotificationsManager();

    AbsPushManager getPushNotificationsManager();

    AbsWidgetManager getWidgetManager();

    AbsHomeScreenNewsManager getHomeScreenManager();

    AbsHotKeywordsManager getHotKeywordsManager();

    AbsReEngagedNotificationManager getReEngagedNotificationManager();

    /**
     * Gives access to migration of the core local storage file.
     */
    IStorageMigrationManager getMigrationManager();
}
