/*
 * Collects device, OS and app facts as plain values, each read on demand from Build, Locale,
 * PackageManager, system settings, /proc files or StatFs. Failures become fallback values instead
 * of exceptions: an empty string, 0, or the string unknown. getEmailContent joins brand, model,
 * app version and OS release into one line, using the application instance as its Context, so that
 * instance must already exist. No state is kept between calls.
 */
package com.ralsalia.calculator.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.log.NLog;

public class DeviceUtil {
    public static String getAppVersionName(Context context) {
        // Starts empty so that a lookup failure and a missing versionName both give an empty
        // string, never null.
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

    public static String getEmailContent() {
        // The fields are joined with single spaces in the order brand, model, app version name, OS
        // release.
        return "Brand:" + getPhoneBrand() + " Model:" + getPhoneModel() + " VersionName:" + getAppVersionName(CalculatorApplication.getInstance()) + " OSVersion:" + Build.VERSION.RELEASE;
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28 and includes the major version in its high 32
            // bits; older releases only have the int versionCode. Any lookup failure gives 0.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from settings becomes an empty string, so callers can concatenate or compare
        // without a null check.
        return id == null ? "" : id;
    }

    public static String getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The "Hardware" (or else "model name") line of /proc/cpuinfo, or "" when it cannot be read.
     */
    public static String getCpuName() {
        String model = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            // A Hardware line wins as soon as it is seen, even after a model name line; otherwise
            // the first model name line is kept and later ones are ignored. Lines without a colon
            // are skipped.
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                if ("Hardware".equals(key)) {
                    return line.substring(colon + 1).trim();
                } else if ("model name".equals(key) && model.isEmpty()) {
                    model = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return model;
    }

    public static String getCpuABI() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Total RAM in bytes from /proc/meminfo, or 0 when it cannot be read.
     */
    public static long getTotalRam() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Only the first line is read, since MemTotal is expected there; any other first line
            // gives 0.
            String line = reader.readLine();
            if (line != null && line.startsWith("MemTotal:")) {
                // Every non-digit is stripped and the kB figure is scaled to bytes, e.g. MemTotal:
                // 3884512 kB gives 3884512 * 1024 = 3977740288.
                return Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static long getTotalInternalMemorySize() {
        return totalSize(Environment.getDataDirectory());
    }

    public static long getTotalExternalMemorySize() {
        // External size is 0 unless storage is fully mounted, so an absent or read-only volume
        // reports 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return totalSize(Environment.getExternalStorageDirectory());
    }

    private static long totalSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Capacity is the block count times the block size, both longs so large volumes do not
            // overflow; a failing StatFs gives 0.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
