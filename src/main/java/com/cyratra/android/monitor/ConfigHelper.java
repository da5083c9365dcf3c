/*
 * Builds the query parameters sent with config requests. Device and app details are gathered fresh
 * on each call, then merged with an optional static set of override parameters.
 * forceMobileConfigUrlParams installs those overrides only when the SHA-256 digest of the given
 * password matches a fixed value. They then stay in a static field for the rest of the process and
 * apply to every later call of getConfigQueryParameters.
 */
package com.cyratra.android.monitor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ConfigHelper {

    private static final String TAG = "ConfigHelper";
    /**
     * Shared by all callers. It is null until a password-checked call succeeds, and each later
     * success replaces the whole map instead of merging into it.
     */
    @Nullable
    private static Map<String, String> externalQueryParameters;

    /**
     * Parses params of the form "a=1&b=2" into {a=1, b=2}, and a repeated key keeps its last
     * value. On a wrong password it logs, returns false and leaves any earlier overrides as they
     * were.
     */
    public static boolean forceMobileConfigUrlParams(TBUrlParamsChange tbUrlParamsChange, String inputPassword) {
        // The input is hashed and lowercased before the comparison against the fixed hex digest.
        final String password = SecurityUtils.getSHA256(inputPassword).toLowerCase();
        if (!password.equalsIgnoreCase("376a188105caaa4c302aab507a5f21478ceb1b1758bad13551975121084e6742")) {
            Logger.e(TAG, "forceMobileConfigUrlParams wrong password");
            return false;
        }

        final Map<String, String> parameters = new HashMap<>();

        final String[] currentParams = tbUrlParamsChange.getParams().split("&");
        for (String param : currentParams) {
            final String[] splitedParam = param.split("=");
            final String paramKey = splitedParam[0];
            final String paramValue = splitedParam[1];

            parameters.put(paramKey, paramValue);
        }

        externalQueryParameters = parameters;

        return true;
    }

    @NonNull
    public static Map<String, String> getConfigQueryParameters(@NonNull SharedLocalStorage sharedLocalStorage,
                                                               @NonNull Context context) {
        // Passing null for the id means the result has no deviceId entry.
        return getConfigQueryParameters(sharedLocalStorage, context, null);
    }

    @NonNull
    private static Map<String, String> getDeviceQueryParameters(@NonNull SharedLocalStorage sharedLocalStorage,
                                                                @NonNull Context context,
                                                                @Nullable String taboolaId) {
        final Map<String, String> queryParameters = new HashMap<>();

        // Get the taboola id.
        if (!TextUtils.isEmpty(taboolaId)) {
            queryParameters.put("deviceId", taboolaId);
        }

        // Get the SIM card country.
        queryParameters.put("simCountry", TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, context));

        // Set the SDK version.
        queryParameters.put("sdkPlusVersion", "2.2.0");

        // Set the app version.
        queryParameters.put("appVersion", TBDeviceInfoUtil.getAppVersion(context));

        // Set the app id.
        queryParameters.put("appId", context.getPackageName());

        // Set the device locale.
        queryParameters.put("phoneLocale", Resources.getSystem().getConfiguration().locale.getLanguage());

        // Set the device android version.
        queryParameters.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));

        // Only the language part of the system locale goes into phoneLocale, for example "en" for
        // an English (US) device.
        return queryParameters;
    }

    @NonNull
    private static Map<String, String> getExternalQueryParameters() {
        // A fresh empty map keeps the putAll below from receiving null before any override is set.
        if (externalQueryParameters == null) {
            return  new HashMap<>();
        }

        return externalQueryParameters;
    }

    @NonNull
    public static Map<String, String> getConfigQueryParameters(@NonNull SharedLocalStorage sharedLocalStorage,
                                                               @NonNull Context context,
                                                               @Nullable String taboolaId) {
        // The device map is new on each call, and putAll runs after it, so an override with the
        // same name wins. For example, an external appVersion=9 replaces the app's own version.
        // The stored override map is only read here; its entries are copied, not returned.
        final Map<String, String> queryParameters = getDeviceQueryParameters(sharedLocalStorage, context, taboolaId);
        queryParameters.putAll(getExternalQueryParameters());
        return queryParameters;
    }
}
