package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversions.
 */
public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / getScreenDensity(context) + 0.5f);
    }

    /**
     * Height of a smart banner in pixels: 32 dp on screens up to 400 dp high, 50 dp up to 720 dp,
     * 90 dp above.
     */
    public static int getSmartBannerHeight(Context context) {
        int screenDp = px2dip(context, getScreenHeightInPixels(context));
        int bannerDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return dip2px(context, bannerDp);
    }

    public static int getScreenWidthInPixels(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeightInPixels(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
