/*
 * Stand-in for Facebook Audience Network (audience-network-sdk, not served by the registry): a plain
 * stand-in that lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * A native banner ad for a placement; fails with code 2001 without one.
 */
public class NativeBannerAd implements Ad {

    private final String placementId;
    private boolean destroyed;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAd.NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAd.NativeAdLoadConfigBuilder();
    }

    public void loadAd(final NativeAd.NativeLoadAdConfig config) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || config.listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    config.listener.onError(NativeBannerAd.this, StandIn.noPlacement());
                } else {
                    config.listener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }
}
