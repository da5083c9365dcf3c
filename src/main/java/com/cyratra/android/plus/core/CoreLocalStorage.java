package com.cyratra.android.plus.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cyratra.android.plus.common.AbstractLocalStorage;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.utils.Logger;

/**
 * Stores config id and the current and previous config JSON in one shared preferences file; parsed
 * reads return null instead of throwing on bad JSON.
 */
public class CoreLocalStorage extends AbstractLocalStorage {

    /**
     * Shared preferences file name for SDK core.
     */
    public static final String CORE_SHARED_PREFS_FILE_NAME = "core_local_storage";
    public static final String SHARED_PREFS_KEY_CONFIG_ID = "tb_config_id";
    public static final String SHARED_PREFS_KEY_CURRENT_CONFIG = "tb_current_config";
    public static final String SHARED_PREFS_KEY_PREVIOUS_CONFIG = "tb_previous_config";

    /**
     * Schema version currently used in the SDK core shared preferences.
     * Used for data migration purposes,
     * when changes that are not backwards compatible are introduced to the shared prefs data.
     */
    public static final String CORE_LOCAL_STORAGE_SCHEMA_VERSION = "core_storage_schema_version";

    private static final String TAG = CoreLocalStorage.class.getSimpleName();

    /**
     * Registers the LocalizationStrings adapter so stored configs read and write localization
     * entries the same way on both paths.
     */
    @NonNull
    private final Gson gsonWithAdapter = new GsonBuilder()
            .registerTypeAdapter(LocalizationStrings.class, new LocalizationStrings.LocalizationStringsJsonAdapter())
            .create();

    CoreLocalStorage(@NonNull Context context) {
        super(context, CORE_SHARED_PREFS_FILE_NAME);
    }

    /**
     * @return config id of the current config, or null if there is no config id.
     */
    @Nullable
    public String getConfigId() {
        return getString(SHARED_PREFS_KEY_CONFIG_ID);
    }

    /**
     * @return the current config (currently applied config on the SDK), or null if there is no config.
     */
    @Nullable
    public String getCurrentConfig() {
        return getString(SHARED_PREFS_KEY_CURRENT_CONFIG);
    }


    /**
     * @return the current config (currently applied config on the SDK) as an object, or null if there is no config
     * or it can't be parsed.
     */
    @Nullable
    public SdkPlusConfig getCurrentConfigObj() {
        // Stays null for a missing key, an empty string or unparsable JSON, so callers must handle
        // null in all three cases.
        SdkPlusConfig currentConfig = null;
        String config = getString(SHARED_PREFS_KEY_CURRENT_CONFIG);
        // TextUtils.isEmpty covers both null and "", so an explicitly cleared config reads as no
        // config.
        if (!TextUtils.isEmpty(config)) {
            try {
                currentConfig = gsonWithAdapter.fromJson(config, SdkPlusConfig.class);
            } catch (JsonSyntaxException e) {
                // Only JsonSyntaxException is caught here; the stored string is left in place, so
                // every later read fails the same way until it is overwritten.
                Logger.e(TAG, "getCurrentConfigObj fail [" + e.getMessage() + "]", e);
            }
        }
        return currentConfig;
    }

    /**
     * @return the previous config (not currently applied config on the SDK), or null if there is no config.
     */
    @Nullable
    public String getPreviousConfig() {
        return getString(SHARED_PREFS_KEY_PREVIOUS_CONFIG);
    }

    /**
     * @return the same as {@link #getPreviousConfig()} but an object.
     */
    @Nullable
    public SdkPlusConfig getPreviousConfigObj() {
        SdkPlusConfig previousJson = null;
        String previous = getString(SHARED_PREFS_KEY_PREVIOUS_CONFIG);
        // Same null-or-empty guard as the current config, written out by hand.
        if (previous != null && !previous.isEmpty()) {
            try {
                previousJson = gsonWithAdapter.fromJson(previous, SdkPlusConfig.class);
            } catch (JsonSyntaxException e) {
                Logger.e(TAG, "getPreviousConfigObj fail [" + e.getMessage() + "]", e);
            }
        }
        return previousJson;
    }

    /**
     * Sets configId to storage.
     *
     * @param configId current config id to set
     */
    public void setConfigId(String configId) {
        putString(SHARED_PREFS_KEY_CONFIG_ID, configId);
    }

    /**
     * Sets current config to storage.
     *
     * @param currentConfig object representation (gson) of the currently applied config on the SDK
     */
    public void setCurrentConfig(SdkPlusConfig currentConfig) {
        // A null config stores null under the key, so later reads return null rather than a stale
        // config.
        if (currentConfig == null) {
            putString(SHARED_PREFS_KEY_CURRENT_CONFIG, null);
            return;
        }
        // Any serialization failure is logged and swallowed, leaving the previously stored config
        // unchanged.
        try {
            putString(SHARED_PREFS_KEY_CURRENT_CONFIG, gsonWithAdapter.toJson(currentConfig));
        } catch (Throwable e) {
            Logger.e(TAG, "setCurrentConfig: error " + e, e);
        }
    }

    /**
     * Sets previous config to storage.
     *
     * @param previousConfig string representation of the previous configuration (not currently applied on the SDK)
     */
    public void setPreviousConfig(String previousConfig) {
        // Stored as the raw string given, with no parsing or checking; a malformed value only
        // shows up when getPreviousConfigObj logs a parse error.
        putString(SHARED_PREFS_KEY_PREVIOUS_CONFIG, previousConfig);
    }
}
