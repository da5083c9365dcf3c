/*
 * Loads, caches and refreshes the SDK configuration and the languages configuration, keeping each
 * in two SharedPreferences slots: a current slot served by getCurrentConfigs and a new slot filled
 * by fetches and background refreshes. getCurrentConfigs answers from the current slot when both
 * configs are present and meet the minimal version; otherwise it fetches both from the server
 * through GetAllConfigsFromRemoteInteractor. That fetch first resolves the advertising id into
 * query parameters, then joins the two parallel responses into one callback. Successful fetches
 * are written to both slots, while triggerAsyncConfigsUpdate writes only the new slot, which
 * getNewConfigFromCache later checks for expiry and can copy into the current slot. Each new SDK
 * config also rotates the current and previous config in CoreLocalStorage and may re-roll the
 * analytics-enabled flag.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.cyratra.android.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.android.monitor.ConfigHelper;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.network.Callback;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.common.network.handlers.IConfigHandler;
import com.cyratra.android.utils.Logger;

import java.util.Map;
import java.util.Random;

/**
 * Keeps no config objects of its own; every read goes back to the shared preferences file, and
 * config state otherwise lives in the two storages passed to the constructor.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ConfigManager
{

  private static final String TAG = ConfigManager.class.getSimpleName();

  /**
   * Oldest config version accepted; isConfigVersionSupported compares it part by part with the
   * version a config declares, for both cached and freshly fetched configs.
   */
  private static final String MINIMAL_SUPPORTED_CONFIG_VERSION = "2.0.0";

  private static final String SHARED_PREFS_KEY = "com.cyratra.android.reader.SHARED_PREFERENCES_KEY"; //NOT CHANGE
  /**
   * The CURRENT keys hold what getCurrentConfigs serves; the NEW keys hold the latest fetch, which
   * getNewConfigFromCache validates and may promote. These strings are keys of data already stored
   * in the preferences file, so renaming them leaves existing entries unread.
   */
  private static final String CURRENT_SDK_CONFIG_JSON_SHARED_PREFS_KEY = "CURRENT_SDK_CONFIG_JSON_v1_2"; //NOT CHANGE
  private static final String NEW_SDK_CONFIG_JSON_SHARED_PREFS_KEY = "NEW_SDK_CONFIG_JSON_v1_2"; //NOT CHANGE
  private static final String CURRENT_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY = "CURRENT_LANGUAGES_CONFIG_JSON"; //NOT CHANGE
  private static final String NEW_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY = "NEW_LANGUAGES_CONFIG_JSON"; //NOT CHANGE

  private final Context applicationContext;
  private final SharedLocalStorage sharedLocalStorage;
  private final CoreLocalStorage coreLocalStorage;
  private final IConfigHandler configHandler;
  private final AdvertisingIdInfo advertisingIdInfo;
  private final Gson gson;
  private final Gson gsonForCacheConfig;

  /**
   * Only stores collaborators and takes the config handler from the network manager; no I/O
   * happens here, so the cache is first read by getCurrentConfigs or getNewConfigFromCache.
   */
  public ConfigManager(@NonNull final Context applicationContext, @NonNull final SharedLocalStorage sharedLocalStorage,
                       @NonNull final SdkPlusNetworkManager networkManager, @NonNull final AdvertisingIdInfo advertisingIdInfo, @NonNull final CoreLocalStorage localStorage) {
    this.applicationContext = applicationContext;
    this.sharedLocalStorage = sharedLocalStorage;
    this.coreLocalStorage = localStorage;
    configHandler = networkManager.getConfigHandler();
    this.advertisingIdInfo = advertisingIdInfo;
    gson = new Gson();
    gsonForCacheConfig = configHandler.getGson();
  }

  /**
   * Overwrites all four slots with the JSON literal null rather than removing them; the readers
   * parse that back to a null container, so every slot then counts as empty and the next
   * getCurrentConfigs call takes the remote path.
   */
  public static void clearConfigCache(Context applicationContext) {
    resetCurrentSdkConfig(applicationContext, CURRENT_SDK_CONFIG_JSON_SHARED_PREFS_KEY);
    resetCurrentSdkConfig(applicationContext, NEW_SDK_CONFIG_JSON_SHARED_PREFS_KEY);
    resetCurrentSdkConfig(applicationContext, CURRENT_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY);
    resetCurrentSdkConfig(applicationContext, NEW_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY);
  }

  @Nullable
  private CachedLanguagesConfigContainer getCachedLanguagesConfig(final Context applicationContext, final String cachedLangConfigSharedPrefKey) {
    CachedLanguagesConfigContainer cachedLanguagesConfigContainer = null;
    try {
      final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
      String configContainerJson = prefs.getString(cachedLangConfigSharedPrefKey, null);
      cachedLanguagesConfigContainer = gson.fromJson(configContainerJson, CachedLanguagesConfigContainer.class);
    } catch (Exception e) {
      Logger.e(TAG, "getCachedLanguagesConfig fail [" + e.getMessage() + "]", e);
    }
    return cachedLanguagesConfigContainer;
  }

  @Nullable
  private CachedSdkConfigContainer getCachedSdkConfig(Context applicationContext, String cachedSdkConfigSharedPrefKey) {
    CachedSdkConfigContainer cachedSdkConfigContainer = null;
    try {
      final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
      String configContainerJson = prefs.getString(cachedSdkConfigSharedPrefKey, null);
      cachedSdkConfigContainer = gson.fromJson(configContainerJson, CachedSdkConfigContainer.class);
    } catch (Exception e) {
      Logger.e(TAG, "getCachedSdkConfig fail [" + e.getMessage() + "]", e);
    }
    return cachedSdkConfigContainer;
  }

  /**
   * Resolves a device id first, then sends the SDK config and languages config requests back to
   * back with the same query parameters. When no advertising id is available, the parameters are
   * built without it rather than failing. Completion is reported only through the two callbacks;
   * nothing here waits for or orders their responses.
   */
  private static void getConfigWithDeviceId(@NonNull final SharedLocalStorage sharedLocalStorage, @NonNull final IConfigHandler configHandler, Context context, final String publisher, String configId, AdvertisingIdInfo advertisingIdInfo, final Callback<SdkPlusConfig> getSdkPlusConfigCallback, final Callback<LanguagesConfig> getLanguagesConfigCallback) {
    getDeviceId(context, advertisingIdInfo, new GetDeviceIdCallback() {
      @Override
      public void onRetrievedDeviceId(String deviceId) {
        getConfigFromServer(ConfigHelper.getConfigQueryParameters(sharedLocalStorage, context, deviceId));
      }

      @Override
      public void onFailedToGetDeviceId() {
        getConfigFromServer(ConfigHelper.getConfigQueryParameters(sharedLocalStorage, context));
      }

      // Shared by both branches, so the request pair is built the same way and differs only in
      // whether the device id went into the query parameters.
      private void getConfigFromServer(Map<String, String> queryParams) {
        configHandler.getConfig(publisher, configId, queryParams, getSdkPlusConfigCallback);
        configHandler.getLanguagesConfig(publisher, queryParams, getLanguagesConfigCallback);
      }
    });
  }

  @Nullable
  private CachedLanguagesConfigContainer getCurrentLanguagesConfig(Context applicationContext) {
    return getCachedLanguagesConfig(applicationContext, CURRENT_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY);
  }

  @Nullable
  private CachedSdkConfigContainer getCurrentSdkConfig(Context applicationContext) {
    return getCachedSdkConfig(applicationContext, CURRENT_SDK_CONFIG_JSON_SHARED_PREFS_KEY);
  }

  /**
   * A cached null advertising id means it has not been looked up yet and starts an async lookup,
   * while a cached empty string means it is known to be unavailable and falls back at once. The
   * callback may therefore run synchronously on the caller's thread or later from the lookup's
   * callback.
   */
  private static void getDeviceId(Context appContext, @NonNull AdvertisingIdInfo advertisingIdInfo, final GetDeviceIdCallback callback) {
    String adId = advertisingIdInfo.getAdvertisingId();
    if (adId != null) {
      if (adId.isEmpty()) {
        callback.onFailedToGetDeviceId();
      } else {
        callback.onRetrievedDeviceId(adId);
      }
    } else {
      advertisingIdInfo.updateAdvertisingIdAsync(appContext, new AdvertisingIdInfo.AdvertisingIdCallback() {
        @Override
        public void onIdRetrieved(String newAdId) {
          // An empty id from the lookup is handled like an unavailable one, matching the cached
          // path, so a blank device id is never passed on.
          if (newAdId.isEmpty()) {
            callback.onFailedToGetDeviceId();
          } else {
            callback.onRetrievedDeviceId(newAdId);
          }
        }

        @Override
        public void onIdUnavailable() {
          callback.onFailedToGetDeviceId();
        }
      });
    }
  }

  /**
   * Fails through the callback without any network call when publisher or configId is null or
   * empty, since both are passed to the server requests.
   */
  private void getNewCurrentConfigAsync(String publisher, String configId, @NonNull final OnGetAllConfigsCallback getAllConfigsCallback) {
    if (TextUtils.isEmpty(publisher) || TextUtils.isEmpty(configId)) {
      Throwable throwable = new IllegalStateException("Missing publisher or configId to get config");
      Logger.e(TAG, "getCurrentConfigs: failed to get configs: " + throwable.getMessage());
      getAllConfigsCallback.onConfigsFailed(throwable);
    } else {
      Log.d(TAG, "getCurrentConfigs: config cache is empty or expired or broken, getting new configs");
      getAllConfigsFromRemote(publisher, configId, getAllConfigsCallback);
    }
  }

  @Nullable
  private CachedLanguagesConfigContainer getNewLanguagesConfig(Context applicationContext) {
    return getCachedLanguagesConfig(applicationContext, NEW_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY);
  }

  @Nullable
  private CachedSdkConfigContainer getNewSdkConfig(Context applicationContext) {
    return getCachedSdkConfig(applicationContext, NEW_SDK_CONFIG_JSON_SHARED_PREFS_KEY);
  }

  /**
   * Compares major, minor and patch numerically, stopping at the first part that differs, after
   * cutting any suffix from the first dash. With minimal 2.0.0, 2.1.0-beta becomes 2.1.0; its
   * minor part gives 1 - 0 > 0, so it returns true. 1.9.9 gives 1 - 2 < 0 and returns false, and
   * 2.0 throws IllegalArgumentException. An empty version returns false, and an exact
   * case-insensitive match returns true before any parsing.
   */
  static boolean isConfigVersionSupported(@NonNull final String minimalSupportedConfigVersion, @NonNull String availableConfigVersion) {
    if (availableConfigVersion.length() == 0) {
      return false;
    } else if (availableConfigVersion.equalsIgnoreCase(minimalSupportedConfigVersion)) {
      return true;
    }
    // ignore any suffix after a dash, e.g. "2.1.0-beta"
    final int dashInxd = availableConfigVersion.indexOf("-");
    final String availableVersionNumber = availableConfigVersion.substring(0, dashInxd == -1 ? availableConfigVersion.length() : dashInxd);
    final String[] split1 = minimalSupportedConfigVersion.split("\\.");
    final String[] split2 = availableVersionNumber.split("\\.");
    if (split2.length != 3) {
      throw new IllegalArgumentException("Invalid available config version");
    }
    int minimalVal;
    int availableVal;
    for (int i = 0; i < 3; i++) {
      // Non-numeric parts throw NumberFormatException; split1 is not length-checked, so the
      // minimal version must have three numeric parts.
      minimalVal = Integer.parseInt(split1[i]);
      availableVal = Integer.parseInt(split2[i]) - minimalVal;
      if (availableVal > 0) {
        return true;
      } else if (availableVal < 0) {
        return false;
      }
    }
    // Reached only when all three parts are equal but the full strings differed, for example
    // 2.0.0-beta against 2.0.0. getCurrentConfigs and getNewConfigFromCache catch this exception
    // and treat the cache as broken.
    throw new IllegalStateException(String.format("Error while validating config version. available: %1$s, minimal supported %2$s",
            availableConfigVersion, minimalSupportedConfigVersion));
  }

  /**
   * Resets whatever key it is given, not only the current SDK slot; it stores the string Gson
   * produces for null instead of removing the key, and the cache readers turn that back into a
   * null container.
   */
  private static void resetCurrentSdkConfig(Context applicationContext, String cachedSdkConfigSharedPrefKey) {
    final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putString(cachedSdkConfigSharedPrefKey, new Gson().toJson(null)).apply();
  }

  /**
   * Ignores a null container and leaves the stored slot as it is. If serialization throws, the
   * JSON stays null and putString with a null value removes the key, so the slot then reads as
   * empty.
   */
  private void setCurrentLanguagesConfig(@NonNull final Context applicationContext, final CachedLanguagesConfigContainer cachedLanguagesConfig) {
    if (cachedLanguagesConfig != null) {
      String currentLanguagesConfigJson = null;
      try {
        currentLanguagesConfigJson = gson.toJson(cachedLanguagesConfig);
      } catch (Throwable throwable) {
        Logger.e(TAG, "setCurrentLanguagesConfig: error " + throwable, throwable);
      }
      final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = prefs.edit();
      editor.putString(CURRENT_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY, currentLanguagesConfigJson).apply();
    }
  }

  /**
   * Serializes with a Gson that has the LocalizationStrings adapter registered, so localization
   * strings inside the config are written through that adapter. A null container is not skipped:
   * it becomes the JSON null and reads back as empty. An empty result or a failed serialization
   * leaves the stored slot untouched.
   */
  private void setCurrentSdkConfig(Context applicationContext, CachedSdkConfigContainer cachedSdkConfig) {
    String currentSdkConfigJson = null;
    try {
      currentSdkConfigJson = new GsonBuilder().registerTypeAdapter(LocalizationStrings.class, new LocalizationStrings.LocalizationStringsJsonAdapter()).create().toJson(cachedSdkConfig);
    } catch (Throwable throwable) {
      Logger.e(TAG, "setCurrentSdkConfig: error " + throwable, throwable);
    }
    if (!TextUtils.isEmpty(currentSdkConfigJson)) {
      final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = prefs.edit();
      editor.putString(CURRENT_SDK_CONFIG_JSON_SHARED_PREFS_KEY, currentSdkConfigJson).apply();
    }
  }

  /**
   * Replaces the SDK config without a network call; the languages slots are not touched. Both SDK
   * slots are reset synchronously, and the filled container is written only once the core instance
   * is available. Until that callback runs, readers find the SDK slots empty, and they stay empty
   * if core init fails.
   */
  public static void setNewConfigLocally(Context applicationContext, @Nullable SdkPlusConfig sdkPlusConfig) {
    resetCurrentSdkConfig(applicationContext, CURRENT_SDK_CONFIG_JSON_SHARED_PREFS_KEY);
    resetCurrentSdkConfig(applicationContext, NEW_SDK_CONFIG_JSON_SHARED_PREFS_KEY);
    final CachedSdkConfigContainer cachedSdkConfigContainer = new CachedSdkConfigContainer(System.currentTimeMillis(), sdkPlusConfig);
    BridgeInternalCore.getSdkPlusCoreAsync(new InternalSdkPlusCoreInitCallback() {
      @Override
      public void onSdkPlusCoreInitFailed(Throwable throwable) {
        Log.e(TAG, "onSdkPlusCoreInitFailed: ", throwable);
      }

      @Override
      public void onSdkPlusCoreInitSuccessful(ISdkPlusCore sdkPlusCore) {
        Log.d(TAG, "onSdkPlusCoreInitSuccessful() called");
        // Goes through the core's ConfigManager because this method is static and has no instance
        // Gson or CoreLocalStorage of its own.
        sdkPlusCore.getConfigManager().setCurrentSdkConfig(applicationContext, cachedSdkConfigContainer);
        sdkPlusCore.getConfigManager().setNewSdkConfig(applicationContext, cachedSdkConfigContainer);
      }
    });
  }

  /**
   * Same null and failure handling as setCurrentLanguagesConfig, but writes the new languages slot
   * that getNewConfigFromCache reads.
   */
  private void setNewLanguagesConfig(@NonNull final Context applicationContext, final CachedLanguagesConfigContainer cachedLanguagesConfig) {
    if (cachedLanguagesConfig != null) {
      String newLanguagesConfigJson = null;
      try {
        newLanguagesConfigJson = gson.toJson(cachedLanguagesConfig);
      } catch (Throwable throwable) {
        Logger.e(TAG, "setCurrentLanguagesConfig: error " + throwable, throwable);
      }
      final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = prefs.edit();
      editor.putString(NEW_LANGUAGES_CONFIG_JSON_SHARED_PREFS_KEY, newLanguagesConfigJson).apply();
    }
  }

  /**
   * Besides caching the container, rotates CoreLocalStorage so its current config becomes the
   * previous one before the new config is set; updateAnalyticsEnabledState compares those two. No
   * expiry or version check happens here, and any failure is logged and swallowed. A null
   * container only clears the current config in CoreLocalStorage and leaves the stored slot
   * untouched.
   */
  private void setNewSdkConfig(Context applicationContext, CachedSdkConfigContainer cachedSdkConfig) {
    if (cachedSdkConfig != null) {
      try {
        coreLocalStorage.setPreviousConfig(coreLocalStorage.getCurrentConfig());
        coreLocalStorage.setCurrentConfig(cachedSdkConfig.getSdkPlusConfig());
        String newSdkConfigJson = gson.toJson(cachedSdkConfig);
        final SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NEW_SDK_CONFIG_JSON_SHARED_PREFS_KEY, newSdkConfigJson).apply();
        updateAnalyticsEnabledState();
      } catch (Throwable throwable) {
        Logger.e(TAG, "setNewSdkConfig: error " + throwable, throwable);
      }
    } else {
      coreLocalStorage.setCurrentConfig(null);
    }
  }

  /**
   * Draws an integer from 0 to 99 and reports when it is at most frequency * 100. With a frequency
   * of 0.25, draws 0 through 25 pass, which is 26 out of 100. A frequency of 0.99 or more always
   * passes.
   */
  private static boolean shouldReportToKusto(float kustoReportFrequency) {
    boolean shouldReport = false;
    Random random = new Random();
    if (random.nextInt(100) <= (kustoReportFrequency * 100)) {
      shouldReport = true;
    }
    return shouldReport;
  }

  /**
   * Re-rolls the analytics flag only when there is no previous config or the report frequency
   * changed, so repeated refreshes with the same frequency keep the earlier random decision; a
   * missing current config turns analytics off.
   */
  private void updateAnalyticsEnabledState() {
    final SdkPlusConfig previousConfig = coreLocalStorage.getPreviousConfigObj();
    final SdkPlusConfig newConfig = coreLocalStorage.getCurrentConfigObj();
    if (newConfig != null) {
      final float newKustoReportFrequency = newConfig.getCoreConfig().getKustoReportFrequency();
      if (previousConfig == null || previousConfig.getCoreConfig().getKustoReportFrequency() != newKustoReportFrequency) {
        sharedLocalStorage.setKustoAnalyticsEnabled(shouldReportToKusto(newKustoReportFrequency));
      }
    } else {
      sharedLocalStorage.setKustoAnalyticsEnabled(false);
    }
  }

  /**
   * Builds a fresh interactor for every call, because its received configs and failure flag belong
   * to one fetch. On success, both containers are stamped with the current time and written to the
   * current and new slots before the version check. A config below the minimal version is
   * therefore still cached, and the caller gets onConfigsFailed; getCurrentConfigs later rejects
   * that config on version and fetches again.
   */
  void getAllConfigsFromRemote(@NonNull String publisher, @NonNull String configId, @NonNull final OnGetAllConfigsCallback callback) {
    final GetAllConfigsFromRemoteInteractor getAllConfigsInteractor = new GetAllConfigsFromRemoteInteractor();
    getAllConfigsInteractor.execute(sharedLocalStorage, configHandler, applicationContext, publisher, configId, advertisingIdInfo, new OnGetAllConfigsCallback() {
      @Override
      public void onConfigsFailed(Throwable throwable) {
        Log.e(TAG, "failed to get configs from remote: " + throwable.getMessage());
        callback.onConfigsFailed(throwable);
      }

      @Override
      public void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig) {
        Log.d(TAG, "getCurrentConfigs: successfully fetched configs from remote");
        final CachedSdkConfigContainer cachedSdkConfigContainer = new CachedSdkConfigContainer(System.currentTimeMillis(), sdkPlusConfig);
        final CachedLanguagesConfigContainer cachedLanguagesConfigContainer = new CachedLanguagesConfigContainer(System.currentTimeMillis(), languagesConfig);
        setCurrentSdkConfig(applicationContext, cachedSdkConfigContainer);
        setNewSdkConfig(applicationContext, cachedSdkConfigContainer);
        setCurrentLanguagesConfig(applicationContext, cachedLanguagesConfigContainer);
        setNewLanguagesConfig(applicationContext, cachedLanguagesConfigContainer);
        if (isConfigVersionSupported(MINIMAL_SUPPORTED_CONFIG_VERSION, cachedSdkConfigContainer.getSdkPlusConfig().getCoreConfig().getConfigVersion())) {
          callback.onConfigsFetched(sdkPlusConfig, languagesConfig);
        } else {
          final Throwable throwable = new Throwable("minimal config version supported by sdk+ is higher than currently available on the server");
          Log.e(TAG, "error while getting configs from remote: " + throwable.getMessage());
          callback.onConfigsFailed(throwable);
        }
      }
    });
  }

  /**
   * Serves the current slot without checking its age; the cache counts as usable only when both
   * configs parse and the SDK config meets the minimal version. Any exception while reading or
   * comparing leaves isConfigCacheBroken true, so the remote path runs instead. The callback may
   * run synchronously on a cache hit or later after a fetch.
   */
  public void getCurrentConfigs(@NonNull String publisher, @NonNull String configId, @NonNull final OnGetAllConfigsCallback getAllConfigsCallback) {
    SdkPlusConfig currentSdkConfig = null;
    LanguagesConfig currentLanguagesConfig = null;
    CachedSdkConfigContainer currentSdkConfigContainer;
    CachedLanguagesConfigContainer currentLanguagesConfigContainer;
    boolean isConfigCacheBroken = true;
    try {
      currentSdkConfigContainer = getCurrentSdkConfig(applicationContext);
      if (currentSdkConfigContainer != null) {
        currentSdkConfig = currentSdkConfigContainer.getSdkPlusConfig();
      }
      currentLanguagesConfigContainer = getCurrentLanguagesConfig(applicationContext);
      if (currentLanguagesConfigContainer != null) {
        currentLanguagesConfig = currentLanguagesConfigContainer.getLanguagesConfig();
      }
      if (currentSdkConfig != null && currentLanguagesConfig != null) {
        isConfigCacheBroken = !isConfigVersionSupported(MINIMAL_SUPPORTED_CONFIG_VERSION, currentSdkConfig.getCoreConfig().getConfigVersion());
      }
    } catch (Exception e) {
      Logger.e(TAG, "getCurrentConfigs error when parse current config");
    }
    if (isConfigCacheBroken) {
      getNewCurrentConfigAsync(publisher, configId, getAllConfigsCallback);
    } else {
      getAllConfigsCallback.onConfigsFetched(currentSdkConfig, currentLanguagesConfig);
    }
  }

  @Nullable
  Pair<SdkPlusConfig, LanguagesConfig> getNewConfigFromCache(boolean isToOverridePreviousConfig) {
    CachedSdkConfigContainer newSdkConfigContainer;
    CachedLanguagesConfigContainer newLanguagesConfigContainer;
    SdkPlusConfig newSdkConfig = null;
    LanguagesConfig newLanguagesConfig = null;
    boolean isNewSdkConfigCacheBroken = true;
    newSdkConfigContainer = null;
    newLanguagesConfigContainer = null;
    try {
      newSdkConfigContainer = getNewSdkConfig(applicationContext);
      newLanguagesConfigContainer = getNewLanguagesConfig(applicationContext);
      if (newSdkConfigContainer != null) {
        newSdkConfig = newSdkConfigContainer.getSdkPlusConfig();
      }
      if (newLanguagesConfigContainer != null) {
        newLanguagesConfig = newLanguagesConfigContainer.getLanguagesConfig();
      }
      if (newSdkConfig != null && newLanguagesConfig != null) {
        isNewSdkConfigCacheBroken = newSdkConfigContainer.didExpire()
                || newLanguagesConfigContainer.didExpire()
                || !isConfigVersionSupported(MINIMAL_SUPPORTED_CONFIG_VERSION, newSdkConfig.getCoreConfig().getConfigVersion());
      }
    } catch (Exception e) {
      Logger.e(TAG, "getNewConfigs error when parse current config");
    }
    if (!isNewSdkConfigCacheBroken) {
      if (isToOverridePreviousConfig) {
        setCurrentSdkConfig(applicationContext, newSdkConfigContainer);
        setCurrentLanguagesConfig(applicationContext, newLanguagesConfigContainer);
      }
      return new Pair<>(newSdkConfig, newLanguagesConfig);
    }
    return null;
  }

  /**
   * Variant with no callback, so any outcome is only logged.
   */
  void triggerAsyncConfigsUpdate() {
    triggerAsyncConfigsUpdate(null);
  }


  /**
   * Needs the publisher from shared storage and the configId from core storage, and fails at once
   * through the callback when either is null. Fetched configs go only to the new slots, so
   * getCurrentConfigs keeps serving the old config until getNewConfigFromCache promotes the new
   * one. The caller's callback follows the SDK config request alone: a languages failure is only
   * logged, and a languages success does not signal it.
   */
  public void triggerAsyncConfigsUpdate(@Nullable final AsyncConfigsUpdateCallback callback) {
    final String publisher = sharedLocalStorage.getPublisher();
    final String configId = coreLocalStorage.getConfigId();
    if (publisher != null && configId != null) {
      final Callback<SdkPlusConfig> callback1 = new Callback<SdkPlusConfig>() {
        @Override
        public void onFailure(Throwable throwable) {
          Log.e(TAG, "triggerAsyncConfigUpdate: onFailure: failed to refresh config. " + throwable.getMessage(), throwable);
          if (callback != null) {
            callback.onConfigUpdateFailed(throwable);
          }
        }

        @Override
        public void onResponse(SdkPlusConfig sdkPlusConfig, String s) {
          Log.d(TAG, "triggerAsyncConfigUpdate: onResponse successful. ");
          // Unlike the interactor path, the config is not run through SdkPlusConfigValidator here;
          // only the expiry and version checks in getNewConfigFromCache apply when the slot is
          // read back.
          setNewSdkConfig(applicationContext, new CachedSdkConfigContainer(System.currentTimeMillis(), sdkPlusConfig));
          if (callback != null) {
            callback.onConfigUpdatedSuccessfully();
          }
        }
      };
      final Callback<LanguagesConfig> callback2 = new Callback<LanguagesConfig>() {
        @Override
        public void onFailure(Throwable throwable) {
          Log.e(TAG, "triggerAsyncLanguagesConfigUpdate: onFailure: failed to refresh config. " + throwable.getMessage(), throwable);
        }

        @Override
        public void onResponse(LanguagesConfig languagesConfig, String s) {
          Log.d(TAG, "triggerAsyncLanguagesConfigUpdate: onResponse successful. ");
          setNewLanguagesConfig(applicationContext, new CachedLanguagesConfigContainer(System.currentTimeMillis(), languagesConfig));
        }
      };
      getConfigWithDeviceId(sharedLocalStorage, configHandler, applicationContext, publisher, configId, advertisingIdInfo, callback1, callback2);
    } else {
      Log.e(TAG, "triggerAsyncConfigsUpdate: can't update config: missing credentials");
      if (callback != null) {
        callback.onConfigUpdateFailed(new IllegalStateException("triggerAsyncConfigsUpdate: can't update config: missing credentials"));
      }
    }
  }

  /**
   * Reports the outcome of triggerAsyncConfigsUpdate for the SDK config request only.
   */
  public interface AsyncConfigsUpdateCallback
  {
    void onConfigUpdatedSuccessfully();

    void onConfigUpdateFailed(Throwable throwable);
  }

  /**
   * Used both for remote fetches and for cache hits in getCurrentConfigs, so an implementation
   * cannot tell from the call whether the data came from the server.
   */
  public interface OnGetAllConfigsCallback
  {
    void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig);

    void onConfigsFailed(Throwable throwable);
  }

  /**
   * Joins the two parallel requests: each response is stored under dataLock, and success is
   * reported only once both configs are held, so whichever response arrives second triggers
   * onConfigsFetched. The first failure from either request is reported, and later failures or
   * successes are suppressed through hasFailed. An instance serves one fetch; after a failure it
   * stays failed.
   */
  static class GetAllConfigsFromRemoteInteractor
  {

    /**
     * Set by execute before any request is sent, so the response handlers find it in place.
     */
    OnGetAllConfigsCallback getAllConfigsCallback;
    private final Object dataLock = new Object();
    private final Object failLock = new Object();
    private SdkPlusConfig newConfig;
    private LanguagesConfig newLanguagesConfig;
    /**
     * Read and written only under failLock in the methods below.
     */
    boolean hasFailed = false;

    private void onFail(Throwable throwable) {
      synchronized (failLock) {
        if (hasFailed) {
          return;
        }
        hasFailed = true;
      }
      getAllConfigsCallback.onConfigsFailed(throwable);
    }

    /**
     * The failLock check only filters out an earlier failure, while the null checks make the first
     * of the two responses a no-op. It is called while the response handler holds dataLock, so
     * neither config can change during the check.
     */
    private void onSuccess() {
      synchronized (failLock) {
        if (hasFailed) {
          return;
        }
      }
      if (newConfig != null && newLanguagesConfig != null) {
        getAllConfigsCallback.onConfigsFetched(newConfig, newLanguagesConfig);
      }
    }

    void execute(@NonNull final SharedLocalStorage sharedLocalStorage, @NonNull final IConfigHandler configHandler,
                 Context context, String publisher, String configId, @NonNull AdvertisingIdInfo advertisingIdInfo, OnGetAllConfigsCallback getAllConfigsCallback) {
      this.getAllConfigsCallback = getAllConfigsCallback;
      ConfigManager.getConfigWithDeviceId(sharedLocalStorage, configHandler, context, publisher, configId, advertisingIdInfo, new Callback<SdkPlusConfig>() {
        @Override
        public void onResponse(SdkPlusConfig result, String responseString) {
          synchronized (dataLock) {
            newConfig = result;
            // The config is re-serialized with a plain Gson and handed to SdkPlusConfigValidator
            // as JSON, so validation sees the fields as Gson writes them rather than the raw
            // server response.
            if (newConfig != null && newConfig.getCoreConfig() != null) {
              final Gson gson = new Gson();
              final String configJson = gson.toJson(newConfig);
              final SdkPlusConfigValidator sdkPlusConfigValidator = new SdkPlusConfigValidator();
              final boolean isConfigValid = sdkPlusConfigValidator.isConfigValid(configJson);
              if (isConfigValid) {
                onSuccess();
              } else {
                onFail(new Throwable("Sdk plus config is invalid"));
              }
            } else {
              onFail(new Throwable("Failed to parse config"));
            }
          }
        }

        @Override
        public void onFailure(Throwable error) {
          onFail(error);
        }
      }, new Callback<LanguagesConfig>() {
        @Override
        public void onResponse(LanguagesConfig languagesConfig, String s) {
          synchronized (dataLock) {
            newLanguagesConfig = languagesConfig;
            // A languages config without a languages list is treated as a parse failure and fails
            // the whole fetch.
            if (newLanguagesConfig != null && newLanguagesConfig.getLanguages() != null) {
              onSuccess();
            } else {
              onFail(new Throwable("Failed to parse languages config"));
            }
          }
        }

        @Override
        public void onFailure(Throwable error) {
          onFail(error);
        }
      });
    }
  }

  /**
   * Lets getDeviceId report either a usable id or the fallback case, which callers handle as a
   * request without a device id rather than as an error.
   */
  interface GetDeviceIdCallback
  {
    void onRetrievedDeviceId(String deviceId);

    void onFailedToGetDeviceId();
  }

  /**
   * Pairs the languages config with the time it was cached so expiry can be judged later; Gson
   * stores it under the serialized names below, so those strings define the stored JSON layout.
   */
  private static class CachedLanguagesConfigContainer implements Parcelable
  {

    public static final Creator<CachedLanguagesConfigContainer> CREATOR = new Creator<CachedLanguagesConfigContainer>() {
      @Override
      public CachedLanguagesConfigContainer createFromParcel(Parcel in) {
        return new CachedLanguagesConfigContainer(in);
      }

      @Override
      public CachedLanguagesConfigContainer[] newArray(int size) {
        return new CachedLanguagesConfigContainer[size];
      }
    };
    static final String CACHING_TIMESTAMP = "cachingTimestamp";
    static final String LANG_CONFIG = "languagesConfig";
    @SerializedName(CACHING_TIMESTAMP)
    private final long cachingTimestamp;
    @SerializedName(LANG_CONFIG)
    private final LanguagesConfig languagesConfig;

    CachedLanguagesConfigContainer(long cachingTimestamp, LanguagesConfig languagesConfig) {
      this.cachingTimestamp = cachingTimestamp;
      this.languagesConfig = languagesConfig;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(cachingTimestamp);
      dest.writeParcelable(languagesConfig, flags);
    }

    /**
     * Expired once more than the config's own expiration time has passed since caching: cached at
     * 1,000,000 ms with a 60,000 ms expiration, it expires when the clock passes 1,060,000. A null
     * config counts as expired.
     */
    boolean didExpire() {
      if (languagesConfig == null) {
        return true;
      }
      return System.currentTimeMillis() - cachingTimestamp > languagesConfig.getConfigCacheExpirationTimeMs();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Must read in the order writeToParcel writes: timestamp first, then the config.
     */
    CachedLanguagesConfigContainer(Parcel in) {
      cachingTimestamp = in.readLong();
      languagesConfig = in.readParcelable(LanguagesConfig.class.getClassLoader());
    }

    LanguagesConfig getLanguagesConfig() {
      return languagesConfig;
    }
  }

  /**
   * SDK counterpart of the languages container; its expiration time comes from the core config
   * section instead of the top level of the config.
   */
  public static class CachedSdkConfigContainer implements Parcelable
  {

    public static final Creator<CachedSdkConfigContainer> CREATOR = new Creator<CachedSdkConfigContainer>() {
      @Override
      public CachedSdkConfigContainer createFromParcel(Parcel in) {
        return new CachedSdkConfigContainer(in);
      }

      @Override
      public CachedSdkConfigContainer[] newArray(int size) {
        return new CachedSdkConfigContainer[size];
      }
    };
    static final String SDK_PLUS_CONFIG = "SdkPlusConfig";
    /**
     * Has no SerializedName, so Gson stores it under the field name cachingTimestamp.
     */
    private final long cachingTimestamp;
    @SerializedName(SDK_PLUS_CONFIG)
    private SdkPlusConfig sdkPlusConfig;

    CachedSdkConfigContainer(long cachingTimestamp, SdkPlusConfig sdkPlusConfig) {
      this.cachingTimestamp = cachingTimestamp;
      this.sdkPlusConfig = sdkPlusConfig;
    }

    // only the timestamp is parcelled
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(cachingTimestamp);
    }

    private boolean didExpire() {
      if (sdkPlusConfig == null) {
        return true;
      }
      // Same rule as the languages container, but using the core config's expiration time; an
      // exception thrown here is caught by getNewConfigFromCache and treated as a broken cache.
      return System.currentTimeMillis() - cachingTimestamp > sdkPlusConfig.getCoreConfig().getConfigCacheExpirationTimeMs();
    }

    public long getCachingTimestamp() {
      return cachingTimestamp;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Restores only the timestamp, so a container built from a Parcel has a null config, and
     * didExpire reports it as expired.
     */
    CachedSdkConfigContainer(Parcel in) {
      cachingTimestamp = in.readLong();
    }

    SdkPlusConfig getSdkPlusConfig() {
      return sdkPlusConfig;
    }
  }
}
