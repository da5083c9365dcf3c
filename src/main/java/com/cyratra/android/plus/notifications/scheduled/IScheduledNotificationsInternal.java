/*
 * Declares the internal contract of the scheduled-notifications manager, limited to API 21 and
 * above. It is an AbsScheduledManager that exposes its config, storage, analytics, controller,
 * helpers and enable/disable operations. Other classes in the package reach these collaborators
 * through it. ScheduledManagerInternalCallback delivers either the manager or the failure cause.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.core.AbsScheduledManager;
import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class IScheduledNotificationsInternal extends AbsScheduledManager {
    /**
     * Shared constant naming the scheduled notification type.
     */
    public static final String NOTIFICATION_TYPE_SCHEDULED = "Scheduled";

    public abstract ScheduledNotificationsConfig getNotificationConfig();

    public abstract ScheduledNotificationRenderingRestrictionsUtil getRenderRestrictionsUtil();

    public abstract Context getApplicationContext();

    /**
     * Called by ScheduledBridgeInternal.disableNotifications once the manager is retrieved.
     */
    public abstract void disableInternal();

    /**
     * Called by ScheduledBridgeInternal.enableNotifications once the manager is retrieved.
     */
    public abstract void enableInternal();

    public abstract ScheduledNotificationsLocalStorage getScheduledLocalStorage();

    public abstract TBScheduledNotificationAnalyticsManager getScheduledAnalyticsManager();

    public abstract FrequentCrashBlockConfig getFrequentCrashBlockConfig();

    public abstract ScheduledNotificationController getScheduledNotificationController();

    public abstract LocalizationStrings getLocalizationStrings();

    /**
     * Gives access to the helper that tracks and changes the user's engagement group.
     */
    public abstract EngagementGroupsHelper getEngagementGroupsHelper();

    public abstract ScheduledNotificationUtil getScheduledNotificationUtil();

    /**
     * In ScheduledBridgeInternal, onManagerRetrieved receives only a non-null, initialized
     * manager.
     */
    public interface ScheduledManagerInternalCallback {
        void onManagerRetrieved(@NonNull IScheduledNotificationsInternal manager);

        void onManagerRetrieveFailed(Throwable throwable);
    }
}
