package com.cyratra.android.plus.home.screen.widget.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;
import com.cyratra.android.plus.home.screen.widget.WidgetConfig;

/**
 * Validator for widget config object
 */
public class WidgetConfigValidator extends BaseConfigValidator {

    private static final String TAG = "WidgetConfigValidator";

    /**
     * Main check we validate for widget config is to make sure we have
     * not empty category to placement map.
     * @param widgetDto the dto we received in the api that contains the configuration
     * @return true if the config valid / false otherwise
     */
    @Override
    public boolean isConfigValid(@NonNull JsonElement widgetDto) {
        try {
            // The required-field check runs first; the nested lookups below assume an object
            // shape, and any cast failure falls through to the catch and reports invalid.
            if (!BaseConfigValidator.isObjectValid(widgetDto, WidgetConfig.getRequiredFields())){
                Log.e(TAG, "isConfigValid: widget config is invalid");
                return false;
            }
            final JsonElement widgetContentConfig = widgetDto.getAsJsonObject().get("widgetContentConfig");
            if (widgetContentConfig == null) {
                Log.e(TAG, "isConfigValid: widget content config is missing");
                return false;
            }
            final JsonElement categoryToPlacementMap = widgetContentConfig.getAsJsonObject().get("categoryToPlacement");
            if (categoryToPlacementMap == null) {
                Log.e(TAG, "isConfigValid: category to placement map is missing");
                return false;
            }
            // A present but empty map is rejected too, so a valid config always has at least one
            // category entry.
            if (categoryToPlacementMap.getAsJsonObject().entrySet().isEmpty()) {
                Log.e(TAG, "isConfigValid: category for placement map is empty");
                return false;
            }
        }catch (Exception e){
           e.printStackTrace();
           return false;
        }
        return true;
    }

    /**
     * take json that belong to {@link WidgetConfig} and parse it to {@link WidgetConfig}
     * @param toBeParsed json element that represent the {@link WidgetConfig}
     * @return {@link WidgetConfig}, or null if parsing fails
     */
    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement toBeParsed, @NonNull Class<T> clazz) {
        try {
            // Always parses as WidgetConfig regardless of clazz; if clazz is not a supertype, the
            // cast throws and null is returned.
            return clazz.cast(gson.fromJson(toBeParsed, WidgetConfig.class));
        }catch (Exception e){
            return null;
        }
    }
}
