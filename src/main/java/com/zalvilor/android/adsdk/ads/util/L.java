package com.zalvilor.android.adsdk.ads.util;

import android.util.Log;

import com.zalvilor.android.adsdk.ads.HkMobileAds;

import dev.config.app.flags.DevModeFlags;

/**
 * The SDK's logger. Messages are format strings ("%1$s") when arguments are given. The "_r" forms
 * always log; the others only when the log is opened (HkMobileAds.openLog), dev mode is on or the
 * caller forces it.
 */
public class L {

    private static final String TAG = "adSdk";

    private static boolean on(boolean force) {
        return force || HkMobileAds.isOpenLog() || DevModeFlags.enabled;
    }

    private static String text(String fmt, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args);
    }

    public static void d(String fmt, Object... args) {
        if (on(false)) Log.d(TAG, text(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        i(false, fmt, args);
    }

    public static void i(boolean force, String fmt, Object... args) {
        if (on(force)) Log.i(TAG, text(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        e(false, fmt, args);
    }

    public static void e(boolean force, String fmt, Object... args) {
        if (on(force)) Log.e(TAG, text(fmt, args));
    }

    public static void e(Throwable t) {
        if (on(false)) Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(Throwable t, String fmt, Object... args) {
        if (on(false)) Log.e(TAG, text(fmt, args), t);
    }

    public static void i_r(String fmt, Object... args) {
        Log.i(TAG, text(fmt, args));
    }

    public static void e_r(String fmt, Object... args) {
        Log.e(TAG, text(fmt, args));
    }

    public static void e_r(Throwable t, String fmt, Object... args) {
        Log.e(TAG, text(fmt, args), t);
    }
}
