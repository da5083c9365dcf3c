package com.zalvilor.android.adsdk.ads.mediator.iadapter;

/**
 * What a banner or interstitial adapter reports to the layer that drives it.
 */
public interface HawkAdapterListener<T extends BaseAdAdapter> {

    void onAdLoaded(T adapter);

    void onAdFailedToLoad(T adapter, int errorCode);

    void onAdOpened(T adapter);

    void onAdClosed(T adapter);

    void onAdLeftApplication(T adapter);

    void onAdClicked(T adapter);
}
