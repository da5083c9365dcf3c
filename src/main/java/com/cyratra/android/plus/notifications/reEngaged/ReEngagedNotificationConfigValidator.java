/*
 * Checks and parses the raw JSON for the re-engagement notification feature, turning every failure
 * into false or null instead of an exception. isConfigValid checks the keys from
 * ReEngagedNotificationConfig.getRequiredFields, and the manager calls parseConfig only after that
 * check returns true.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;

public class ReEngagedNotificationConfigValidator extends BaseConfigValidator {

    private static final String TAG = ReEngagedNotificationConfigValidator.class.getSimpleName();

    @Override
    public boolean isConfigValid(@NonNull JsonElement config) {
        try {
            return isObjectValid(config, ReEngagedNotificationConfig.getRequiredFields());
        } catch (Exception e) {
            Log.e(TAG, "isConfigValid: config is invalid " + e);
            return false;
        }
    }

    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement rawConfig, @NonNull Class<T> classOfT) {
        try {
            // Always parses as ReEngagedNotificationConfig and then casts; any incompatible
            // classOfT, or malformed JSON, ends in the catch and yields null.
            return classOfT.cast(gson.fromJson(rawConfig, ReEngagedNotificationConfig.class));
        } catch (Exception ex) {
            return null;
        }
    }
}
