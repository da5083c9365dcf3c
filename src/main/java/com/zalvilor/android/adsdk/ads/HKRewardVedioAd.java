/*
 * Thin public wrapper around RewardVedioAdManager: the constructor checks its arguments and
 * creates the manager, and each method forwards to it.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.core.RewardVedioAdManager;
import android.text.TextUtils;

/**
 * 激励视频广告
 */
public class HKRewardVedioAd{
    private RewardVedioAdManager rewardAd;

    /**
     * Throws IllegalArgumentException for a null context or an empty unit id. Any constructed
     * instance therefore holds a manager, which is never reassigned, so the null checks below
     * always pass.
     */
    public HKRewardVedioAd(Context context, String unitId) {
        if (context == null) {
            throw new IllegalArgumentException("param error ,context can not be null");
        }
        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalArgumentException("param error ,unitId can not be null");
        }
        rewardAd = new RewardVedioAdManager(context, unitId);
    }

    public void destory() {
        if (rewardAd != null) {
            rewardAd.destory();
        }
    }

    public boolean isAdLoaded() {
        if (rewardAd != null) {
            return rewardAd.isAdLoaded();
        }
        return false;
    }

    public void loadAd() {
        if (rewardAd != null) {
            rewardAd.loadAd();
        }
    }

    public void setAdListener(RewardVedioAdListener mInterstitialAdListener) {
        if (rewardAd != null) {
            rewardAd.setAdListener(mInterstitialAdListener);
        }
    }

    public void show() {
        if (rewardAd != null) {
            rewardAd.show();
        }
    }
}
