/*
 * Listener base whose reward-completed and ad-shown callbacks do nothing by default.
 */
package com.zalvilor.android.adsdk.ads;

public abstract class RewardVedioAdListener implements BaseHawkListener {

    public void onRewardedVideoCompleted() {
    }

    public void onAdShow(){

    }

}
