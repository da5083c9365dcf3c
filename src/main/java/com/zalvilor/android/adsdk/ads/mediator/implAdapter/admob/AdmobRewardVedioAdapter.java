/*
 * Loads and shows a Google Mobile Ads rewarded ad for the mediator's reward-video layer. loadAd
 * starts an asynchronous load for the "placementid" unit and, on success, stores the ad in
 * mRewardedAd with a full-screen callback attached. isAdLoaded reports whether that field is set,
 * and show displays the ad on the stored context cast to Activity. Events reach the listener from
 * getAdListener, and each is skipped when that listener is null.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;

import java.util.Map;

/**
 * Admob奖励视频广告的接口分装类
 */
public class AdmobRewardVedioAdapter extends BaseRewardVedioAdapter {


    /**
     * Set on a successful load and cleared on dismissal, so each loaded ad is shown at most once.
     * A failed load leaves the previous value in place.
     */
    private RewardedAd mRewardedAd;
    /**
     * Context passed to loadAd. show casts it to Activity, so loadAd needs an Activity context.
     */
    private Context mContext;
    @Override
    public String getSdkName() {
        return HawkAdPlatform.RewardVedioPlatForms.ADMOB.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.RewardVedioPlatForms.ADMOB.id;
    }

    @Override
    public boolean isAdLoaded() {
        return mRewardedAd != null;
    }

    /**
     * Does nothing without a "placementid" entry. The load, its failure, the show, the reward and
     * the close are reported to the listener.
     */
    @Override
    public void loadAd(Context context, Map<String, Object> serverExtras) {
        this.mContext = context;
        // One callback object is built per loadAd call and attached only to the ad that call
        // loads.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.

                mRewardedAd = null;
                if (getAdListener() != null) {
                    getAdListener().onAdClosed();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (getAdListener() != null) {
                    getAdListener().onAdShow();
                }
            }
        };

        if (serverExtras.containsKey("placementid")) {
            // A non-String value throws ClassCastException here, which this method does not catch.
            String adUnitId = (String)serverExtras.get("placementid");

            RewardedAd.load(mContext, adUnitId,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {

                           mRewardedAd = rewardedAd;
                            // Attached before onAdLoaded is reported, so a show started from the
                            // listener already has its close and show events wired.
                            mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                            if (getAdListener() != null) {
                                getAdListener().onAdLoaded(getSdkName());
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            if (getAdListener() != null) {
                                getAdListener().onAdFailedLoad(loadAdError.getCode());
                            }
                        }
                    });
        }



    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }



    /**
     * Does nothing if no ad is loaded. The earned reward is reported as the video completed.
     */
    @Override
    public void show() {

        if (mRewardedAd != null) {
            // The cast throws ClassCastException when loadAd was given a non-Activity context.
            mRewardedAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (getAdListener() != null) {
                        getAdListener().onRewardedVideoCompleted();
                    }
                }
            });
        }
    }
}
