package com.ralsalia.calculator.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
    private static final String PLAY_DETAILS = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this app's page in the Play Store app, or in a browser when no store app is there.
     */
    public static void goGooglePlay(Context context) {
        String pkg = context.getPackageName();
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))) {
            goBrowser(context, PLAY_DETAILS + pkg);
        }
    }

    public static void sendEmail(Context context, String to, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static void goBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A Play Store link opens in the store app when there is one, otherwise in a browser.
     */
    public static void goBrowserWithGooglePlay(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        if (!start(context, intent)) {
            goBrowser(context, url);
        }
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
