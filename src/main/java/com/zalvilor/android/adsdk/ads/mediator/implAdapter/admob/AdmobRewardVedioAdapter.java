package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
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


    private RewardedAd mRewardedAd;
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
        // True only between a successful load and the dismissal of the shown ad.
        return mRewardedAd != null;
    }

    /**
     * Does nothing without a "placementid" entry. Load failures are not handled, so the caller
     * only sees isAdLoaded() staying false.
     */
    @Override
    public void loadAd(Context context, Map<String, Object> serverExtras) {
        this.mContext = context;
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.

                mRewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }
        };

        if (serverExtras.containsKey("placementid")) {
            String adUnitId = (String)serverExtras.get("placementid");

            RewardedAd.load(mContext, adUnitId,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {

                           mRewardedAd = rewardedAd;
                            mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);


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
     * Does nothing if no ad is loaded. The earned reward is ignored.
     */
    @Override
    public void show() {

        if (mRewardedAd != null) {
            mRewardedAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {


                }
            });
        }
    }
}
