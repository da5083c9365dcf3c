package com.ralsalia.calculator.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.log.NLog;

public class DeviceUtil {
    /**
     * Returns an empty string when the package lookup fails or the version name is null or empty.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);

            versionName = pinfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }

        } catch (Exception e) {
            NLog.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static String getPhoneBrand() {
        String phoneBrand = "unknown";
        try {
            phoneBrand = android.os.Build.BRAND;
        } catch (Exception ignored) {
        }
        return phoneBrand;
    }

    public static String getPhoneModel() {
        String phoneModel = "unknown";
        try {
            phoneModel = android.os.Build.MODEL;
        } catch (Exception ignored) {
        }
        return phoneModel;
    }

    /**
     * Builds a single line of device and app details, e.g. "Brand:x Model:y VersionName:1.0
     * OSVersion:9".
     */
    public static String getEmailContent() {
        return "Brand:" + getPhoneBrand() + " Model:" + getPhoneModel() + " VersionName:" + getAppVersionName(CalculatorApplication.getInstance()) + " OSVersion:" + Build.VERSION.RELEASE;
    }
}
