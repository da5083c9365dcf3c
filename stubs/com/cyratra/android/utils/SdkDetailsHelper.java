// Stand-in for the content SDK's parent SDK (not served): details of the host app and the device.
package com.cyratra.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class SdkDetailsHelper {

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * The SIM's country code in lower case, or "undefined" when there is none.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        return TextUtils.isEmpty(country) ? "undefined" : country.toLowerCase(Locale.US);
    }
}
