package com.zk.libthirdsdk.ads;

/**
 * What the app hears about an ad SplashConfig puts into one of its containers.
 */
public interface SplashAdListener {

    void onAdLoaded();

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onAdFailed(String msg);
}
