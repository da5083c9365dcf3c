/*
 * Coordinates start-up of an SDK core and a set of optional features through one lazily created,
 * process-wide instance. init stores the publisher info and starts core init. When the core
 * succeeds, this code toggles the home-screen widget from remote config, releases any waiting core
 * subscribers and starts each active feature's manager, which it takes from the injected core
 * provider. Each feature's result is posted to the main-thread executor and goes first to that
 * feature's internal subscriber list, then to the publisher's external callbacks. setCoreProvider
 * and setSdkPlusCore must be called before init, because initInternal dereferences both.
 */
package com.cyratra.android.plus.core;

import android.accounts.NetworkErrorException;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.TBLReEngagedNotificationManager;
import com.cyratra.android.plus.home.screen.widget.TBWidgetAnalyticsManager;
import com.cyratra.android.plus.home.screen.widget.WidgetConfig;
import com.cyratra.android.plus.home.screen.widget.WidgetManager;
import com.cyratra.android.plus.home.screen.widget.util.WidgetConfigValidator;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Every public and package entry point is static and goes through getInstanceInternal, so all
 * instance fields below belong to one shared object.
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TaboolaSdkPlus {
    private static final String TAG = TaboolaSdkPlus.class.getSimpleName();
    /**
     * Created on first use by getInstanceInternal and never reassigned, so registered callbacks
     * and managers persist across calls.
     */
    private static TaboolaSdkPlus singleton;

    /**
     * Publisher callbacks collected by init; each feature result is sent to every entry. The list
     * is cleared on core failure, or once no started feature is still marked in progress.
     */
    private final List<SdkPlusInitCallback> externalCallbacks = new ArrayList<>();
    /**
     * Subscribers waiting for the core; onCoreInitialized or the core-failure handler notifies
     * them all once and then clears the list.
     */
    private final List<InternalSdkPlusCoreInitCallback> coreInitCallbacks = new ArrayList<>();
    private SdkPlusPublisherInfo sdkPlusPublisherInfo;

    /**
     * Each manager field is paired with a list of internal subscribers waiting for that feature's
     * first result. getFeatureInitCallbacks maps a feature to its list, which is cleared right
     * after being notified.
     */
    private AbsScheduledManager scheduledNotificationsManager;
    private final List<InternalFeatureInitCallback> scheduledInitCallbacks = new ArrayList<>();
    private AbsPushManager pushNotificationsManager;
    private final List<InternalFeatureInitCallback> pushInitCallbacks = new ArrayList<>();
    private AbsWidgetManager widgetManager;
    private final List<InternalFeatureInitCallback> appWidgetInitCallbacks = new ArrayList<>();

    private AbsHomeScreenNewsManager homeScreenNewsManager;
    private final List<InternalFeatureInitCallback> homeScreenNewsInitCallbacks = new ArrayList<>();

    private AbsHotKeywordsManager hotKeywordsManager;
    private final List<InternalFeatureInitCallback> hotKeyWordsInitCallbacks = new ArrayList<>();

    private AbsReEngagedNotificationManager reEngagedNotificationManager;
    private final List<InternalFeatureInitCallback> reEngagedNotificationCallbacks = new ArrayList<>();

    private SdkPlusCore sdkPlusCore;
    /**
     * Null until onCoreInitialized assigns it. The feature-result wrappers and the immediate
     * replies in both subscribe methods post through it.
     */
    private Executor mainThreadExecutor;

    /**
     * Each flag is set true just before its feature's manager init starts and is reset only in
     * onFeatureInitSuccessful. All six being false is the signal to drop externalCallbacks. The
     * push flag stays false when push init is skipped for lack of network.
     */
    private boolean isScheduledInitInProgress = false;
    private boolean isPushInitInProgress = false;
    private boolean isWidgetInitInProgress = false;
    private boolean isHomeScreenNewsInitInProgress = false;
    private boolean isHotKeyWordsInitIntProgress = false;
    private boolean isReEngagedNotificationInitProgress = false;

    /**
     * Factory for the feature managers and the migration manager, injected through
     * setCoreProvider.
     */
    private ICoreProvider coreProvider;

    /**
     * Only getInstanceInternal constructs the instance.
     */
    private TaboolaSdkPlus() {
    }

    /**
     * Decides the widget's enabled state from the widget config JSON in the core config,
     * independent of whether APP_WIDGET is an active feature. A present, valid config whose parsed
     * flag is false disables the widget and sends the disabled event. An invalid config also
     * disables and sends that event. A missing config disables the widget but sends no analytics
     * event.
     */
    private void enableWidgetIfNeeded(SdkPlusCore core) {
        final WidgetManager widgetManager = new WidgetManager();
        final TBWidgetAnalyticsManager widgetAnalyticsManager = new TBWidgetAnalyticsManager(core);
        // Holds the config JSON element itself, which is passed straight to the validator.
        final JsonElement widgetConfigUrl = core.getSdkPlusConfig().getWidgetConfig();

        if (widgetConfigUrl != null) {
            WidgetConfigValidator widgetConfigValidator = new WidgetConfigValidator();
            if (widgetConfigValidator.isConfigValid(widgetConfigUrl)) {
                WidgetConfig config = widgetConfigValidator.parseConfig(widgetConfigUrl, WidgetConfig.class);
                // A null parse result falls back to a default WidgetConfig, so the enabled
                // decision then comes from that class's defaults.
                if (config == null) {
                    config = new WidgetConfig();
                }
                if (config.isAppWidgetFeatureEnabled()) {
                    widgetManager.enableWidget(core.getApplicationContext());
                    widgetAnalyticsManager.sendWidgetEnabledEvent();
                } else {
                    widgetManager.disableWidget(core.getApplicationContext());
                    widgetAnalyticsManager.sendWidgetDisabledEvent();
                }
            } else { //invalid config
                Log.e(TAG, "enableWidgetIfNeeded: disable widget, because config is invalid");
                widgetManager.disableWidget(core.getApplicationContext());
                widgetAnalyticsManager.sendWidgetDisabledEvent();
            }
        } else { //missing configuration
            Log.i(TAG, "enableWidgetIfNeeded: disable widget, because config is missing");
            widgetManager.disableWidget(core.getApplicationContext());
        }
    }

    /**
     * Returns whatever setCoreProvider stored, or null before it is called.
     */
    static ICoreProvider getCoreProvider() {
        return getInstanceInternal().coreProvider;
    }

    /**
     * Returns the callbacks list the feature subscribed to.
     *
     * @param plusFeature The feature type
     * @return A list that match the given feature type
     */
    @Nullable
    private List<InternalFeatureInitCallback> getFeatureInitCallbacks(PlusFeature plusFeature) {
        // A null feature, or a constant with no case here, yields null; both result handlers then
        // skip the internal notification step.
        if (plusFeature != null) {
            switch (plusFeature) {
                case SCHEDULED_NOTIFICATIONS:
                    return scheduledInitCallbacks;

                case PUSH_NOTIFICATIONS:
                    return pushInitCallbacks;

                case APP_WIDGET:
                    return appWidgetInitCallbacks;

                case HOME_SCREEN_NEWS:
                    return homeScreenNewsInitCallbacks;

                case HOT_KEYWORDS:
                    return hotKeyWordsInitCallbacks;

                case RE_ENGAGED_NOTIFICATION:
                    return reEngagedNotificationCallbacks;
            }
        }
        return null;
    }

    /**
     * Returns the manager only when it exists and reports itself initialized. It returns null
     * while init is pending, after a failed init, or when the feature was never activated. The
     * other synchronous getters follow the same rule.
     */
    @Nullable
    public static TBLHomeScreenNewsManager getHomeScreenNewsManager() {
        AbsHomeScreenNewsManager module = getInstanceInternal().homeScreenNewsManager;
        if (module != null && module.isInitialized()) {
            return module;
        }
        return null;
    }

    /**
     * Adapts the typed callback to an internal feature subscription. On success the manager field
     * is read again at that moment, and a null field is reported as a failure carrying a new
     * Throwable.
     */
    static void getHomeScreenNewsManagerAsync(final HomeScreenNewsManagerCallback homeScreenNewsManagerCallback) {
        getInstanceInternal().subscribeForFeatureInit(PlusFeature.HOME_SCREEN_NEWS, new InternalFeatureInitCallback() {
            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Exception exception) {
                homeScreenNewsManagerCallback.onManagerRetrieveFailed(exception);
            }

            @Override
            public void onFeatureInitSuccessful(PlusFeature plusFeature) {
                AbsHomeScreenNewsManager homeScreenNewsManager = getInstanceInternal().homeScreenNewsManager;
                if (homeScreenNewsManager != null) {
                    homeScreenNewsManagerCallback.onManagerRetrieved(homeScreenNewsManager);
                } else {
                    homeScreenNewsManagerCallback.onManagerRetrieveFailed(new Throwable("Failed to get HomeScreenNews Manager"));
                }
            }
        });
    }

    /**
     * Null unless the hot-keywords manager exists and reports itself initialized.
     */
    public static TBLHotKeywordsManager getHotKeywordsManager() {
        AbsHotKeywordsManager module = getInstanceInternal().hotKeywordsManager;
        if (module != null && module.isInitialized()) {
            return module;
        }
        return null;
    }

    /**
     * Same adaptation as the home-screen news getter, for the hot-keywords feature.
     */
    static void getHotKeywordsManagerAsync(final HotKeywordsManagerCallback hotKeywordsManagerCallback) {
        getInstanceInternal().subscribeForFeatureInit(PlusFeature.HOT_KEYWORDS, new InternalFeatureInitCallback() {
            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Exception exception) {
                hotKeywordsManagerCallback.onManagerRetrievedFailed(exception);
            }

            @Override
            public void onFeatureInitSuccessful(PlusFeature plusFeature) {
                AbsHotKeywordsManager hotKeywordsManager = getInstanceInternal().hotKeywordsManager;
                if (hotKeywordsManager != null) {
                    hotKeywordsManagerCallback.onManagerRetrieved(hotKeywordsManager);
                } else {
                    hotKeywordsManagerCallback.onManagerRetrievedFailed(new Throwable("Failed to get HotKeywords Manager"));
                }
            }
        });
    }

    /**
     * Double-checked creation under the class monitor; the first caller creates the instance and
     * later callers get the same one.
     */
    private static TaboolaSdkPlus getInstanceInternal() {
        if (singleton == null) {
            synchronized (TaboolaSdkPlus.class) {
                if (singleton == null) {
                    singleton = new TaboolaSdkPlus();
                }
            }
        }
        return singleton;
    }

    /**
     * Null unless the push manager exists and reports itself initialized, for example after an
     * offline start, where init was never called.
     */
    @Nullable
    public static TBLPushManager getPushNotificationManager() {
        AbsPushManager pushModule = getInstanceInternal().pushNotificationsManager;
        if (pushModule != null && pushModule.isInitialized()) {
            return pushModule;
        }

        return null;
    }

    /**
     * Subscribes for the push result. On success the field is read again and a null value is
     * turned into a failure.
     */
    static void getPushNotificationManagerAsync(final PushManagerCallback pushManagerCallback) {
        getInstanceInternal().subscribeForFeatureInit(PlusFeature.PUSH_NOTIFICATIONS, new InternalFeatureInitCallback() {
            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Exception exception) {
                pushManagerCallback.onManagerRetrieveFailed(exception);
            }

            @Override
            public void onFeatureInitSuccessful(PlusFeature plusFeature) {
                AbsPushManager pushNotificationsManager = getInstanceInternal().pushNotificationsManager;
                if (pushNotificationsManager != null) {
                    pushManagerCallback.onManagerRetrieved(pushNotificationsManager);
                } else {
                    pushManagerCallback.onManagerRetrieveFailed(new Throwable("Fail to get Push manager"));
                }
            }
        });
    }

    /**
     * Null unless the re-engaged notification manager exists and reports itself initialized.
     */
    public static TBLReEngagedNotificationManager getReEngagedNotificationManager() {
        AbsReEngagedNotificationManager module = getInstanceInternal().reEngagedNotificationManager;
        if (module != null && module.isInitialized()) {
            return module;
        }
        return null;
    }

    /**
     * Same adaptation as the other async getters, for the re-engaged notification feature.
     */
    static void getReEngagedNotificationManagerAsync(final ReEngagedNotificationManagerCallback callback) {
        getInstanceInternal().subscribeForFeatureInit(PlusFeature.RE_ENGAGED_NOTIFICATION, new InternalFeatureInitCallback() {
            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Exception exception) {
                callback.onManagerRetrieveFailed(exception);
            }

            @Override
            public void onFeatureInitSuccessful(PlusFeature plusFeature) {
                AbsReEngagedNotificationManager reEngagedNotificationManager = getInstanceInternal().reEngagedNotificationManager;
                if (reEngagedNotificationManager != null) {
                    callback.onManagerRetrieved(reEngagedNotificationManager);
                } else {
                    callback.onManagerRetrieveFailed(new Throwable("Failed to get ReEngagedNotification manager"));
                }
            }
        });
    }

    /**
     * Null unless the scheduled manager exists and reports itself initialized.
     */
    @Nullable
    public static TBLScheduledManager getScheduledNotificationManager() {
        AbsScheduledManager scheduledModule = getInstanceInternal().scheduledNotificationsManager;
        if (scheduledModule != null && scheduledModule.isInitialized()) {
            return scheduledModule;
        }
        return null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    static void getScheduledNotificationManagerAsync(final ScheduledManagerCallback callback) {
        getInstanceInternal().subscribeForFeatureInit(PlusFeature.SCHEDULED_NOTIFICATIONS, new InternalFeatureInitCallback() {

            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Exception exception) {
                callback.onManagerRetrieveFailed(exception);
            }

            @Override
            public void onFeatureInitSuccessful(PlusFeature plusFeature) {
                AbsScheduledManager scheduledNotificationsManager = getInstanceInternal().scheduledNotificationsManager;
                callback.onManagerRetrieved(scheduledNotificationsManager);
            }
        });
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    static void getSdkPlusCoreAsync(InternalSdkPlusCoreInitCallback callback) {
        getInstanceInternal().subscribeForSdkPlusCoreInit(callback);
    }

    /**
     * Widget counterpart of the async getters. A null manager at success time becomes
     * onManagerFailed with a new Throwable.
     */
    static void getWidgetManagerAsync(final WidgetManagerCallback widgetManagerCallback) {
        getInstanceInternal().subscribeForFeatureInit(PlusFeature.APP_WIDGET, new InternalFeatureInitCallback() {
            @Override
            public void onFeatureInitSuccessful(PlusFeature feature) {
                AbsWidgetManager absWidgetManager = getInstanceInternal().widgetManager;
                if (absWidgetManager != null) {
                    widgetManagerCallback.onManagerRetrieved(absWidgetManager);
                } else {
                    widgetManagerCallback.onManagerFailed(new Throwable("Failed to get Widget Manager"));
                }
            }

            @Override
            public void onFeatureInitFailed(PlusFeature feature, Exception exception) {
                widgetManagerCallback.onManagerFailed(exception);
            }
        });
    }

    /**
     * Synchronized, so concurrent init calls run one at a time. Each call appends its callback and
     * calls sdkPlusCore.init again with the new publisher info.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized static void init(@NonNull SdkPlusPublisherInfo publisherInfo, @Nullable SdkPlusInitCallback sdkPlusInitCallback) {
        getInstanceInternal().initInternal(publisherInfo, sdkPlusInitCallback);
    }

    /**
     * Passes the publisher's scheduled-notification extra properties to the widget manager. Icon
     * and title are applied only if the manager reports initialized as soon as init returns; if
     * init completes later, these setters are not called here.
     */
    private void initAppWidget(InternalFeatureInitCallback callback) {
        widgetManager = coreProvider.getWidgetManager();
        isWidgetInitInProgress = true;
        widgetManager.init(sdkPlusCore, sdkPlusPublisherInfo.getScheduledNotificationExtraProperties(), callback);
        if (widgetManager.isInitialized()) {
            widgetManager.setWidgetIconId(sdkPlusPublisherInfo.getWidgetIconId());
            widgetManager.setWidgetTitle(sdkPlusPublisherInfo.getWidgetTitle());
        }
    }

    /**
     * For each active feature, builds a wrapper that posts the result onto the main-thread
     * executor, so the shared lists and flags are touched only there. It then starts that feature.
     * A feature listed twice in the array is started twice.
     */
    private void initFeatures() {
        for (final PlusFeature plusFeature : sdkPlusPublisherInfo.getActiveFeatures()) {
            final InternalFeatureInitCallback internalFeatureInitCallback = new InternalFeatureInitCallback() {
                @Override
                public void onFeatureInitFailed(final PlusFeature plusFeature, final Exception exception) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            TaboolaSdkPlus.this.onFeatureInitFailed(plusFeature, exception);
                        }
                    });
                }

                @Override
                public void onFeatureInitSuccessful(final PlusFeature plusFeature) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            TaboolaSdkPlus.this.onFeatureInitSuccessful(plusFeature);
                        }
                    });
                }
            };
            // The RE_ENGAGED_NOTIFICATION case continues into default, which only breaks, so it
            // ends the same way as a break.
            switch (plusFeature) {
                case SCHEDULED_NOTIFICATIONS:
                    initScheduledNotifications(internalFeatureInitCallback);
                    break;
                case PUSH_NOTIFICATIONS:
                    initPushNotifications(internalFeatureInitCallback);
                    break;
                case APP_WIDGET:
                    initAppWidget(internalFeatureInitCallback);
                    break;
                case HOME_SCREEN_NEWS:
                    initHomeScreenNews(internalFeatureInitCallback);
                    break;
                case HOT_KEYWORDS:
                    initHotKeyWordsFeature(internalFeatureInitCallback);
                    break;
                case RE_ENGAGED_NOTIFICATION:
                    initReEngagedNotificationFeature(internalFeatureInitCallback);
                default:
                    break;
            }
        }
    }

    /**
     * The flag is set before init, so the posted result handler always finds it set and can clear
     * it. The hot-keywords, re-engaged and scheduled starters follow the same order.
     */
    private void initHomeScreenNews(InternalFeatureInitCallback callback) {
        homeScreenNewsManager = coreProvider.getHomeScreenManager();
        isHomeScreenNewsInitInProgress = true;
        homeScreenNewsManager.init(sdkPlusCore, callback);
    }

    private void initHotKeyWordsFeature(InternalFeatureInitCallback callback) {
        hotKeywordsManager = coreProvider.getHotKeywordsManager();
        isHotKeyWordsInitIntProgress = true;
        hotKeywordsManager.init(sdkPlusCore, callback);
    }

    /**
     * Overwrites any earlier publisher info and queues a non-null callback before starting the
     * core.
     */
    private void initInternal(@NonNull SdkPlusPublisherInfo publisherInfo, @Nullable SdkPlusInitCallback sdkPlusInitCallback) {
        this.sdkPlusPublisherInfo = publisherInfo;
        if (sdkPlusInitCallback != null) {
            externalCallbacks.add(sdkPlusInitCallback);
        }

        //Init Core
        sdkPlusCore.init(publisherInfo, coreProvider.getMigrationManager(), new CoreInitCallback() {
            @Override
            public void onCoreInitFailed(Throwable error) {
                // Core subscribers are told of the failure and cleared. Then every external
                // callback gets one failure per active feature, all carrying the core error: with
                // 3 active features and 2 callbacks that is 6 calls. These calls are made directly
                // in this callback, not posted through mainThreadExecutor, which is only assigned
                // on core success.
                Logger.e(TAG, "onCoreInitFailed: " + error.toString(), error);
                for (InternalSdkPlusCoreInitCallback callback : coreInitCallbacks) {
                    callback.onSdkPlusCoreInitFailed(error);
                }
                coreInitCallbacks.clear();

                for (PlusFeature plusFeature : publisherInfo.getActiveFeatures()) {
                    for (SdkPlusInitCallback externalCallback : externalCallbacks) {
                        externalCallback.onFeatureInitFailed(plusFeature, error);
                    }
                }
                externalCallbacks.clear();
            }

            @Override
            public void onCoreInitSuccessful(@NonNull SdkPlusCore core) {
                // onCoreInitialized must run before initFeatures, because the feature wrappers and
                // immediate replies post through the executor it assigns.
                enableWidgetIfNeeded(core);
                onCoreInitialized(core);
                initFeatures();
            }
        });
    }

    /**
     * Push start needs connectivity at this moment. When offline, a NetworkErrorException failure
     * goes through the wrapper, the flag is never set and the assigned manager stays
     * uninitialized, so getPushNotificationManager returns null.
     */
    private void initPushNotifications(InternalFeatureInitCallback callback) {
        pushNotificationsManager = coreProvider.getPushNotificationsManager();
        if (sdkPlusCore.getNetworkState().isConnected()) {
            isPushInitInProgress = true;
            pushNotificationsManager.init(sdkPlusCore, sdkPlusPublisherInfo.getPublisherName(), callback);
        } else {
            callback.onFeatureInitFailed(PlusFeature.PUSH_NOTIFICATIONS, new NetworkErrorException("No internet connection"));
        }
    }

    private void initReEngagedNotificationFeature(InternalFeatureInitCallback internalFeatureInitCallback) {
        reEngagedNotificationManager = coreProvider.getReEngagedNotificationManager();
        isReEngagedNotificationInitProgress = true;
        reEngagedNotificationManager.init(sdkPlusCore, internalFeatureInitCallback);
    }

    private void initScheduledNotifications(InternalFeatureInitCallback callback) {
        scheduledNotificationsManager = coreProvider.getScheduledNotificationsManager();
        isScheduledInitInProgress = true;
        scheduledNotificationsManager.init(sdkPlusCore, sdkPlusPublisherInfo.getScheduledNotificationExtraProperties(), callback);
    }

    /**
     * Check whether the given Feature is activated during sdk+ init.
     *
     * @param plusFeature the feature to check
     */
    static boolean isFeatureActivated(PlusFeature plusFeature) {
        // Returns false before init, when publisher info is null, or when the active feature array
        // is null. Otherwise it is a plain membership test over that array.
        PlusFeature[] activeFeatures = null;
        SdkPlusPublisherInfo sdkPlusPublisherInfo = getInstanceInternal().sdkPlusPublisherInfo;
        if (sdkPlusPublisherInfo != null) {
            activeFeatures = sdkPlusPublisherInfo.getActiveFeatures();
        }
        if (activeFeatures == null) {
            Log.e(TAG, "onReceive: couldn't get active features");
            return false;
        }
        boolean isActivated = Arrays.asList(activeFeatures).contains(plusFeature);
        Log.d(TAG, "isFeatureActivated: " + plusFeature + " is activated during sdk+ init: " + isActivated);
        return isActivated;
    }

    /**
     * The executor is assigned first, then each waiting core subscriber is notified once and the
     * list cleared. Later subscribers are answered through the immediate path in
     * subscribeForSdkPlusCoreInit.
     */
    private void onCoreInitialized(@NonNull SdkPlusCore sdkPlusCore) {
        mainThreadExecutor = sdkPlusCore.getSdkPlusExecutors().getMainThreadExecutor();
        for (InternalSdkPlusCoreInitCallback callback : coreInitCallbacks) {
            callback.onSdkPlusCoreInitSuccessful(sdkPlusCore);
        }
        coreInitCallbacks.clear();
    }

    /**
     * Runs on the main thread through the feature wrapper. That feature's internal subscribers get
     * the failure and are cleared, then every external callback gets it.
     */
    @MainThread
    private void onFeatureInitFailed(PlusFeature plusFeature, Exception exception) {
        List<InternalFeatureInitCallback> internalFeatureInitCallbacks = getFeatureInitCallbacks(plusFeature);
        if (internalFeatureInitCallbacks != null) {
            for (InternalFeatureInitCallback callback : internalFeatureInitCallbacks) {
                callback.onFeatureInitFailed(plusFeature, exception);
            }
            internalFeatureInitCallbacks.clear();
        }
        for (SdkPlusInitCallback callback : externalCallbacks) {
            callback.onFeatureInitFailed(plusFeature, exception);
        }
        // External callbacks are dropped here only once no started feature init is still marked
        // in progress; the flags are not reset on failure, so after a failure of any started
        // feature the list stays populated and later feature results still reach the
        // publisher.
        if (!isScheduledInitInProgress && !isPushInitInProgress && !isWidgetInitInProgress && !isHomeScreenNewsInitInProgress && !isHotKeyWordsInitIntProgress && !isReEngagedNotificationInitProgress) {
            externalCallbacks.clear();
        }
    }

    /**
     * Notifies that feature's internal subscribers and clears them, tells every external callback,
     * and only then resets the feature's flag. This order lets the last pending feature's result
     * still reach the publisher before the list is dropped. Example: SCHEDULED and PUSH were
     * started; SCHEDULED succeeds while PUSH is still true, so the callbacks stay; PUSH then
     * succeeds, every flag is false and externalCallbacks is cleared.
     */
    @MainThread
    private void onFeatureInitSuccessful(PlusFeature plusFeature) {
        List<InternalFeatureInitCallback> internalFeatureInitCallbacks = getFeatureInitCallbacks(plusFeature);
        if (internalFeatureInitCallbacks != null) {
            for (InternalFeatureInitCallback callback : internalFeatureInitCallbacks) {
                callback.onFeatureInitSuccessful(plusFeature);
            }
            internalFeatureInitCallbacks.clear();
        }
        for (SdkPlusInitCallback callback : externalCallbacks) {
            callback.onFeatureInitSuccessful(this, plusFeature);
        }
        switch (plusFeature) {
            case SCHEDULED_NOTIFICATIONS:
                isScheduledInitInProgress = false;
                break;

            case PUSH_NOTIFICATIONS:
                isPushInitInProgress = false;
                break;

            case APP_WIDGET:
                isWidgetInitInProgress = false;
                break;

            case HOME_SCREEN_NEWS:
                isHomeScreenNewsInitInProgress = false;
                break;

            case HOT_KEYWORDS:
                isHotKeyWordsInitIntProgress = false;
                break;
            case RE_ENGAGED_NOTIFICATION:
                isReEngagedNotificationInitProgress = false;
                break;
        }
        if (!isScheduledInitInProgress && !isPushInitInProgress && !isWidgetInitInProgress && !isHomeScreenNewsInitInProgress && !isHotKeyWordsInitIntProgress && !isReEngagedNotificationInitProgress) {
            externalCallbacks.clear();
        }
    }

    /**
     * Must be called before init, since feature start-up and core init read this provider.
     */
    static void setCoreProvider(ICoreProvider coreProvider) {
        getInstanceInternal().coreProvider = coreProvider;
    }

    /**
     * Must be called before init, which calls init on this core without a null check.
     */
    static void setSdkPlusCore(SdkPlusCore sdkPlusCore) {
        getInstanceInternal().sdkPlusCore = sdkPlusCore;
    }

    /**
     * If the feature's manager is already initialized, success is posted on the main executor, so
     * the reply is always asynchronous. Otherwise the callback joins that feature's list and is
     * answered by the next result for that feature. For a feature that is never started, nothing
     * drains the list.
     */
    private void subscribeForFeatureInit(@NonNull final PlusFeature plusFeature, @NonNull final InternalFeatureInitCallback callback) {
        switch (plusFeature) {
            case SCHEDULED_NOTIFICATIONS:
                if (scheduledNotificationsManager != null && scheduledNotificationsManager.isInitialized()) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureInitSuccessful(PlusFeature.SCHEDULED_NOTIFICATIONS);
                        }
                    });
                } else {
                    scheduledInitCallbacks.add(callback);
                }
                break;
            case PUSH_NOTIFICATIONS:
                if (pushNotificationsManager != null && pushNotificationsManager.isInitialized()) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureInitSuccessful(PlusFeature.PUSH_NOTIFICATIONS);
                        }
                    });
                } else {
                    pushInitCallbacks.add(callback);
                }
                break;
            case APP_WIDGET:
                if (widgetManager != null && widgetManager.isInitialized()) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureInitSuccessful(PlusFeature.APP_WIDGET);
                        }
                    });
                } else {
                    appWidgetInitCallbacks.add(callback);
                }
                break;
            case HOME_SCREEN_NEWS:
                if (homeScreenNewsManager != null && homeScreenNewsManager.isInitialized()) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureInitSuccessful(PlusFeature.HOME_SCREEN_NEWS);
                        }
                    });
                } else {
                    homeScreenNewsInitCallbacks.add(callback);
                }
                break;

            case HOT_KEYWORDS:
                if (hotKeywordsManager != null && hotKeywordsManager.isInitialized()) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureInitSuccessful(PlusFeature.HOT_KEYWORDS);
                        }
                    });
                } else {
                    hotKeyWordsInitCallbacks.add(callback);
                }
                break;
            case RE_ENGAGED_NOTIFICATION:
                if (reEngagedNotificationManager != null && reEngagedNotificationManager.isInitialized()) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeatureInitSuccessful(PlusFeature.RE_ENGAGED_NOTIFICATION);
                        }
                    });
                } else {
                    reEngagedNotificationCallbacks.add(callback);
                }
                break;
        }
    }

    /**
     * Same answer-now-or-queue pattern as subscribeForFeatureInit, applied to the core. Queued
     * subscribers are released by onCoreInitialized or by the core-failure handler.
     */
    private void subscribeForSdkPlusCoreInit(final InternalSdkPlusCoreInitCallback coreInitCallback) {
        if (sdkPlusCore != null && sdkPlusCore.isCoreInitialized()) {
            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    coreInitCallback.onSdkPlusCoreInitSuccessful(sdkPlusCore);
                }
            });
        } else {
            coreInitCallbacks.add(coreInitCallback);
        }
    }
}
