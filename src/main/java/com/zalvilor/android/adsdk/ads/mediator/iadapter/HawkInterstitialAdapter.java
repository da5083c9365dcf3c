/*
 * Base for interstitial adapters that keeps its listener in a field, so setHawkAdapterListener
 * belongs before requestInterstitialAd; callers then check isLoaded and call showInterstitial,
 * which returns a boolean.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;

public abstract class HawkInterstitialAdapter implements BaseAdAdapter {

    /**
     * Null until set; subclasses read it through getHawkAdapterListener.
     */
    private HawkAdapterListener mHawkAdapterListener;

    public HawkAdapterListener getHawkAdapterListener() {
        return mHawkAdapterListener;
    }

    public void setHawkAdapterListener(HawkAdapterListener hawkAdapterListener) {
        this.mHawkAdapterListener = hawkAdapterListener;
    }

    public abstract void requestInterstitialAd(
            Context context,
            Bundle serverParameters,
            HawkAdRequest adRequest,
            Bundle extras
    );

    public abstract boolean isLoaded();

    public abstract boolean showInterstitial();

}
