/*
 * Wraps an Audience Network RewardedVideoAd behind the Hawk rewarded-video base class. loadAd
 * creates and loads the ad with this adapter as its listener. Each SDK callback is forwarded to
 * getAdListener() from the base class after a null check. show and isAdLoaded act on the most
 * recently created ad.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;

import java.util.Map;

public class FacebookRewardVedioAdapter extends BaseRewardVedioAdapter implements RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;

    public FacebookRewardVedioAdapter() {
        super();
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.RewardVedioPlatForms.FACEBOOK.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.RewardVedioPlatForms.FACEBOOK.id;
    }

    /**
     * Returns false until loadAd has created an ad.
     */
    @Override
    public boolean isAdLoaded() {
        return mRewardedVideoAd != null ? mRewardedVideoAd.isAdLoaded() : false;
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverParameters) {
        // A missing "placementid" key reports failure code 1. A key that is present with a null
        // value still builds the ad.
        if (serverParameters.containsKey("placementid")) {
            String placementId = (String) serverParameters.get("placementid");
            // Each call replaces the previously held ad.
            mRewardedVideoAd = new RewardedVideoAd(context, placementId);
            RewardedVideoAd.RewardedVideoLoadAdConfig buildLoadAdConfig = mRewardedVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(this)
                    .build();
            mRewardedVideoAd.loadAd(buildLoadAdConfig);
        } else {
            if (getAdListener() != null) {
                getAdListener().onAdFailedLoad(1);
            }
            AdLog.e("激励视频 unid 为空");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

        if (getAdListener() != null) {
            getAdListener().onAdClicked();
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (getAdListener() != null) {
            // The load is reported together with this adapter's SDK name.
            getAdListener().onAdLoaded(getSdkName());
        }

    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.destroy();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (getAdListener() != null) {
            getAdListener().onAdFailedLoad(error.getErrorCode());
        }
    }

    /**
     * The SDK impression is what the listener receives as onAdShow.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        if (getAdListener() != null) {
            getAdListener().onAdShow();
        }
    }

    /**
     * Closing the video maps to onAdClosed, and completion is forwarded separately by
     * onRewardedVideoCompleted.
     */
    @Override
    public void onRewardedVideoClosed() {
        if (getAdListener() != null) {
            getAdListener().onAdClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoCompleted();
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Does not check isAdLoaded itself, so callers consult isAdLoaded before showing.
     */
    @Override
    public void show() {
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.show();
    }
}
