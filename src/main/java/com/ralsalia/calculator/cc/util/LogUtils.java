/*
 * Wraps android.util.Log in static v, d, i, w and e helpers. Each helper forwards to Log only
 * while mDebug is true and the message or format is non-null. The single-argument and Throwable
 * overloads log under TAG, and the tag-taking overloads log under the caller's tag.
 */
package com.ralsalia.calculator.cc.util;

import android.util.Log;

public class LogUtils {
    /**
     * Master switch checked by every helper before anything is written. It starts false.
     */
    private static boolean mDebug = false;

    public static String TAG = "Calculator_TCT";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (mDebug && msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg, Throwable e) {
        if (mDebug && msg != null) {
            Log.v(TAG, msg, e);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (mDebug && msg != null) {
            Log.d(tag, msg);
        }
    }

    /**
     * Java prefers fixed-arity overloads, so d("%s", "x") binds to d(tag, msg), and a Throwable
     * argument picks d(msg, Throwable). This formatted form runs only for other argument shapes:
     * d("n=%d", 5) logs "n=5" under TAG.
     */
    public static void d(String format, Object... params) {
        if (mDebug && format != null && params != null) {
            String log = String.format(format, params);
            Log.d(TAG, log);
        }
    }

    public static void d(String msg, Throwable e) {
        if (mDebug && msg != null) {
            Log.d(TAG, msg, e);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (mDebug && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg, Throwable e) {
        if (mDebug && msg != null) {
            Log.i(TAG, msg, e);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (mDebug && msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable e) {
        if (mDebug && msg != null) {
            Log.w(TAG, msg, e);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (mDebug && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (mDebug && msg != null) {
            Log.e(TAG, msg, e);
        }
    }

    /**
     * The tag comes first and the Throwable second, unlike e(msg, Throwable).
     */
    public static void e(String tag, Throwable e, String msg) {
        if (mDebug && msg != null) {
            Log.e(tag, msg, e);
        }
    }
}
