// Stand-in for the content SDK's parent SDK (not served): whether a browser on the device offers
// Custom Tabs.
package com.cyratra.android.utils;

import android.content.Context;
import android.content.Intent;

public class OnClickHelper {

    private static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    public static boolean areChromeCustomTabsSupported(Context context) {
        return !context.getPackageManager().queryIntentServices(new Intent(CUSTOM_TABS_SERVICE), 0).isEmpty();
    }
}
