/*
 * Runs the home screen news feature. At init it validates and parses the feature config and keeps
 * the user's on/off choice in local storage. It schedules a periodic JobScheduler job and a
 * one-shot retry alarm, and both can send a broadcast, scoped to this app's package, that asks the
 * app to open its home screen. Each trigger goes through triggerHsnIfNeeded, which needs the
 * device locked, the app not in the foreground and the time inside the config's allowed windows;
 * an unlocked device instead arms a retry a minute later. Render spacing and the per-day cap are
 * checked against the last-open time and daily count that reportHomeScreenOpened records. The
 * static context and analytics manager are shared with the static helpers used by the job and
 * receiver, so setApplicationContext and then init must run before the other calls.
 */
package com.cyratra.android.plus.home.screen.news;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.home.screen.news.utils.HomeScreenNewsConfigValidator;
import com.cyratra.android.utils.Logger;

import java.util.List;

/**
 * Home Screen News Feature (HSN)
 * <p>
 * Every HOME_SCREEN_REFRESH_INTERVAL_MS we run a job in {@link android.app.job.JobService}.
 * When the job runs, we check the conditions for showing the invitation.
 * If the device is locked and the app is not at the top, we send the trigger broadcast.
 * If the screen is not locked, we schedule a retry in RETRY_INTERVAL_MS.
 */

@Keep
@RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
public class HomeScreenNewsManager extends IHomeScreenNewsManager {

    /**
     * Broadcast action sent to this app's own package when the invitation fires; the two keys
     * below name its extras, filled from the config's URL and placement.
     */
    public static final String TB_HOME_SCREEN = "com.cyratra.android.plus.home.screen.news.OPEN_HOME_SCREEN";
    public static final String HOME_SCREEN_URL_TO_OPEN = "home_screen_url_to_open";
    public static final String HOME_SCREEN_PLACEMENT_TO_OPEN = "home_screen_placement_to_open";
    /**
     * Used by setHomeScreenEnabled; schedulePeriodicInvitation raises this 900000 ms to the job
     * minimum of 900001 ms.
     */
    private static final long DEFAULT_INVITATION_REFRESH_INTERVAL_MS = 900000L;//15 min - used when the config or the network is unavailable
    /**
     * Extra process importance value accepted by both foreground checks alongside the framework
     * constants.
     */
    private static final int IMPORTANCE_TOP_SLEEPING_28 = 325;
    private static final long RETRY_INTERVAL_MS = 60000L; //1 minute
    private static final String TAG = HomeScreenNewsManager.class.getSimpleName();
    /**
     * Static so the static helpers called from the job and retry receiver can reach it; set only
     * by setApplicationContext, and init builds local storage from it.
     */
    private static Context appContext;
    private static HomeScreenNewsManager singleton = null;
    /**
     * Created in init; static because the static sendHomeScreenBroadcast reports the triggered
     * event through it, so init must have run in this process before any broadcast is sent.
     */
    private static HomeScreenNewsAnalyticsManager homeScreenNewsAnalyticsManager;
    /**
     * Set true only after a parse yields a non-null config with the feature enabled, and set false
     * on a failed validation; isInitialized also clears it below Lollipop. Guards
     * setHomeScreenEnabled and isHomeScreenEnabled.
     */
    private boolean isHSNInitialized = false;
    /**
     * Last parsed config, replaced on each parse that passes validation (possibly with null) and
     * left unchanged when validation fails; the job and receiver read it through
     * getHomeScreenNewsConfig.
     */
    private HomeScreenNewsConfig homeScreenNewsConfig;
    private HomeScreenNewsLocalStorage homeScreenNewsLocalStorage;

    /**
     * getRetryIntent rebuilds a PendingIntent with the same receiver class and request code, which
     * is what AlarmManager matches on, so no reference to the armed one needs to be kept.
     */
    static void cancelInvitationRetry(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getRetryIntent(context));
        }
    }

    /**
     * Compares the time since the repository's last-run timestamp with the interval; e.g. a stored
     * 1,000,000 and an interval of 900,000 pass from now = 1,900,000 on. A stored 0, as written by
     * handleHomeScreenEnabled, lets any realistic interval pass.
     */
    static boolean didRefreshIntervalPass(Context context, long currentRefreshIntervalMs) {
        return (System.currentTimeMillis() - HomeScreenNewsLocalRepository.getLastRunningHomeScreenTimestamp(context) >= currentRefreshIntervalMs);
    }

    /**
     * Gets the feature instance
     *
     * @return HomeScreenNewsManager
     */
    public static HomeScreenNewsManager getInstance() {
        Log.d(TAG, "getInstance() called");

        // Lazily creates the single instance; the second null check inside the class lock stops
        // two threads that both passed the first check from each constructing one.
        if (singleton == null) {
            synchronized (HomeScreenNewsManager.class) {
                if (singleton == null) {
                    singleton = new HomeScreenNewsManager();
                }
            }
        }

        return singleton;
    }

    /**
     * The fixed request code with FLAG_UPDATE_CURRENT gives an equal PendingIntent on every call,
     * so arming a new alarm replaces an earlier pending one and cancelInvitationRetry can match
     * it.
     */
    private static PendingIntent getRetryIntent(Context context) {
        //Our retry (same checks as the refresh job, single use (no periodic)), fired after RETRY_INTERVAL_MS
        Intent rescheduleBroadcastIntent = new Intent(context, HomeScreenNewsRetryReceiver.class);

        Bundle extras = new Bundle();
        // The receiver throws unless this extra equals REQUEST_CODE_RESCHEDULE, so both sides must
        // use the same key and value.
        extras.putInt(HomeScreenNewsRetryReceiver.INTENT_KEY_REQUEST_CODE, HomeScreenNewsRetryReceiver.REQUEST_CODE_RESCHEDULE);
        rescheduleBroadcastIntent.putExtras(extras);

        return PendingIntent.getBroadcast(context, HomeScreenNewsRetryReceiver.REQUEST_CODE_RESCHEDULE, rescheduleBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs when the user turns the feature on while a config and network are present: applies the
     * config's enabled flag, the minimum render spacing and the daily cap, then tries an immediate
     * trigger and starts the periodic job.
     */
    private void handleHomeScreenEnabled(final HomeScreenNewsConfig homeScreenNewsConfig) {

        if (!homeScreenNewsConfig.isHomeScreenFeatureEnabled()) {
            Log.i(TAG, "handleHomeScreenEnabled: home screen is disabled in config");
            //If the invitation is disabled, we cancel both the refresh job and the retry.

            HomeScreenNewsRefreshJob.cancelPeriodicInvitation(appContext);

            cancelInvitationRetry(appContext);
            return;
        }

        // Spacing is measured from the local-storage last-open time, which only
        // reportHomeScreenOpened updates.
        if (!ConditionCheckUtil.didMinTriggerIntervalPass(homeScreenNewsLocalStorage.getLastRunningHomeScreenTime(),
                homeScreenNewsConfig.getHomeScreenMinIntervalBetweenRenderMs(),
                System.currentTimeMillis())) {
            Log.i(TAG, "handleHomeScreenEnabled: Min trigger interval isn't reached, not showing HSN");
            return;
        }
        if (ConditionCheckUtil.isTriggerPerDayMaxCountReached(homeScreenNewsConfig.getMaxTriggerCountPerDay(),
                homeScreenNewsLocalStorage.getCountOfRunningHomeScreenToday())) {
            // Not Showing the invitation if max trigger count reached
            Log.i(TAG, "handleHomeScreenEnabled: Daily limit is reached, not showing HSN");
            return;
        }
        // When the user enables the switch, we reset the last running timestamp and trigger the invitation
        HomeScreenNewsLocalRepository.setLastRunningHomeScreenTimestamp(appContext, 0L);

        // The return value is ignored because an unlocked device has already armed the retry alarm
        // inside the call.
        triggerHsnIfNeeded(appContext, homeScreenNewsConfig);

        //Schedule the refresh job after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms later on the Looper of the thread that called this method, which
                // new Handler() requires to exist; reusing JOB_ID replaces any pending refresh job
                // and records the config interval as the last used one.
                HomeScreenNewsRefreshJob.schedulePeriodicInvitation(appContext, homeScreenNewsConfig.getHomeScreenRefreshIntervalMs());
            }
        }, 5000);

    }

    /**
     * This will check if the app is currently displayed in the top of the screen - in the foreground
     *
     * @param context
     * @return
     */
    private static boolean isAppAtTheTop(Context context) {
        // Split by API level only because the accepted importance values differ: the pre-28 check
        // also accepts IMPORTANCE_PERCEPTIBLE_PRE_26.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return isAppAtTheTop28Plus(context);
        } else {
            return isAppAtTheTopBefore28(context);
        }
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.P)
    private static boolean isAppAtTheTop28Plus(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // Returns true as soon as any running process with an accepted importance lists this app's
        // package in pkgList; processes of other packages never match.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            Log.v(TAG, "isAppAtTheTop28Plus: processInfo.importance = " + appProcess.importance);

            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcess.importance == IMPORTANCE_TOP_SLEEPING_28
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                String[] activeProcesses = appProcess.pkgList;
                for (String packageName : activeProcesses) {
                    if (packageName.equals(context.getPackageName())) {
                        //Top showing our app
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private static boolean isAppAtTheTopBefore28(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not in the foreground, which lets the trigger go
        // ahead.
        if (am == null) {
            return false;
        } else {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                Log.v(TAG, "isAppAtTheTopBefore28: processInfo.importance = " + appProcess.importance);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
                        || appProcess.importance == IMPORTANCE_TOP_SLEEPING_28
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26) {
                    String[] activeProcesses = appProcess.pkgList;
                    for (String packageName : activeProcesses) {
                        if (packageName.equals(context.getPackageName())) {
                            //Top showing our app
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Arms one alarm RETRY_INTERVAL_MS from now in wall-clock time; from Marshmallow on it is
     * exact and may fire while the device is idle, while earlier versions use set, which the
     * system may deliver later. Calling again replaces the pending alarm.
     */
    private static void retryInvitationFaster(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + RETRY_INTERVAL_MS, getRetryIntent(context));
            } else {
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_INTERVAL_MS, getRetryIntent(context));
            }
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's own package; the triggered event is
     * reported just before the broadcast goes out.
     */
    private static void sendHomeScreenBroadcast(Context context, String urlToOpen, String placementToOpen) {
        Intent intent = new Intent();
        intent.setAction(TB_HOME_SCREEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(HOME_SCREEN_URL_TO_OPEN, urlToOpen);
        intent.putExtra(HOME_SCREEN_PLACEMENT_TO_OPEN, placementToOpen);
        homeScreenNewsAnalyticsManager.sendHomeScreenNewsTriggeredEvent();
        context.sendBroadcast(intent);

        Log.d(TAG, "sendHomeScreenBroadcast: HSN trigger broadcast sent");
    }

    /**
     * Must be called before init, which builds local storage from this context; a null value is
     * only logged and still stored.
     */
    public static void setApplicationContext(Context applicationContext) {
        appContext = applicationContext;
        if (appContext == null) {
            Log.e(TAG, "setApplicationContext: context is null");
        } else {
            Log.d(TAG, "setApplicationContext: context is not null");
        }
    }

    /**
     * Shared by the manager, refresh job and retry receiver. Returns false only when the device is
     * unlocked, after arming a retry; returns true whenever it is locked, whether the broadcast
     * was sent, the app was already in the foreground, or the time windows blocked it.
     */
    static boolean triggerHsnIfNeeded(@NonNull Context context, @NonNull HomeScreenNewsConfig homeScreenNewsConfig) {
        if (!TBDeviceInfoUtil.isDeviceLocked(context)) {
            Log.i(TAG, "Screen is not locked, not showing HSN");
            retryInvitationFaster(context);
            return false;
        }

        // Returning here comes before cancelInvitationRetry, so a pending retry stays armed in
        // this case.
        if (isAppAtTheTop(context)) {
            //Trigger only if the device is locked and the app is not at the top.
            Log.i(TAG, "Home Screen News is locked and invitation is already shown. No action needed");
            return true;
        }

        Log.d(TAG, " Home Screen News is locked and invitation is not yet shown");

        //The device is locked and we can show our app, so a pending retry is no longer needed.
        cancelInvitationRetry(context);

        // Checked after the retry is cancelled, so a locked device outside the allowed windows
        // gets no further retry and waits for the next periodic run.
        if (ConditionCheckUtil.isBlockedByAllowedTimeWindows(homeScreenNewsConfig.getAllowedIntervals())) {
            //When outside allowed time windows (defined by configuration), we do not show the invitation
            //We use this method in the refresh job + retry job
            Log.i(TAG, "Home Screen News is not shown because it is currently not within Allowed Time Windows");
            return true;
        }

        Log.d(TAG, "Home Screen News trigger is allowed by Allowed Time Windows");

        sendHomeScreenBroadcast(context, homeScreenNewsConfig.getUrlToOpen(), homeScreenNewsConfig.getPlacementToOpen());

        return true;
    }

    /**
     * Keeps a per-day open count: a previous open on an earlier day resets the count before
     * incrementing. E.g. a last open yesterday with count 3 gives 1, and a last open earlier today
     * with count 2 gives 3.
     */
    private void updateSuccessfulOpenCounter(long lastOpen) {
        if (!DateUtils.isToday(lastOpen)) {
            homeScreenNewsLocalStorage.setCountOfRunningHomeScreenToday(0);
        }
        int currentCountOfRunningHomeScreenToday = homeScreenNewsLocalStorage.getCountOfRunningHomeScreenToday();
        int countOfRunningHomeScreenToday = currentCountOfRunningHomeScreenToday + 1;
        homeScreenNewsLocalStorage.setCountOfRunningHomeScreenToday(countOfRunningHomeScreenToday);
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public HomeScreenNewsConfig getHomeScreenNewsConfig() {
        return homeScreenNewsConfig;
    }

    /**
     * Local storage and analytics are created before the API check. Any exception from parsing or
     * scheduling is reported through onFeatureInitFailed instead of leaving init.
     */
    @Override
    public void init(SdkPlusCore sdkPlusCore, InternalFeatureInitCallback callback) {
        Log.d(TAG, "init() called with: appContext = [" + appContext + "]");
        homeScreenNewsLocalStorage = new HomeScreenNewsLocalStorage(appContext);
        homeScreenNewsAnalyticsManager = new HomeScreenNewsAnalyticsManager(sdkPlusCore);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "init: Android version is less than LOLLIPOP. Ignoring call.");
            return;
        }
        try {
            configHomeScreenFeature(sdkPlusCore, callback);
        } catch (Exception e) {
            Logger.e(TAG, "error while parsing home screen news config " + e);
            callback.onFeatureInitFailed(PlusFeature.HOME_SCREEN_NEWS, new Exception("error while parsing home screen news config ", e));
        }
    }

    /**
     * Makes the refresh job match the config. If the config enables the feature and the user
     * turned it on, the job is scheduled, or rescheduled only when its stored interval differs
     * from the config's; in every other case it is cancelled. Success is reported even when the
     * feature ends up disabled, and only a failed validation reports failure here.
     */
    private void configHomeScreenFeature(SdkPlusCore sdkPlusCore, InternalFeatureInitCallback callback) throws Exception {
        Log.d(TAG, "configHomeScreenFeature() called");
        // Read before parsing; the user's choice persists in local storage across inits.
        boolean homeScreenEnabledByUser = homeScreenNewsLocalStorage.isHomeScreenEnabledByUser();
        HomeScreenNewsConfigValidator validator = new HomeScreenNewsConfigValidator();
        JsonElement homeScreenNewsConfigJson = sdkPlusCore.getSdkPlusConfig().getHomeScreenNewsConfig();
        if (!validator.isConfigValid(homeScreenNewsConfigJson)) {
            callback.onFeatureInitFailed(PlusFeature.HOME_SCREEN_NEWS, new Exception("Home screen news config is invalid "));
            // An invalid config leaves homeScreenNewsConfig as it was, which may be null.
            // rescheduleJobIfNeeded then does nothing.
            isHSNInitialized = false;
            return;
        }
        HomeScreenNewsConfig config = validator.parseConfig(homeScreenNewsConfigJson, HomeScreenNewsConfig.class);
        homeScreenNewsConfig = config;
        // A null parse result goes to the else branch, which cancels the job and reports success
        // while isHSNInitialized keeps its previous value.
        if (config != null && config.isHomeScreenFeatureEnabled()) {
            isHSNInitialized = true;
            if (homeScreenEnabledByUser) {
                // An existing job keeps its period unless the interval changed; e.g. a stored
                // 900000 against a config value of 3600000 leads to a cancel and a new schedule.
                if (HomeScreenNewsRefreshJob.isJobRunning(appContext)) {
                    //Reschedule only if the refresh interval has changed
                    if (HomeScreenNewsLocalRepository.getLastUsedRunningHomeScreenIntervalMs(appContext)
                            != homeScreenNewsConfig.getHomeScreenRefreshIntervalMs()) {
                        HomeScreenNewsRefreshJob.reschedulePeriodicInvitation(appContext, homeScreenNewsConfig.getHomeScreenRefreshIntervalMs());
                    }
                } else {
                    HomeScreenNewsRefreshJob.schedulePeriodicInvitation(appContext, homeScreenNewsConfig.getHomeScreenRefreshIntervalMs());
                }
            } else {
                Log.i(TAG, "Home screen news is not enabled");
                HomeScreenNewsRefreshJob.cancelPeriodicInvitation(appContext);
            }
        } else {
            Log.i(TAG, "Home screen news is disabled in config or config is null");
            HomeScreenNewsRefreshJob.cancelPeriodicInvitation(appContext);
        }
        callback.onFeatureInitSuccessful(PlusFeature.HOME_SCREEN_NEWS);
    }

    /**
     * False below Lollipop or before an enabled init; otherwise it returns only the user's stored
     * choice, not the config flag.
     */
    @Override
    public boolean isHomeScreenEnabled() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "isInitialized: Android version is less than LOLLIPOP. Ignoring call.");
            return false;
        }
        if (!isInitialized()) {
            Log.w(TAG, "isHomeScreenEnabled: Home screen not Initialized");
            return false;
        }
        Log.d(TAG, "isHomeScreenEnabledByUser() called");
        return homeScreenNewsLocalStorage.isHomeScreenEnabledByUser();
    }

    @Override
    public boolean isInitialized() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "isInitialized: Android version is less than LOLLIPOP. Ignoring call.");
            isHSNInitialized = false;
        }
        return isHSNInitialized;
    }

    /**
     * Should be called by the library client when the home screen is opened as a result of HSN.
     * This keeps the daily counter and the last running time up to date and reports the displayed event.
     */
    @Override
    public void reportHomeScreenOpened() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "reportHomeScreenOpened: Android version is less than LOLLIPOP. HSN Couldn't have opened.");
            return;
        }
        Log.d(TAG, "reportHomeScreenOpened() called");
        // Read before the overwrite below, because updateSuccessfulOpenCounter decides whether a
        // new day started from the previous open time.
        long lastRunningHomeScreenTimestamp = homeScreenNewsLocalStorage.getLastRunningHomeScreenTime();
        updateSuccessfulOpenCounter(lastRunningHomeScreenTimestamp);

        //We store the current system time, used later to check the min trigger interval
        // (this value is only updated here, when the home screen is reported as opened)
        homeScreenNewsLocalStorage.setLastRunningHomeScreenTime(System.currentTimeMillis());
        // Only the displayed event is sent here; the triggered event went out with the broadcast.
        homeScreenNewsAnalyticsManager.sendHomeScreenNewsDisplayedEvent();
    }

    /**
     * Schedules the refresh job again if the feature is enabled in config and the job is not scheduled.
     */
    @Override
    public void rescheduleJobIfNeeded() {
        // Without a parsed config there is nothing to reschedule.
        if (homeScreenNewsConfig == null || !homeScreenNewsConfig.isHomeScreenFeatureEnabled()) {
            Log.d(TAG, "rescheduleJobIfNeeded: home Screen News feature is disabled");
            return;
        }

        // Schedules only when no job with the same ID is pending, so an existing job keeps its
        // period; the user's on/off choice is not checked here.
        if (HomeScreenNewsRefreshJob.isJobRunning(appContext)) {
            Log.i(TAG, "rescheduleJobIfNeeded: job is already scheduled, no actions needed");
        } else {
            HomeScreenNewsRefreshJob.schedulePeriodicInvitation(appContext, homeScreenNewsConfig.getHomeScreenRefreshIntervalMs());
            Log.i(TAG, "rescheduleJobIfNeeded: rescheduleJobIfNeeded: successfully restored notification refresh job");
        }
    }

    @Override
    public void setHomeScreenEnabled(boolean isChecked) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "setHomeScreenEnabled: Android version is less than LOLLIPOP. Ignoring call.");
            return;
        }
        Log.d(TAG, "onSwitchToggled() called with: isChecked = [" + isChecked + "]");

        if (!isInitialized()) {
            Log.w(TAG, "setHomeScreenEnabled: Home screen not Initialized");
            return;
        }

        // Stored before the branches below, so the choice persists even when they end up
        // triggering or scheduling nothing.
        homeScreenNewsLocalStorage.setIsHomeScreenEnabledByUser(isChecked);

        // Turning off cancels both the periodic job and any pending retry alarm.
        if (!isChecked) {
            HomeScreenNewsRefreshJob.cancelPeriodicInvitation(appContext);
            cancelInvitationRetry(appContext);
            return;
        }

        //Without a config or network, fall back to a refresh job with the default interval
        if (homeScreenNewsConfig == null || !ConditionCheckUtil.isNetworkAvailable(appContext)) {
            Log.e(TAG, "home screen config is null or network is not available now");
            // Schedules the default only when no job is pending, so an existing job keeps its
            // interval.
            if (!HomeScreenNewsRefreshJob.isJobRunning(appContext)) {
                Log.i(TAG, "Home screen news config isn't available, scheduling job with default refresh interval");
                HomeScreenNewsRefreshJob.schedulePeriodicInvitation(appContext, DEFAULT_INVITATION_REFRESH_INTERVAL_MS);
            }
        } else {
            // With config and network present, the full path runs: config flag, spacing, daily
            // cap, immediate trigger, then the periodic job.
            handleHomeScreenEnabled(homeScreenNewsConfig);
        }
    }
}
