/*
 * Builds a legacy launcher "add shortcut" intent for an ad, but only when an incoming intent names
 * a shortcut id that matches the ad record saved in the launcher's shared preferences.
 * getAdsIntent reads that saved JSON string, parses it with fastjson into AdsInfo, and checks it
 * against the package and icon pair that LibraryManager reports. Only when the id and the package
 * both match does it return an intent; in every other case it returns null. The view intent inside
 * the shortcut carries the isAd extra, so isAds can later recognise launches that came from such a
 * shortcut.
 */
package com.bravimex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.bravimex.library.LibraryManager;

import push.lib.core.data.AdsInfo;

public class ShortcutAdsUtils {
    public static final String ADS_EXTRA = "isAd";
    public static final String SHORTCUT_ID_EXTRA = "shortcutId";
    public static final String TAG = "ShortcutAdsUtils";

    public static final String SESSION_RECEIVER = "com.android.launcher3.SessionCommitReceiver";

    public static final String ACTION_INSTALL_ADV = "com.android.launcher.action.INSTALL_ADV";
    /**
     * Evaluates to 500000; no unit is stated here.
     */
    public static final int TIMEOUT_REQUEST = 5 * 100000;

    /**
     * Returns null when the intent is null, when it has no shortcutId extra or an empty one, or
     * when the stored ad does not match; otherwise it returns a fresh install-shortcut intent.
     */
    public static Intent getAdsIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }

        String shortcutId = intent.getStringExtra(SHORTCUT_ID_EXTRA);
        if (!TextUtils.isEmpty(shortcutId)) {
            // If the "ads_data" preference is missing, the empty default goes to the parser; any
            // parse failure is caught below and leaves info null.
            String s =  context != null ? context.getSharedPreferences(
                    "com.android.launcher3.prefs", Context.MODE_PRIVATE).getString(
                    "ads_data", "") : "";
            AdsInfo info = null;
            try {
                info = AdsInfo.fromJson(JSON.parseObject(s));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The pair couples a package name (first) with the icon bitmap (second), and that
            // bitmap becomes the shortcut icon.
            Pair<String, Bitmap> pair = LibraryManager.getInstance(context.getApplicationContext()).getAdsPair();

            // Both checks must pass: the saved ad's id must equal the requested shortcutId, and
            // the pair's package must equal the ad's pkg, so a stale icon for another ad is never
            // used.
            if (info != null && info.id.equals(shortcutId) && pair != null && pair.first.equals(info.pkg)) {
                Bitmap icon = pair.second;
                Uri uri = Uri.parse(info.url);
                // This ACTION_VIEW intent on the ad URL is what the shortcut launches, and the
                // isAd flag on it is what isAds looks for.
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.putExtra(ADS_EXTRA, true);
                // The outer intent uses the legacy shortcut extras: the target intent, the title
                // as the name, and the bitmap as the icon.
                Intent addShortcutIntent = new Intent();
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.title);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                return addShortcutIntent;
            }
        }
        return null;
    }

    /**
     * Returns false for a null intent or when the isAd extra is absent.
     */
    public static boolean isAds(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra(ADS_EXTRA, false);
    }
}
