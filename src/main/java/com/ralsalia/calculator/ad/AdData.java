package com.ralsalia.calculator.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * An ad the app holds for one of its slots: where it came from and the view that shows it.
 */
public class AdData {

    public static class AdInfo {
        public String adSource;
        public String adId;
        public View adView;
    }

    /**
     * Takes the ad's view off the screen and drops it; the ad is not shown again.
     */
    public static void release(AdInfo adInfo) {
        if (adInfo == null || adInfo.adView == null) {
            return;
        }
        if (adInfo.adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adInfo.adView.getParent()).removeView(adInfo.adView);
        }
        adInfo.adView = null;
    }
}
