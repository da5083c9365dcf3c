package com.ralsalia.calculator.ad;

/**
 * Switches for the app's own ad slots. The boost screen's in-app ad is off; its native ad slot
 * is filled by the ad SDK (SplashConfig) instead.
 */
public class AdSwitch {

    public static boolean isBoostAdEnabled() {
        return false;
    }
}
