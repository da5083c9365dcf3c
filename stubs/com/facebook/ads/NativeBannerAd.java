/*
 * Stand-in for Facebook Audience Network (audience-network-sdk, not served by the registry): a plain
 * stand-in that lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A native banner ad. It is loaded without a listener, so its load answers nobody.
 */
public class NativeBannerAd implements Ad {

    public NativeBannerAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
