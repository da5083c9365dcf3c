/*
 * Checks a JSON home screen news config against the required fields that HomeScreenNewsConfig
 * reports, logging when any check fails, and deserializes it with the inherited gson instance into
 * a HomeScreenNewsConfig.
 */
package com.cyratra.android.plus.home.screen.news.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;
import com.cyratra.android.plus.home.screen.news.HomeScreenNewsConfig;

public class HomeScreenNewsConfigValidator extends BaseConfigValidator {
    private static final String TAG = HomeScreenNewsConfigValidator.class.getSimpleName();

    @Override
    public boolean isConfigValid(@NonNull JsonElement jsonConfig) {
        if (!isObjectValid(jsonConfig, HomeScreenNewsConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: home screen news config is invalid");
            return false;
        }
        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement jsonConfig, @NonNull Class<T> tClass) {
        try {
            // The cast succeeds only when tClass is HomeScreenNewsConfig or a supertype of it; a
            // ClassCastException or any Gson parse error is swallowed and the method returns null.
            return tClass.cast(gson.fromJson(jsonConfig, HomeScreenNewsConfig.class));
        } catch (Exception ignored) {}
        return null;
    }
}
