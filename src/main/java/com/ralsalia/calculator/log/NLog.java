package com.ralsalia.calculator.log;

import android.util.Log;

/**
 * Log facade over android.util.Log. Nothing is written unless debug is on, and then only
 * messages at or above the level given to setDebug.
 */
public class NLog {
    private static boolean sDebug = false;
    private static int sLevel = Log.VERBOSE;

    public static void setDebug(boolean debug, int level) {
        sDebug = debug;
        sLevel = level;
    }

    private static boolean on(int priority) {
        return sDebug && priority >= sLevel;
    }

    public static void d(String tag, String msg) {
        if (on(Log.DEBUG)) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (on(Log.INFO)) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (on(Log.WARN)) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (on(Log.ERROR)) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (on(Log.ERROR)) Log.e(tag, msg, tr);
    }
}
