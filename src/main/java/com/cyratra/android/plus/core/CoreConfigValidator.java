/*
 * Validates a core config JSON tree by its required keys, both at the top level and inside its
 * kill switch, then parses it with Gson as CoreConfig.
 */
package com.cyratra.android.plus.core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;
import com.cyratra.android.plus.core.kill_switch.KillSwitchConfig;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CoreConfigValidator extends BaseConfigValidator {

    private static final String TAG = "CoreConfigValidator";

    @Override
    public boolean isConfigValid(@NonNull JsonElement jsonTree) {
        // Assumes the tree is a JSON object, since Gson's getAsJsonObject throws otherwise.
        JsonElement killSwitchElement = jsonTree.getAsJsonObject().get(CoreConfig.KILL_SWITCH);
        if (!isObjectValid(jsonTree, CoreConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: core config is invalid");
            return false;
        }
        if (!isObjectValid(killSwitchElement, KillSwitchConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: kill switch config is invalid");
            return false;
        }
        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(@NonNull JsonElement jsonTree, @NonNull Class<T> type) {
        // Always parses as CoreConfig, so type must be CoreConfig or a supertype, or the cast
        // throws.
        return type.cast(gson.fromJson(jsonTree, CoreConfig.class));
    }
}
