/*
 * Caches the monitor feature map as a JSON string under one key. MonitorHelper uses it to seed the
 * last known features before the service replies.
 */
package com.cyratra.android.monitor;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.cyratra.android.plus.common.AbstractLocalStorage;
import com.cyratra.android.utils.Logger;

import java.util.Map;

class MonitorLocalStorage extends AbstractLocalStorage {

    private static final String TAG = "MonitorLocalStorage";
    private static final String SHARED_PREFS_FILE_NAME = "monitor_local_storage";
    private static final String SHARED_PREFS_KEY_FEATURES = "tb_features";

    private final Gson gson = new Gson();

    MonitorLocalStorage(@NonNull Context context) {
        super(context, SHARED_PREFS_FILE_NAME);
    }

    /**
     * Cached data is parsed without the password check. Malformed JSON comes back as the parser's
     * suspend-only map rather than null. An empty stored value, or a throw, yields null.
     */
    Map<Integer, TBSdkFeature> getSdkFeatures() {
        String currentConfig = getString(SHARED_PREFS_KEY_FEATURES);

        if (TextUtils.isEmpty(currentConfig)) {
            return null;
        }

        try {
            return MonitorParser.parseSdkFeatures(currentConfig, false);
        } catch (Throwable error) {
            Logger.e(TAG, "getSdkFeatures fail [" + error.getMessage() + "]", error);
        }

        return null;
    }

    /**
     * Gson writes the Integer map keys as strings such as "2", which match the String.valueOf(KEY)
     * lookup the parser uses when reading back. Null or empty input writes null instead.
     */
    void setSdkFeatures(Map<Integer, TBSdkFeature> periodicSettings) {
        if (periodicSettings == null || periodicSettings.isEmpty()) {
            putString(SHARED_PREFS_KEY_FEATURES, null);
        } else {
            try {
                String toJson = gson.toJson(periodicSettings);
                putString(SHARED_PREFS_KEY_FEATURES, toJson);

            } catch (Throwable error) {
                Logger.e(TAG, "setCurrentConfig: error " + error, error);
            }
        }
    }
}
