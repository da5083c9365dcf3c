package com.cyratra.android.plus.notifications.push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;

/**
 * Validator for push notifications config object
 */
class PushNotificationsConfigValidator extends BaseConfigValidator {

    private static final String TAG = "PushNotificationsConfigValidator";

    /**
     * all necessary fields in push notifications config should be validated
     * @param pushNotificationsDto the dto we received in the api that contains the configuration
     * @return true if the config valid / false otherwise
     */
    @Override
    public boolean isConfigValid(@NonNull JsonElement pushNotificationsDto) {
        // The nested elements are looked up before the required-field check, so a
        // pushNotificationsLayout that is not a JSON object throws here instead of returning
        // false.
        final JsonElement pushNotificationsLayout = pushNotificationsDto.getAsJsonObject().get(PushNotificationsConfig.PUSH_NOTIFICATIONS_LAYOUT);
        // If the layout is absent, null is passed on and the later checks rely on isObjectValid
        // handling null input.
        final JsonElement layoutSpecificConfigs = pushNotificationsLayout != null ? pushNotificationsLayout.getAsJsonObject().get(PushNotificationsConfig.PushNotificationsLayout.LAYOUT_SPECIFIC_PROPERTIES) : null;
        if (!BaseConfigValidator.isObjectValid(pushNotificationsDto, PushNotificationsConfig.getRequiredFields())){
            Log.e(TAG, "isConfigValid: push notifications config is invalid");
            return false;
        }
        // Checks run from outer to inner, so the log names the outermost level that failed.
        if (!BaseConfigValidator.isObjectValid(pushNotificationsLayout, PushNotificationsConfig.PushNotificationsLayout.getRequiredFields())){
            Log.e(TAG, "isConfigValid: push notifications layout config is invalid");
            return false;
        }
        if (!BaseConfigValidator.isObjectValid(layoutSpecificConfigs, PushNotificationsConfig.LayoutSpecificConfigs.getRequiredFields())){
            Log.e(TAG, "isConfigValid: push notifications layout specific config is invalid");
            return false;
        }
        return true;
    }

    /**
     * take json that belong to {@link PushNotificationsConfig} and parse it to {@link PushNotificationsConfig}
     * @param toBeParsed json element that represent the {@link PushNotificationsConfig}
     * @return {@link PushNotificationsConfig}
     */
    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement toBeParsed, @NonNull Class<T> clazz) {
        // Unlike the widget validator, parse or cast failures propagate to the caller instead of
        // returning null.
        return clazz.cast(gson.fromJson(toBeParsed, PushNotificationsConfig.class));
    }
}
