package com.zalvilor.android.adsdk.ads.mediator;

/**
 * An integrator's listener for the mediation layer's banners and interstitials.
 */
public interface HawkAdListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
