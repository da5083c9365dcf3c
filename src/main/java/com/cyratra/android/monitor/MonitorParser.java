/*
 * Turns a JSON object keyed by feature numbers into feature objects, one per class in CLASS_LIST,
 * each filling itself from its own entry through initFromJSON. With the password flag on, the
 * authentication entry must hash to a fixed digest and is then dropped from the result. A failed
 * check or unreadable JSON gives a map holding only a suspend feature.
 */
package com.cyratra.android.monitor;

import android.text.TextUtils;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.SecurityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class MonitorParser {

    private static final String FEATURE_PASSWORD = "376a188105caaa4c302aab507a5f21478ceb1b1758bad13551975121084e6742";
    /**
     * Each class must declare a public static int KEY and a no-argument constructor, because both
     * are reached by reflection below.
     */
    private static final List<Class<? extends TBAbsSdkFeature>> CLASS_LIST = new ArrayList<Class<? extends TBAbsSdkFeature>>() {
        {
            add(TBAuthenticationPlus.class);
            add(TBPlusFeaturesParams.class);
            add(TBSuspendMonitorPlus.class);
        }
    };

    private static final String TAG = "Parser";

    /**
     * Returns a non-null map filled with data from the given JSON string.
     * Checks authentication if required; when the check or the parsing fails,
     * the map holds only a suspend feature.
     *
     * @param serializedSdkFeatures the JSON string
     * @param password              check authentication flag
     * @return a non-null map
     */
    static Map<Integer, TBSdkFeature> parseSdkFeatures(String serializedSdkFeatures, boolean password) {
        // Starts false, so an exception before the check ends in the suspend-only map, even with
        // password off.
        boolean isValidPassword = false;
        Map<Integer, TBSdkFeature> result = new HashMap<>();

        try {
            JSONObject root = new JSONObject(serializedSdkFeatures);

            for (Class<? extends TBAbsSdkFeature> klass : CLASS_LIST) {
                // The per-class try lets one bad entry be skipped while the rest still load.
                try {
                    final Field field = klass.getField("KEY");
                    final int key = field.getInt(null);
                    final String keyStr = String.valueOf(key);
                    // Entries are looked up by the key as a string, so KEY 8 reads root["8"]. A
                    // missing or non-object entry is skipped.
                    final JSONObject objectJson = root.optJSONObject(keyStr);
                    if (objectJson != null) {
                        final TBAbsSdkFeature feature = klass.newInstance();
                        feature.initFromJSON(objectJson);
                        result.put(key, feature);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                }
            }

            if (password) {
                TBAuthenticationPlus authentication = (TBAuthenticationPlus) result.get(TBAuthenticationPlus.KEY);
                // When no authentication entry is present, an empty password is hashed instead.
                String inputPassword = authentication != null ? authentication.getPassword() : "";
                String hashedPassword = SecurityUtils.getSHA256(inputPassword).toLowerCase();

                isValidPassword = TextUtils.equals(FEATURE_PASSWORD, hashedPassword);

                // Removed so the password does not appear in the returned map, or in the map
                // MonitorHelper later persists.
                result.remove(TBAuthenticationPlus.KEY);
            } else {
                isValidPassword = true;
            }

        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }

        // For example, {"0":{"password":"wrong"},"8":{...}} with password on returns only {2:
        // shouldSuspend=true}, which makes isSdkMonitorEnabled return false.
        if (!isValidPassword) {
            result.clear();
            TBSuspendMonitorPlus suspendMonitorPlus = new TBSuspendMonitorPlus();
            suspendMonitorPlus.setShouldSuspend(true);
            result.put(TBSuspendMonitorPlus.KEY, suspendMonitorPlus);
        }

        return result;
    }
}
