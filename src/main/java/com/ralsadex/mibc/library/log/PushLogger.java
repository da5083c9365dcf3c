package com.ralsadex.mibc.library.log;

import android.util.Log;

/**
 * The push library's log.
 */
public class PushLogger {
    private static final String TAG = "MibcPush";

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
