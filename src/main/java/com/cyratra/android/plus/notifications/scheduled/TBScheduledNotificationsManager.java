/*
 * Runs the scheduled-notifications feature. init validates the JSON config, then builds and wires
 * the storage, analytics, rendering, content and controller objects, starts TaboolaApi, and
 * reports success to the callback. Most later calls read fields that only init assigns, so they
 * expect a successful init first. Enabling the feature or setting new categories leads to
 * initialNotificationRefresh, which checks the kill switches and engagement-group restrictions. It
 * then either fetches and shows a notification through the controller or only schedules the
 * background refresh job. Disabling writes the flag, stops background jobs and dismisses the shown
 * notification, and clicks arrive as a Bundle that is resolved to one recommendation item.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.annotation.Size;
import androidx.annotation.UiThread;

import com.google.gson.JsonElement;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.ResourcesUtil;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.core.CoreAnalyticsManager;
import com.cyratra.android.plus.core.CoreConfig;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.core.SdkPlusExecutors;
import com.cyratra.android.plus.core.TBLScheduledManager;
import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.core.kill_switch.KillSwitchUtil;
import com.cyratra.android.plus.notifications.scheduled.content.NotificationContentRepository;
import com.cyratra.android.plus.notifications.scheduled.content.NotificationRemoteRepository;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBScheduledNotificationsManager extends IScheduledNotificationsInternal {

    private static final String TAG = TBScheduledNotificationsManager.class.getSimpleName();

    // extras
    static final String NOTIFICATION_CLICK_INTENT_EXTRA_PLACEMENT =
            "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_PLACEMENT";
    /**
     * Paired with the placement key above: handleClick uses this int as an index into that
     * placement's item list.
     */
    static final String NOTIFICATION_CLICK_INTENT_EXTRA_ITEM_INDEX =
            "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_ITEM_INDEX";

    public static final String PLACEMENT_CLICK_URL_KEY = "url";

    /**
     * Set true only as the last step of a successful init, just before the success callback. A
     * failed config check leaves it false and leaves every component field unassigned.
     */
    private boolean isScheduledManagerInitialized = false;
    private Context appContext;
    private SdkPlusCore sdkPlusCore;
    private ScheduledNotificationController scheduledNotificationController;
    private ScheduledNotificationsRenderer renderer;
    private CoreConfig coreConfig;
    private LocalizationStrings localizationStrings;
    private ScheduledNotificationsLocalStorage scheduledLocalStorage;
    private NotificationBackgroundJobsManager backgroundManager;
    private ScheduledNotificationsConfig notificationConfig;
    private TBScheduledNotificationAnalyticsManager scheduledAnalyticsManager;
    private CoreAnalyticsManager coreAnalyticsManager;
    /**
     * Starts as an empty list and is replaced only in setCategories, so enable() or
     * enableInternal() called before setCategories never starts a refresh.
     */
    private List<String> notificationCategories = new ArrayList<>(0);
    private ScheduledNotificationRenderingRestrictionsUtil renderRestrictionsUtil;
    private EngagementGroupsHelper engagementGroupsHelper;
    private ScheduledNotificationUtil scheduledNotificationUtil;
    private SharedLocalStorage sharedLocalStorage;
    private SdkPlusExecutors sdkPlusExecutors;

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    public CoreConfig getCoreConfig() {
        return coreConfig;
    }

    @Override
    public EngagementGroupsHelper getEngagementGroupsHelper() {
        return engagementGroupsHelper;
    }

    @Override
    public FrequentCrashBlockConfig getFrequentCrashBlockConfig() {
        // Walks down from coreConfig, which only init assigns, so a call before a successful init
        // throws a NullPointerException.
        return getCoreConfig().getKillSwitch().getFrequentCrashBlockConfig();
    }

    @Override
    public LocalizationStrings getLocalizationStrings() {
        return localizationStrings;
    }

    @Override
    public ScheduledNotificationsConfig getNotificationConfig() {
        return notificationConfig;
    }

    @Override
    public ScheduledNotificationRenderingRestrictionsUtil getRenderRestrictionsUtil() {
        return renderRestrictionsUtil;
    }

    @Override
    public TBScheduledNotificationAnalyticsManager getScheduledAnalyticsManager() {
        return scheduledAnalyticsManager;
    }

    @Override
    public ScheduledNotificationsLocalStorage getScheduledLocalStorage() {
        return scheduledLocalStorage;
    }


    @Override
    public ScheduledNotificationController getScheduledNotificationController() {
        return scheduledNotificationController;
    }

    @Override
    public ScheduledNotificationUtil getScheduledNotificationUtil() {
        return scheduledNotificationUtil;
    }

    public SharedLocalStorage getSharedLocalStorage() {
        return sharedLocalStorage;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @UiThread
    public void handleClick(@NonNull Bundle bundle, @NonNull Context context){
            // The whole lookup sits in a try block, so an item index past the end of the list is
            // logged instead of reaching the caller. For example, with three items and index 5,
            // get() throws IndexOutOfBoundsException, the exception is caught here, and nothing is
            // opened.
            try {
                // Bundle.getInt yields 0 when the key is absent, so a missing index selects the
                // first item.
                int itemIndex = bundle.getInt(NOTIFICATION_CLICK_INTENT_EXTRA_ITEM_INDEX);
                TBPlacement placement = bundle.getParcelable(NOTIFICATION_CLICK_INTENT_EXTRA_PLACEMENT);
                TBRecommendationItem item = null;
                if (placement != null) {
                    // A null placement or an empty item list leaves item null, which falls through
                    // to the error log below rather than throwing.
                    if (!placement.getItems().isEmpty()) {
                        item = placement.getItems().get(itemIndex);
                    }
                }
                if (item != null) {
                    handleItemClick(item, context);
                }else {
                    Logger.e(TAG, "error while handle click item is missing");
                }

            } catch (Exception e) {
                Logger.e(TAG, "error while handle click ",e);
            }
    }

    @Override
    public void init(@NonNull SdkPlusCore sdkPlusCore, @Nullable Map<String, String> extraProperties, @NonNull InternalFeatureInitCallback callback) {
        // The config is checked before any field is assigned, so a failed check returns with the
        // manager untouched and isInitialized still false.
        ScheduledNotificationsConfigValidator configValidator = new ScheduledNotificationsConfigValidator();
        JsonElement configJson = sdkPlusCore.getSdkPlusConfig().getScheduledNotificationsConfig();
        boolean isConfigValid = configValidator.isConfigValid(configJson);
        if (!isConfigValid) {
            callback.onFeatureInitFailed(PlusFeature.SCHEDULED_NOTIFICATIONS,
                    new IllegalStateException("config validation failed"));
            return;
        }
        this.sdkPlusCore = sdkPlusCore;
        appContext = sdkPlusCore.getApplicationContext();
        coreAnalyticsManager = sdkPlusCore.getCoreAnalyticsManager();
        sharedLocalStorage = sdkPlusCore.getSharedLocalStorage();
        sdkPlusExecutors = sdkPlusCore.getSdkPlusExecutors();
        coreConfig = sdkPlusCore.getSdkPlusConfig().getCoreConfig();
        localizationStrings = sdkPlusCore.getLocalizationStrings();
        notificationConfig = configValidator.parseConfig(configJson, ScheduledNotificationsConfig.class);
        backgroundManager = new NotificationBackgroundJobsManager(appContext);
        scheduledLocalStorage = new ScheduledNotificationsLocalStorage(appContext);
        // The analytics manager and local storage are built first because the helpers, renderer,
        // content repository and controller below all take them as constructor arguments.
        scheduledAnalyticsManager = new TBScheduledNotificationAnalyticsManager(sdkPlusCore, scheduledLocalStorage);
        engagementGroupsHelper = new EngagementGroupsHelper(scheduledAnalyticsManager, scheduledLocalStorage,
                notificationConfig.getSmartNotificationFrequency());
        scheduledNotificationUtil = new ScheduledNotificationUtil(scheduledAnalyticsManager, scheduledLocalStorage,
                appContext);
        renderRestrictionsUtil =
                new ScheduledNotificationRenderingRestrictionsUtil(appContext, sharedLocalStorage, scheduledLocalStorage,
                        scheduledAnalyticsManager);
        renderer = new ScheduledNotificationsRenderer(scheduledAnalyticsManager, scheduledLocalStorage,
                scheduledNotificationUtil, renderRestrictionsUtil, appContext, localizationStrings);
        NotificationContentRepository contentRepository = new NotificationContentRepository(new NotificationRemoteRepository(scheduledAnalyticsManager),
                scheduledAnalyticsManager, scheduledLocalStorage, sharedLocalStorage,
                sdkPlusExecutors.getMainThreadExecutor(), sdkPlusExecutors.getDiskIOExecutor());

        // Built last because it needs every component created above; initialNotificationRefresh
        // and the disable methods act through it.
        scheduledNotificationController =
                new ScheduledNotificationController(contentRepository, renderer, scheduledAnalyticsManager, backgroundManager, scheduledLocalStorage,
                        engagementGroupsHelper, scheduledNotificationUtil, notificationConfig);
        verifyScheduledNotificationsLocalStorage(scheduledLocalStorage, appContext);
        // The same extraProperties map is both stored here and merged into the TaboolaApi init on
        // the next line.
        scheduledLocalStorage.setScheduledNotificationsExtraProperties(extraProperties);
        initTaboolaApi(coreConfig.getTaboolaApiKey(), sdkPlusCore.getLocalizedPublisherName(), extraProperties,
                notificationConfig.getNotificationContent().getTaboolaApiExtraProperties());

        // The flag is set only after every component exists and TaboolaApi init has been called,
        // so isInitialized cannot report true for a half-built manager.
        isScheduledManagerInitialized = true;
        callback.onFeatureInitSuccessful(PlusFeature.SCHEDULED_NOTIFICATIONS);
    }

    @Override
    public boolean isInitialized() {
        return isScheduledManagerInitialized;
    }

    @Override
    public void onWakePushReceivedInternal() {
        // Both this method and rescheduleJobIfNeeded pass this manager to the same static helper,
        // so the two entry points behave alike.
        ScheduledNotificationUtil.rescheduleJobIfNeeded(this);
    }

    @Override
    public void rescheduleJobIfNeeded() {
        ScheduledNotificationUtil.rescheduleJobIfNeeded(this);

    }

    private void handleItemClick(TBRecommendationItem item, Context context) {
        // If TaboolaApi is not initialized, the click is dropped, and an analytics event records
        // which call site hit that case.
        if (TaboolaApi.getInstance().isInitialized()) {
            item.handleClick(context);
        } else {
            scheduledAnalyticsManager.sendTaboolaApiNotInitializedEvent("TBNotificationManager: handleClick()");
        }
    }

    @UiThread
    private void initTaboolaApi(@NonNull String taboolaApiKey, @NonNull String publisherName,
                                @Nullable Map<String, String> customExtraProperties, @Nullable Map<String, String> contentExtraProperties) {
        // Merges into a fresh map so neither input map is modified. On duplicate keys the later
        // put wins: content extras override custom extras, and enableFullRawDataResponse is forced
        // to "true" over both. For example, custom {a=1} and content {a=2} give a=2.
        Map<String, String> extraProperties = new HashMap<>();
        if (customExtraProperties != null) {
            extraProperties.putAll(customExtraProperties);
        }
        if (contentExtraProperties != null) {
            extraProperties.putAll(contentExtraProperties);
        }
        extraProperties.put("enableFullRawDataResponse", "true");
        TaboolaApi.getInstance().init(appContext, publisherName, taboolaApiKey, extraProperties);
    }

    private void initialNotificationRefresh(@NonNull @Size(min = 1) List<String> categories) {
        // Both kill-switch checks return before anything is scheduled, so a blocked device gets
        // neither a notification nor a refresh job.
        if (!KillSwitchUtil.isDeviceSupported(coreConfig.getKillSwitch())) {
            Log.i(TAG, "Notifications are blocked for this device model by remote config");
            scheduledAnalyticsManager.sendNotificationBlockedByConfig();
            return;
        }
        if (KillSwitchUtil.isNotificationBlockedByFrequentCrashes(
                appContext,
                coreConfig.getKillSwitch().getFrequentCrashBlockConfig()
        )) {
            Log.i(TAG, "Notifications are blocked by frequent crash kill switch");
            coreAnalyticsManager.sendBlockedByFrequentCrashesExceeded(-1);
            return;
        }

        // The downgrade runs first, so the assignment event and the restriction check below both
        // see the group as it stands after the downgrade.
        engagementGroupsHelper.downgradeUserGroupIfNeeded();
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups currentEngagementGroup =
                engagementGroupsHelper.getCurrentEngagementGroup();

        boolean shouldSendUserAssignedToNotificationEngagementGroupEvent =
                scheduledLocalStorage.shouldSendUserAssignedToNotificationEngagementGroupEvent();
        // A one-shot event: the stored flag is cleared right after sending so that later refreshes
        // do not repeat it.
        if (shouldSendUserAssignedToNotificationEngagementGroupEvent) {
            scheduledAnalyticsManager.sendUserAssignedToNotificationEngagementGroupEvent(currentEngagementGroup.getGroupName());
            scheduledLocalStorage.setShouldSendUserAssignedToNotificationEngagementGroupEvent(false);
        }

        // A config that switches the feature off counts as restricted too and takes the same
        // schedule-only path.
        boolean isRenderingRestricted =
                renderRestrictionsUtil.isNotificationRenderingRestricted(currentEngagementGroup, this.notificationConfig)
                        || !this.notificationConfig.isScheduledNotificationsFeatureEnabled();

        if (isRenderingRestricted) {
            Log.i(TAG, "initialNotificationRefresh: notification rendering is restricted. Just scheduling refresh job");
            // Scheduling uses the notificationCategories field rather than the categories
            // parameter. Every caller in this class passes that field, so both name the same list.
            backgroundManager.scheduleNotificationsRefreshJob(notificationCategories, notificationConfig.getJobTriggerIntervalMs());
        } else {
            // The refresh job is scheduled in both callbacks, so a failed fetch still leaves the
            // periodic refresh job in place with the configured interval.
            scheduledNotificationController.refreshNotification(categories, new NotificationRefreshCallback() {
                @Override
                public void onNotificationRefreshFailed(Throwable error) {
                    Log.i(TAG, "onNotificationRefreshFailed() called with: error = ["
                            + error.getMessage() + "]");
                    backgroundManager.scheduleNotificationsRefreshJob(notificationCategories, notificationConfig.getJobTriggerIntervalMs());
                }

                @Override
                public void onNotificationRefreshSuccessful() {
                    Log.d(TAG, "onNotificationRefreshSuccessful() called");
                    backgroundManager.scheduleNotificationsRefreshJob(notificationCategories, notificationConfig.getJobTriggerIntervalMs());
                }
            });
        }
    }

    /**
     * Called from init once storage exists. It removes a stored app icon id that no longer
     * resolves to a valid resource, so a stale id is not kept.
     */
    private static void verifyScheduledNotificationsLocalStorage(@NonNull ScheduledNotificationsLocalStorage local,
                                                                 @NonNull Context context) {
        // app icon id sanity
        if (!ResourcesUtil.isResourceValid(context, local.getNotificationAppIconId())) {
            local.removeNotificationIcon();
        }
    }

    @Override
    public TBLScheduledManager setNotificationAppNameLabel(String appNameLabel) {
        scheduledNotificationUtil.setNotificationAppNameLabel(appNameLabel);
        return this;
    }

    @Override
    public TBLScheduledManager setNotificationAppIcon(int appIconId) {
        // An invalid resource id is ignored without error and nothing is stored; the method still
        // returns this for chaining.
        if (ResourcesUtil.isResourceValid(appContext, appIconId)) {
            scheduledNotificationUtil.setNotificationAppIconId(appIconId);
        }
        return this;
    }

    @Override
    public boolean isEnabled() {
        // Reads the flag held by scheduledLocalStorage, which enable, disable and their internal
        // variants write.
        return scheduledLocalStorage.isNotificationEnabled();
    }

    @Override
    public TBLScheduledManager disable() {
        Log.d(TAG, "disable() called");
        // The flag is written before jobs are stopped and the notification is dismissed. Unlike
        // disableInternal, this public path also sends the disabled analytics event.
        scheduledLocalStorage.setEnabled(false);
        backgroundManager.stopAllBackgroundTasks();
        renderer.onNotificationsDisabled();
        scheduledNotificationController.dismissNotification();
        scheduledAnalyticsManager.sendDisabledEvent();
        return this;
    }

    @Override
    public TBLScheduledManager enable() {
        Log.d(TAG, "enable() called");
        // The enabled event is sent on every call, even when no refresh follows. A refresh starts
        // only when no refresh job is running and categories have been set, so repeated enable()
        // calls do not start a second job.
        scheduledLocalStorage.setEnabled(true);
        scheduledAnalyticsManager.sendEnabledEvent();

        if (backgroundManager.isScheduledNotificationsRefreshJobRunning()) {
            Log.d(TAG, "enable(): notification refresh job is already running");
        } else if (notificationCategories.isEmpty()) {
            Log.d(TAG, "enable: notification categories are empty");
        } else {
            initialNotificationRefresh(notificationCategories);
        }
        return this;
    }

    @Override
    public void enableInternal() {
        Log.d(TAG, "enable() called");
        // Follows the same steps as enable() but sends no analytics event.
        scheduledLocalStorage.setEnabled(true);
        if (backgroundManager.isScheduledNotificationsRefreshJobRunning()) {
            Log.d(TAG, "enable(): notification refresh job is already running");
        } else if (notificationCategories.isEmpty()) {
            Log.d(TAG, "enable: notification categories are empty");
        } else {
            initialNotificationRefresh(notificationCategories);
        }
    }

    @Override
    public void disableInternal() {
        Log.d(TAG, "disableInternal() called");
        scheduledLocalStorage.setEnabled(false);
        backgroundManager.stopAllBackgroundTasks();
        renderer.onNotificationsDisabled();
        scheduledNotificationController.dismissNotification();
    }


    @Override
    public TBLScheduledManager setCategories(@NonNull @Size(min = 1) List<String> newCategories) {
        Log.d(TAG, "setCategories() called with: newCategories = [" + newCategories + "]");
        List<String> currentCategories = scheduledLocalStorage.getNotificationCategories();
        // List.equals is order-sensitive, so a stored [a, b] and a new [b, a] count as a change:
        // the new list is saved and, when enabled, triggers a refresh.
        if (!newCategories.equals(currentCategories)) {
            notificationCategories = newCategories;
            scheduledLocalStorage.setNotificationCategories(notificationCategories);
            // The isEmpty check still guards the refresh, because @Size(min = 1) is only an
            // annotation and does not reject an empty list at runtime.
            if (isEnabled() && !notificationCategories.isEmpty()) {
                initialNotificationRefresh(notificationCategories);
            }
        } else {
            // An unchanged list still loads the stored categories into memory so a later enable()
            // can refresh, but no refresh starts here.
            notificationCategories = currentCategories;
        }
        return this;
    }

    @Override
    public TBLScheduledManager setIsWifiOnlyMode(@Nullable Boolean isWifiOnlyMode) {
        // Passes the nullable value straight to storage; no job is rescheduled and no refresh is
        // triggered here.
        scheduledLocalStorage.setWifiOnlyModeRuntimeFlag(isWifiOnlyMode);
        return this;
    }
}
