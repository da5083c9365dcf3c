package com.cyratra.android.plus.notifications.reEngaged;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cyratra.android.plus.core.AbsReEngagedNotificationManager;

/**
 * Public face of the re-engaged notification feature. Callers get it through
 * TBReEngagedNotificationBridgeInternal.
 */
public abstract class IReEngagedNotificationManager extends AbsReEngagedNotificationManager {

    /**
     * Through the bridge, onManagerRetrieved receives only a non-null, initialized manager. In any
     * other case neither method is called.
     */
    public interface ReEngagedNotificationsCallback {
        void onManagerRetrieved(@NonNull IReEngagedNotificationManager manager);
        void onManagerRetrieveFailed(Throwable error);
    }

    /**
     * Get re-engaged notification manager's configuration.
     *
     * @return Re-engaged notification manager's configuration.
     */
    public abstract ReEngagedNotificationConfig getEngagedNotificationConfig();

    /**
     * Get re-engaged notification manager's analytics manager.
     *
     * @return Re-engaged notification manager's analytics manager.
     */
    public abstract TBReEngagedNotificationAnalyticsManager getAnalyticsManager();

    /**
     * Get re-engaged notification manager's local storage.
     *
     * @return Re-engaged notification manager's local storage.
     */
    public abstract TBReEngagedNotificationLocalStorage getLocalStorage();

    /**
     * Get application context.
     *
     * @return Application context.
     */
    public abstract Context getContext();

    public abstract void renderEngagedNotification();

    /**
     * In TBReEngagedNotificationManager this cancels and reschedules both the refresh job and the
     * reset job.
     */
    public abstract void rescheduleJob();

    /**
     * Records the limit-reached time before scheduling the reset job.
     */
    public abstract void scheduleResetJob();

}
