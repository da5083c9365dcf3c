package com.cyratra.android.plus.common;

import android.content.Context;

/**
 * Helpers shared by the notification features.
 */
public class SharedNotificationUtil {

    /**
     * @return the host application's label, or "" when it can't be read
     */
    public static String getCurrentApplicationName(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }
}
