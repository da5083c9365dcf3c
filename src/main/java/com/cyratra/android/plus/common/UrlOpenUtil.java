/*
 * Opens a URL outside the app. It prefers a Custom Tab when OnClickHelper reports support, and
 * otherwise sends a plain VIEW intent to any activity that can take it. Every intent passes
 * through handleNonActivityContext first, so calls from a service or application context can still
 * start the activity. handleAttributionClick builds its URL from a fixed base plus the device
 * locale's country and uses the same path.
 */
package com.cyratra.android.plus.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.OnClickHelper;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class UrlOpenUtil {
    private static final String TAG = "UrlOpenUtil";

    /**
     * Probes with a placeholder URL to see whether any activity (a browser) answers a VIEW intent.
     */
    public static boolean areOpenUrlInBrowserSupported(@NonNull Context context) {
        Intent serviceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample.example"));
        handleNonActivityContext(context, serviceIntent);

        List<ResolveInfo> resolveInfoList =
                context.getPackageManager().queryIntentActivities(serviceIntent, 0);
        return resolveInfoList != null && !resolveInfoList.isEmpty();
    }

    public static void handleAttributionClick(@NonNull Context context) {
        // Appends the locale's country code, so "US" opens the base URL followed by "US". With no
        // country set, getCountry is empty and the bare base URL is opened.
        final String country = context.getResources().getConfiguration().locale.getCountry();
        final String currentVersionOfNonPublic = "https://popup.sample.example/";

        openUrlInTabsOrBrowser(context, currentVersionOfNonPublic + country);

    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
     * CLEAR_TASK also clears any task the activity would join. An Activity context is left as is,
     * so the page opens in its task.
     */
    private static void handleNonActivityContext(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Returns true once a launch call returns without error. Returns false for an empty url, when
     * neither path is available, or when launching throws.
     */
    public static boolean openUrlInTabsOrBrowser(@NonNull Context context, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            Log.i(TAG, "openUrlInTabsOrBrowser() failed to run - url is empty");
            return false;
        }

        try {
            if (OnClickHelper.areChromeCustomTabsSupported(context)) {
                Logger.d(TAG, "openChromeTab :: opening url in a ChromeTab");
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                handleNonActivityContext(context, customTabsIntent.intent);
                customTabsIntent.launchUrl(context, Uri.parse(url));
                return true;
            } else if (areOpenUrlInBrowserSupported(context)) {
                Logger.d(TAG, "openNativeBrowser :: opening url");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                handleNonActivityContext(context, browserIntent);
                context.startActivity(browserIntent);
                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }

        return false;
    }

}
