package com.zalvilor.android.adsdk.ads.device;

import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Second logging facade of the SDK (the mediation layer's names); everything goes through L.
 */
public class AdLog {

    public static void d(String msg) {
        L.d(msg);
    }

    public static void debug(String msg) {
        L.d(msg);
    }

    public static void i(String msg) {
        L.i(msg);
    }

    public static void info(String msg) {
        L.i(msg);
    }

    public static void log(String msg) {
        L.i(msg);
    }

    public static void logInfo(String msg) {
        L.i(msg);
    }

    public static void logMessage(String msg) {
        L.i(msg);
    }

    public static void w(String msg) {
        L.e(msg);
    }

    public static void warn(String fmt, Object... args) {
        L.e(fmt, args);
    }

    public static void logWarn(String fmt, Object... args) {
        L.e(fmt, args);
    }

    public static void e(String msg) {
        L.e(msg);
    }

    public static void e(String tag, String msg) {
        L.e(tag + ": " + msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        L.e(t, tag + ": " + msg);
    }

    public static void error(String msg) {
        L.e(msg);
    }

    public static void logError(String msg) {
        L.e(msg);
    }

    public static void logError(Throwable t) {
        L.e(t);
    }

    public static void logException(Throwable t) {
        L.e(t);
    }

    public static void logThrowable(Throwable t) {
        L.e(t);
    }

    public static void printStackTrace(Throwable t) {
        L.e(t);
    }
}
