package com.cyratra.android.plus.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Base class for all config validators.<br>
 * Define the algorithm of how to parse configs and validate if the config has correct mandatory
 * fields
 */
public abstract class BaseConfigValidator {
    /**
     * Validators compare the parsed JSON against lists of mandatory keys. JsonParser throws on
     * malformed input, so string callers must be ready for parse exceptions.
     */
    protected final Gson gson = new Gson();

    /**
     * This method parses the given json string and checks its validity with {@link #isConfigValid(JsonElement)}
     *
     * @param configJson - The config itself as json format.
     * @return the result of {@link #isConfigValid(JsonElement)} for the parsed config
     */
    public boolean isConfigValid(@NonNull String configJson) {
        return isConfigValid(new JsonParser().parse(configJson));
    }

    /**
     * This method check if config is valid by check if any mandatory field is included in this config
     */
    public abstract boolean isConfigValid(@NonNull JsonElement configToParse);

    /**
     * This method parse the given config from String format (Json) to {@link BaseConfig} objects using json manipulation.
     *
     * @param rawConfig         - the config to parse
     * @param parsedConfigClass - target object class
     * @return instance of the parsed config object
     */
    public <T extends BaseConfig> T parseConfig(@NonNull String rawConfig, @NonNull Class<T> parsedConfigClass) {
        return parseConfig(new JsonParser().parse(rawConfig), parsedConfigClass);
    }

    /**
     * This method parse the given config from {@link JsonElement} format to {@link BaseConfig} objects.
     *
     * @param rawConfig         - the config to parse
     * @param parsedConfigClass - target object class
     * @return instance of the parsed config object
     */
    public abstract <T extends BaseConfig> T parseConfig(@NonNull JsonElement rawConfig, @NonNull Class<T> parsedConfigClass);

    /**
     * This method check if the wanted object exists in the config json tree
     *
     * @param configObject     - the object that needs to be search in the config
     * @param mandatoryFieldsList - list of the mandatory Strings to check in
     *                        {@param configObject}
     * @return true if all mandatory keys exists in the provided {@param configObject}
     */
    protected static boolean isObjectValid(@Nullable JsonElement configObject, @NonNull ArrayList<String> mandatoryFieldsList) {
        if (configObject == null) {
            return false;
        }
        for (String key : mandatoryFieldsList) {
            if (!configObject.getAsJsonObject().has(key)) {
                return false;
            }
        }
        return true;
    }
}
