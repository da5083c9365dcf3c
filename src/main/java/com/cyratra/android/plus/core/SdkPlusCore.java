/*
 * Holds the services that SDK+ features share (executors, storages, config manager, analytics,
 * network manager) and drives core start-up. The constructor builds these services and, on a
 * worker thread, installs a crash-blocking exception handler if the cached config enables it. init
 * migrates storage if needed and may take the publisher name and config id from the monitor. It
 * stores the publisher details, then either applies a cached config at once and refreshes it in
 * the background, or fetches configs remotely from a main-thread task. Both paths end in
 * onGetNewConfig, which validates and applies the config, sets the initialized flag and then calls
 * the callback. The config-derived getters return null until that succeeds.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.cyratra.android.PublisherInfo;
import com.cyratra.android.SdkCore;
import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.core.kill_switch.SdkPlusExceptionHandler;
import com.cyratra.android.utils.Logger;
import com.cyratra.lightnetwork.State;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SdkPlusCore extends ISdkPlusCore {

    private static final String TAG = "SdkPlusCore";
    /**
     * Becomes true only at the end of a successful onGetNewConfig. Being an AtomicBoolean, it can
     * be read from any thread through isCoreInitialized.
     */
    private final AtomicBoolean isCoreInitialized = new AtomicBoolean(false);

    private final SdkCore sdkCore;
    private final ICoreController coreController;
    private final SdkPlusNetworkManager sdkPlusNetworkManager;
    private final MonitorHelper monitorHelper;
    /**
     * Assigned only in onGetNewConfig after validation passes, like languagesConfig,
     * localizationStrings and localizedPublisherName, so it is null before the first successful
     * init.
     */
    private SdkPlusConfig sdkPlusConfig;
    private final ConfigManager configManager;
    private final CoreAnalyticsManager coreAnalyticsManager;
    private final SdkPlusExecutors sdkPlusExecutors;
    private final Gson gson;
    private final SharedLocalStorage sharedLocalStorage;
    private final CoreLocalStorage coreLocalStorage;
    private final Context applicationContext;
    private LanguagesConfig languagesConfig;
    private LocalizationStrings localizationStrings;
    private String localizedPublisherName;
    /**
     * Created at most once, on the worker thread, and only when the crash-block config is enabled;
     * otherwise it stays null.
     */
    private SdkPlusExceptionHandler sdkPlusExceptionHandler;

    /**
     * Construct the Core object
     *
     * @param applicationContext    - the application context
     * @param sdkCore               - the mother SDK instance
     * @param coreController        - the core controller instance to be able to control the feature's core
     * @param sdkPlusNetworkManager - the network manager to handle all http requests needed by SDK+ Core and features
     * @param monitorHelper         - the monitor helper
     */
    public SdkPlusCore(@NonNull Context applicationContext,
                       @NonNull SdkCore sdkCore,
                       @NonNull ICoreController coreController,
                       @NonNull SdkPlusNetworkManager sdkPlusNetworkManager,
                       @NonNull MonitorHelper monitorHelper) {
        this.sdkCore = sdkCore;
        this.coreController = coreController;
        this.sdkPlusNetworkManager = sdkPlusNetworkManager;
        this.applicationContext = applicationContext;
        this.monitorHelper = monitorHelper;
        this.sdkPlusExecutors = new SdkPlusExecutors();
        this.sharedLocalStorage = new SharedLocalStorage(applicationContext);
        this.coreLocalStorage = new CoreLocalStorage(applicationContext);
        this.coreAnalyticsManager = new CoreAnalyticsManager(this, coreLocalStorage);
        // sdkCore must already be assigned at this point, because getAdvertisingIdInfo reads it to
        // build the config manager.
        this.configManager = new ConfigManager(applicationContext, sharedLocalStorage, sdkPlusNetworkManager, getAdvertisingIdInfo(), coreLocalStorage);
        this.gson = new Gson();
        // The handler setup reads cached config from storage, so it runs off the calling thread.
        // Any exception is logged, so a failure here never makes construction fail.
        sdkPlusExecutors.getWorkerThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initSdkPlusUncaughtExceptionHandler();
                } catch (Exception e) {
                    Logger.e(TAG, "error while initSdkPlusUncaughtExceptionHandler", e);
                }
            }
        });
    }

    @Override
    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return sdkCore.getAdvertisingIdInfo();
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CoreAnalyticsManager getCoreAnalyticsManager() {
        return coreAnalyticsManager;
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    public LanguagesConfig getLanguagesConfig() {
        return languagesConfig;
    }

    public LocalizationStrings getLocalizationStrings() {
        return localizationStrings;
    }

    @Override
    public String getLocalizedPublisherName() {
        return localizedPublisherName;
    }

    public MonitorHelper getMonitorHelper() {
        return monitorHelper;
    }

    State getNetworkState() {
        return sdkCore.getSdkNetworkManager().getState();
    }

    @Override
    public SdkPlusConfig getSdkPlusConfig() {
        return sdkPlusConfig;
    }

    @Override
    public SdkPlusExecutors getSdkPlusExecutors() {
        return sdkPlusExecutors;
    }

    @Override
    public SdkPlusNetworkManager getSdkPlusNetworkManager() {
        return sdkPlusNetworkManager;
    }

    @Override
    public SharedLocalStorage getSharedLocalStorage() {
        return sharedLocalStorage;
    }

    /**
     * Init SDK Plus Core
     * - in case of valid CACHED CONFIG, apply it right away and trigger an async configs update
     * - in case of no cached config -> fetch new config on the main thread executor + apply
     *
     * @param sdkPlusPublisherInfo    SDK Plus publisher details
     * @param storageMigrationManager migrates local storage when required
     * @param coreInitCallback        to be called when init finished/failed
     */
    void init(@NonNull SdkPlusPublisherInfo sdkPlusPublisherInfo,
              @NonNull IStorageMigrationManager storageMigrationManager,
              @NonNull CoreInitCallback coreInitCallback) {
        // Migration runs first so that the storage reads and writes below work on migrated data.
        if (storageMigrationManager.isMigrationRequired(applicationContext)) {
            storageMigrationManager.migrate(applicationContext);
        }

        // When monitor init applies, the pair's first value replaces the publisher name and its
        // second replaces the config id on the caller's object. Storage and the remote fetch then
        // use the monitor values.
        if (monitorHelper.shouldInitFromMonitor(applicationContext)) {
            androidx.core.util.Pair<String, String> params = monitorHelper.getInitParamsFromMonitor(sdkPlusPublisherInfo);
            sdkPlusPublisherInfo.setPublisherName(params.first);
            sdkPlusPublisherInfo.setConfigId(params.second);
            if (monitorHelper.shouldOverrideConfigUrls()) {
                getSdkPlusNetworkManager().getConfigHandler().enableMonitorMode();
            }
        }
        sharedLocalStorage.setUserUnifiedId(sdkPlusPublisherInfo.getUserUnifiedId());
        sharedLocalStorage.setPublisher(sdkPlusPublisherInfo.getPublisherName());
        sharedLocalStorage.setFirstAppStartTime(System.currentTimeMillis());
        coreLocalStorage.setConfigId(sdkPlusPublisherInfo.getConfigId());
        // The cached path is taken only when the pair and both of its configs are non-null; if
        // either config is missing, init falls back to a remote fetch.
        Pair<SdkPlusConfig, LanguagesConfig> newConfigFromCache = configManager.getNewConfigFromCache(true);
        if (newConfigFromCache != null && newConfigFromCache.first != null && newConfigFromCache.second != null) {
            onGetNewConfig(newConfigFromCache.first, newConfigFromCache.second, coreInitCallback);
            // The cached config is applied synchronously, so the callback may fire before init
            // returns; the background update runs after that.
            configManager.triggerAsyncConfigsUpdate();
        } else {
            // The remote fetch is posted to the main-thread executor, so init returns before any
            // callback in this branch.
            sdkPlusExecutors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fetchNewConfigs(sdkPlusPublisherInfo, coreInitCallback);
                }
            });
        }
    }

    boolean isCoreInitialized() {
        return isCoreInitialized.get();
    }

    @Override
    public void reportMobileEvent(TaboolaMobileEvent... taboolaMobileEvent) {
        try {
            // Needs a config already applied, since the API key comes from sdkPlusConfig. Before
            // init that field is null; the exception is caught and logged, and the event is not
            // sent.
            PublisherInfo publisherInfo = new PublisherInfo(localizedPublisherName).setApiKey(sdkPlusConfig.getCoreConfig().getTaboolaApiKey());
            sdkCore.reportMobileEvent(publisherInfo, taboolaMobileEvent);
        } catch (Exception e) {
            Logger.e(TAG, "reportMobileEvent | can't report mobile event " + e, e);
        }
    }

    @Override
    public void rescheduleConfigJobIfNeeded() {
        // Reads sdkPlusConfig without a null check, so this requires a successful init first.
        long configRefreshJobTriggerIntervalMs = sdkPlusConfig.getCoreConfig().getConfigRefreshJobTriggerIntervalMs();
        coreController.rescheduleJobIfNeeded(applicationContext, configRefreshJobTriggerIntervalMs);
    }

    /**
     * Lets the caller supply the publisher info; unlike the public overload, exceptions are not
     * caught here.
     */
    void reportMobileEvent(PublisherInfo publisherInfo, TaboolaMobileEvent... taboolaMobileEvent) {
        sdkCore.reportMobileEvent(publisherInfo, taboolaMobileEvent);
    }

    private void fetchNewConfigs(@NonNull SdkPlusPublisherInfo sdkPlusPublisherInfo, @NonNull CoreInitCallback coreInitCallback) {
        // A remote failure goes straight to onCoreInitFailed. A success passes through the same
        // validation as the cached path.
        configManager.getAllConfigsFromRemote(sdkPlusPublisherInfo.getPublisherName(), sdkPlusPublisherInfo.getConfigId(), new ConfigManager.OnGetAllConfigsCallback() {
            @Override
            public void onConfigsFailed(Throwable cause) {
                Log.e(TAG, "applyNewConfigs: failed to get configs: " + cause.getMessage());
                coreInitCallback.onCoreInitFailed(cause);
            }

            @Override
            public void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig) {
                onGetNewConfig(sdkPlusConfig, languagesConfig, coreInitCallback);
            }
        });
    }

    @WorkerThread
    private void initSdkPlusUncaughtExceptionHandler() {
        // Only the cached config is consulted here. If there is none, a default
        // FrequentCrashBlockConfig decides whether crash blocking is enabled.
        Pair<SdkPlusConfig, LanguagesConfig> newConfigFromCache = configManager.getNewConfigFromCache(false);
        FrequentCrashBlockConfig frequentCrashBlockConfig;
        if (newConfigFromCache != null && newConfigFromCache.first != null) {
            frequentCrashBlockConfig = newConfigFromCache.first.getCoreConfig().getKillSwitch().getFrequentCrashBlockConfig();
        } else {
            frequentCrashBlockConfig = new FrequentCrashBlockConfig();
        }

        // The null check keeps a second handler from being created if this method runs again.
        if (frequentCrashBlockConfig.isFrequentCrashBlockEnabled() && sdkPlusExceptionHandler == null) {
            sdkPlusExceptionHandler = new SdkPlusExceptionHandler(applicationContext, frequentCrashBlockConfig, coreAnalyticsManager);
            // The handler is created on the worker thread, but registration with the SDK core is
            // posted to the main thread.
            sdkPlusExecutors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    sdkCore.registerTaboolaExceptionHandler(sdkPlusExceptionHandler);
                }
            });
        }
    }

    private void onGetNewConfig(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig, CoreInitCallback coreInitCallback) {
        // validate config
        boolean isValid;
        try {
            // The core config is serialized back to JSON so the validator can check it as text. A
            // serialization or validation exception fails init with the cause attached.
            String configToValidate = gson.toJson(sdkPlusConfig.getCoreConfig());
            isValid = new CoreConfigValidator().isConfigValid(configToValidate);
        } catch (Exception e) {
            Logger.e(TAG, "core init failed " + e);
            coreInitCallback.onCoreInitFailed(new Exception("error while parsing/validating config ", e));
            return;
        }
        // On an invalid config, nothing is stored and any previously applied config stays in
        // place.
        if (!isValid) {
            coreInitCallback.onCoreInitFailed(new Exception("SDK+ Core config is invalid"));
            return;
        }
        this.sdkPlusConfig = sdkPlusConfig;
        this.languagesConfig = languagesConfig;
        localizedPublisherName = CoreUtil.getLocalizedPublisherName(sharedLocalStorage, applicationContext, languagesConfig);
        sharedLocalStorage.setConfigVariant(sdkPlusConfig.getCoreConfig().getConfigVariant());
        // The default language code is upper-cased, for example "en" becomes "EN", and paired with
        // the SIM country to choose the localization strings.
        final String code = Locale.getDefault().getLanguage().toUpperCase();
        final String countryCode = TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, applicationContext);
        localizationStrings = CoreUtil.getLocalizationStrings(sdkPlusConfig.getLocalizationStrings(), code, countryCode);
        coreAnalyticsManager.sendNotificationConfigRefreshedEvent();
        long configRefreshJobTriggerIntervalMs = sdkPlusConfig.getCoreConfig().getConfigRefreshJobTriggerIntervalMs();
        coreController.rescheduleJobIfNeeded(applicationContext, configRefreshJobTriggerIntervalMs);
        // The flag is set before the callback, so code running inside onCoreInitSuccessful already
        // sees the core as initialized.
        isCoreInitialized.set(true);
        coreInitCallback.onCoreInitSuccessful(this);
    }
}
