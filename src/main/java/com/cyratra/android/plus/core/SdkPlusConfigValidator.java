/*
 * Validates and parses the raw remote SDK Plus config: a JSON element is checked against the
 * fields SdkPlusConfig.getRequiredFields lists (only "core"), and parsing always deserializes it
 * as SdkPlusConfig.
 */
package com.cyratra.android.plus.core;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;

import java.util.ArrayList;

class SdkPlusConfigValidator extends BaseConfigValidator {

    private static final String TAG = SdkPlusConfigValidator.class.getSimpleName();

    @Override
    public boolean isConfigValid(@NonNull JsonElement jsonElement) {
        final ArrayList<String> requiredFieldsList = SdkPlusConfig.getRequiredFields();
        final boolean isValid = isObjectValid(jsonElement, requiredFieldsList);
        if (!isValid){
            Log.e(TAG, "isConfigValid: Sdk Plus config is invalid, core config is missing");
            return false;
        }
        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement jsonElement, @NonNull Class<T> type) {
        // Always parses as SdkPlusConfig and then casts, so type must be SdkPlusConfig or one of
        // its supertypes, or the cast throws ClassCastException.
        return type.cast(gson.fromJson(jsonElement, SdkPlusConfig.class));
    }
}
