/*
 * Runs the re-engagement notification feature: init reads the remote config, validates and parses
 * it, then builds local storage, analytics and the renderer and reports the result to the init
 * callback. After that, each reported app interaction stores a timestamp and restarts the refresh
 * job with the configured non-active interval. scheduleResetJob stores the limit timestamp and
 * restarts the periodic reset job. Several methods depend on init having succeeded, since config,
 * storage, context and renderer stay null until then.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.ResourcesUtil;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.notifications.reEngaged.job.ReEngagedNotificationRefreshJob;
import com.cyratra.android.plus.notifications.reEngaged.job.ReEngagedNotificationResetJob;
import com.cyratra.android.utils.Logger;

@RequiresApi(api = 21)
public class TBReEngagedNotificationManager extends IReEngagedNotificationManager {

    private static final String TAG = TBReEngagedNotificationManager.class.getSimpleName();

    private ReEngagedNotificationConfig config;
    private TBReEngagedNotificationAnalyticsManager analyticsManager;
    private TBReEngagedNotificationLocalStorage localStorage;
    private TBReEngagedNotificationRenderer renderer;
    private boolean isReEngagedNotificationInitialized = false;
    private Context appContext;

    /**
     * Cancelling first leaves a single pending refresh job; its interval is read from config, so
     * this requires a successful init.
     */
    private void rescheduleNotificationJob(Context context) {
        if (ReEngagedNotificationRefreshJob.isJobRunning(context)) {
            ReEngagedNotificationRefreshJob.cancelJob(context);
        }
        ReEngagedNotificationRefreshJob.scheduleEngagedNotificationRefreshJob(context, config.getNonActiveIntervalMs());
    }

    private void rescheduleResetJob(Context context) {
        if (ReEngagedNotificationResetJob.isJobRunning(context)) {
            ReEngagedNotificationResetJob.cancelJob(context);
        }
        ReEngagedNotificationResetJob.schedulePeriodicResetJob(context, config.getNotificationResetIntervalMs());
    }

    @Override
    public TBReEngagedNotificationAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public ReEngagedNotificationConfig getEngagedNotificationConfig() {
        return config;
    }

    @Override
    public TBReEngagedNotificationLocalStorage getLocalStorage() {
        return localStorage;
    }

    @Override
    @RequiresApi(api = 21)
    public void init(SdkPlusCore sdkPlusCore, InternalFeatureInitCallback callback) {
        // The config counts as missing when this JSON element is null and as invalid when the
        // required-keys check fails; each case reports its own failure message and leaves every
        // field unset.
        JsonElement notificationRawData = sdkPlusCore.getSdkPlusConfig().getReEngagedNotificationConfig();
        ReEngagedNotificationConfigValidator validator = new ReEngagedNotificationConfigValidator();

        if (notificationRawData != null) {
            if (validator.isConfigValid(notificationRawData)) {
                appContext = sdkPlusCore.getApplicationContext();
                config = validator.parseConfig(notificationRawData, ReEngagedNotificationConfig.class);
                localStorage = new TBReEngagedNotificationLocalStorage(appContext, TBReEngagedNotificationLocalStorage.ENGAGED_NOTIFICATION_PREFERENCES_FILE_NAME);
                isReEngagedNotificationInitialized = true;
                analyticsManager = new TBReEngagedNotificationAnalyticsManager(sdkPlusCore);
                // Storage and analytics are created before the renderer because the renderer
                // receives them along with config and the localization strings.
                renderer = new TBReEngagedNotificationRenderer(appContext, localStorage, config, sdkPlusCore.getLocalizationStrings(), analyticsManager);
                callback.onFeatureInitSuccessful(PlusFeature.RE_ENGAGED_NOTIFICATION);
            } else {
                callback.onFeatureInitFailed(PlusFeature.RE_ENGAGED_NOTIFICATION,
                        new Exception("Failed to init re engaged notification feature, config is invalid"));
            }
        } else {
            callback.onFeatureInitFailed(PlusFeature.RE_ENGAGED_NOTIFICATION,
                    new Exception("Failed to init re engaged notification feature, config is missing"));
        }
    }

    @Override
    public boolean isInitialized() {
        return isReEngagedNotificationInitialized;
    }

    @Override
    public void renderEngagedNotification() {
        // renderer stays null until init succeeds, so earlier calls only log an error.
        if (renderer != null) {
            renderer.renderEngagedNotification();
        } else {
            Log.e(TAG, "renderEngagedNotification: failed to render notification");
        }
    }

    @Override
    public void reportLastAppInteractionTimestamp() {
        // An interaction counts only when the remote config enables the feature; the saved time
        // becomes the new last-launch timestamp and the refresh job restarts, so the non-active
        // interval is measured from this moment.
        if (config != null && config.isReEngagedNotificationFeatureEnabled()) {
            if (localStorage != null) {
                long timestamp = System.currentTimeMillis();
                localStorage.setLastAppLaunchTimestamp(timestamp);
                rescheduleNotificationJob(appContext);
            } else {
                Logger.e(TAG, "reportHostingAppWasOpened: cannot update timer, local storage isn't init");
            }
        } else {
            Log.i(TAG, "reportLastAppInteractionTimestamp: feature disabled via remote config, ignoring call");
        }
    }

    @Override
    public void rescheduleJob() {
        Log.d(TAG, "rescheduleNotificationJob: ");
        // Both jobs restart from now with their configured intervals: the refresh job with
        // nonActiveIntervalMs and the reset job with notificationResetIntervalMs.
        rescheduleNotificationJob(appContext);
        rescheduleResetJob(appContext);
    }

    @Override
    public void scheduleResetJob() {
        Log.d(TAG, "scheduleResetJob: ");
        // The limit time is stored before the reset job is restarted; this requires a successful
        // init, because localStorage is created there.
        localStorage.setLastLimitReachedTimestamp(System.currentTimeMillis());
        rescheduleResetJob(appContext);
    }

    /**
     * Sets the notification icon.
     *
     * @param resId The resource ID of the notification icon.
     */
    @Override
    public void setNotificationIcon(int resId) {
        if (localStorage != null) {
            // The resource ID is stored only after ResourcesUtil accepts it for this app context,
            // so an invalid ID never replaces the saved one.
            if (ResourcesUtil.isResourceValid(appContext, resId)) {
                localStorage.setNotificationIconId(resId);
            } else {
                Logger.e(TAG, "setNotificationIcon: cannot set notification icon - invalid resource");
            }
        } else {
            Logger.e(TAG, "setNotificationIcon: cannot set notification icon - local storage is not inn");
        }
    }

}
