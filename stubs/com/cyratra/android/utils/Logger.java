// Stand-in for the content SDK's parent SDK (not served): its log, android.util.Log with a level
// below which messages are dropped (Log.VERBOSE .. Log.ERROR; all by default).
package com.cyratra.android.utils;

import android.util.Log;

public class Logger {

    private static volatile int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        if (logLevel <= Log.VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, message, t);
        }
    }
}
