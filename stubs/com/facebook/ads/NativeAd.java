/*
 * Stand-in for Facebook Audience Network (audience-network-sdk, not served by the registry): a plain
 * stand-in that lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * A native ad whose advertiser name names the placement id; fails with code 2001 without one.
 */
public class NativeAd implements Ad {

    private final String placementId;
    private String advertiserName;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(final NativeLoadAdConfig config) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    if (config.listener != null) {
                        config.listener.onError(NativeAd.this, StandIn.noPlacement());
                    }
                    return;
                }
                advertiserName = "Ad " + placementId;
                if (config.listener != null) {
                    config.listener.onAdLoaded(NativeAd.this);
                    config.listener.onMediaDownloaded(NativeAd.this);
                }
            }
        });
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {

        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
