/*
 * Callback with no arguments; DirectAdManager attaches one to each cached ad to forward its
 * clicks.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

public interface ClickListener {
    public void onAdClick();
}
