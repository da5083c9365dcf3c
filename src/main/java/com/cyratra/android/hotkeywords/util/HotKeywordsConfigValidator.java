package com.cyratra.android.hotkeywords.util;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cyratra.android.hotkeywords.model.HotKeywordsConfig;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;

/**
 * This class is responsible for 2 tasks:
 * 1. Make sure the hot keywords config has all required fields and their value is in the correct type.
 * 2. Parse the variables to the hot keywords config model objects.
 */
public class HotKeywordsConfigValidator extends BaseConfigValidator {

    /**
     * Valid only when every field listed as required by HotKeywordsConfig is present with the
     * expected type.
     */
    @Override
    public boolean isConfigValid(@NonNull JsonElement configJson) {
        return isObjectValid(configJson, HotKeywordsConfig.getRequiredFields());
    }

    /**
     * Always parses as HotKeywordsConfig; cast throws ClassCastException if classOfConfig is not
     * compatible. Malformed JSON returns null.
     */
    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement configJson, @NonNull Class<T> classOfConfig) {
        try {
            T result = classOfConfig.cast(gson.fromJson(configJson, HotKeywordsConfig.class));
            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }
}
