/*
 * Builds one instance of each feature manager when constructed and hands the same instances back
 * through the ICoreProvider getters, so every caller of a given getter shares one manager for the
 * life of this object. The constructor is package-private; in this package SdkPlusContextProvider
 * creates it with the application context and registers it with SharedBridgeInternal. Only the
 * push manager receives the context; the other managers are created without arguments.
 */
package com.cyratra.android.plus.shared;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.hotkeywords.TBHotKeywordsManager;
import com.cyratra.android.plus.core.AbsHomeScreenNewsManager;
import com.cyratra.android.plus.core.AbsHotKeywordsManager;
import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.core.AbsReEngagedNotificationManager;
import com.cyratra.android.plus.core.AbsScheduledManager;
import com.cyratra.android.plus.core.AbsWidgetManager;
import com.cyratra.android.plus.core.ICoreProvider;
import com.cyratra.android.plus.core.IStorageMigrationManager;
import com.cyratra.android.plus.home.screen.news.HomeScreenNewsManager;
import com.cyratra.android.plus.home.screen.widget.WidgetManager;
import com.cyratra.android.plus.notifications.push.TBPushNotificationsManager;
import com.cyratra.android.plus.notifications.reEngaged.TBReEngagedNotificationManager;
import com.cyratra.android.plus.notifications.scheduled.TBScheduledNotificationsManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CoreProvider implements ICoreProvider {

    @NonNull
    private final AbsPushManager pushNotificationsManagerImp;
    @NonNull
    private final AbsScheduledManager scheduledNotificationsManagerImp;
    @NonNull
    private final AbsWidgetManager widgetManager;
    @NonNull
    private final IStorageMigrationManager migrationManager;
    @NonNull
    private final AbsHomeScreenNewsManager homeScreenNewsManager;
    @NonNull
    private final AbsHotKeywordsManager hotKeywordsManager;
    @NonNull
    private final AbsReEngagedNotificationManager reEngagedNotificationManager;

    /**
     * Every manager is created eagerly here, so an exception thrown by any manager's constructor
     * surfaces when this provider is built, not when a getter is first called.
     */
    CoreProvider(@NonNull final Context applicationContext) {
        this.scheduledNotificationsManagerImp = new TBScheduledNotificationsManager();
        this.pushNotificationsManagerImp = new TBPushNotificationsManager(applicationContext);
        this.widgetManager = new WidgetManager();
        this.homeScreenNewsManager = new HomeScreenNewsManager();
        // StorageMigrationManager is the class in this package; it holds no fields, so one shared
        // instance serves repeated isMigrationRequired and migrate calls.
        this.migrationManager = new StorageMigrationManager();
        this.hotKeywordsManager = new TBHotKeywordsManager();
        this.reEngagedNotificationManager = new TBReEngagedNotificationManager();
    }

    @NonNull
    @Override
    public AbsHomeScreenNewsManager getHomeScreenManager() {
        // Each getter returns its field directly without creating anything, so repeated calls
        // yield the identical object.
        return homeScreenNewsManager;
    }

    @NonNull
    @Override
    public AbsHotKeywordsManager getHotKeywordsManager() {
        return hotKeywordsManager;
    }

    @NonNull
    @Override
    public IStorageMigrationManager getMigrationManager() {
        return migrationManager;
    }

    @NonNull
    @Override
    public AbsPushManager getPushNotificationsManager() {
        return pushNotificationsManagerImp;
    }

    @NonNull
    @Override
    public AbsReEngagedNotificationManager getReEngagedNotificationManager() {
        return reEngagedNotificationManager;
    }

    @NonNull
    @Override
    public AbsScheduledManager getScheduledNotificationsManager() {
        return scheduledNotificationsManagerImp;
    }

    @NonNull
    @Override
    public AbsWidgetManager getWidgetManager() {
        return widgetManager;
    }
}
