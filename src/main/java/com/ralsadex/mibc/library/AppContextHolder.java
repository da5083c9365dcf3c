package com.ralsadex.mibc.library;

import android.content.Context;

/**
 * Holds the application context for the push library's background work.
 */
public class AppContextHolder {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }
}
