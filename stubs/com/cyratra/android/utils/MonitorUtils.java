// Stand-in for the content SDK's parent SDK (not served): whether the vendor's "SDK monitor" app is
// on the device. That app is a device program this project can't have, so it never is.
package com.cyratra.android.utils;

import android.content.Context;

public class MonitorUtils {

    public static boolean isSdkMonitorInstalled(Context context) {
        return false;
    }
}
