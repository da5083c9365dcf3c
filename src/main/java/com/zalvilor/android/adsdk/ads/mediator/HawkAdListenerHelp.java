/*
 * Adapts one HawkAdListener to three callback shapes: HawkAdapterListener, the Google Mobile Ads
 * AdListener, and HkAdListener, so one app listener can receive events from any of them. Each
 * factory returns null for a null listener. Each wrapper only forwards calls and drops the adapter
 * or event argument.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;

public class HawkAdListenerHelp {

    /**
     * onAdClicked is forwarded as onAdOpened, so the app's onAdOpened fires for both opens and
     * clicks.
     */
    public static HawkAdapterListener warpAdListener(final HawkAdListener hawkAdListener){
        if(hawkAdListener == null){
            return null;
        }
       return new   HawkAdapterListener() {
            @Override
            public void onAdLoaded(BaseAdAdapter ad) {
                hawkAdListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(BaseAdAdapter ad, int errorCode) {
                hawkAdListener.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdOpened(BaseAdAdapter ad) {
                hawkAdListener.onAdOpened();
            }

            @Override
            public void onAdClosed(BaseAdAdapter ad) {
                hawkAdListener.onAdClosed();

            }

            @Override
            public void onAdLeftApplication(BaseAdAdapter ad) {
                 hawkAdListener.onAdLeftApplication();
            }

            @Override
            public void onAdClicked(BaseAdAdapter ad) {
                hawkAdListener.onAdOpened();
            }
        };
    }

   /**
    * Only load, failure, close and open are overridden; other AdListener events such as clicks and
    * impressions keep the base no-op and never reach hawkAdListener.
    */
   public static  AdListener warpGoogleAdListener(final HawkAdListener hawkAdListener){
        if(hawkAdListener == null){
            return null;
        }
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The raw Google code from LoadAdError.getCode() is passed on without going
                // through ErrorCodeUtils.
                hawkAdListener.onAdFailedToLoad(loadAdError.getCode());

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hawkAdListener.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                hawkAdListener.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                hawkAdListener.onAdOpened();
            }
        };
    }

    /**
     * The adInfo string of a load is dropped, and onAdShowed only calls the base method, so shows
     * are not forwarded.
     */
    public static  com.zalvilor.android.adsdk.ads.HkAdListener warpTclAdListener(final HawkAdListener hawkAdListener){
        if(hawkAdListener == null){
            return null;
        }
        return new com.zalvilor.android.adsdk.ads.HkAdListener() {


            @Override
            public void onAdFailedLoad(int errorCode) {
                super.onAdFailedLoad(errorCode);
                // Any failure reaches the app as code 0; for example onAdFailedLoad(3) arrives as
                // onAdFailedToLoad(0).
                hawkAdListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdLoaded(String adInfo) {
                super.onAdLoaded(adInfo);
                hawkAdListener.onAdLoaded();
            }

            @Override
            public void onAdShowed() {
                super.onAdShowed();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                hawkAdListener.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // As in the adapter wrapper, a click surfaces as onAdOpened.
                hawkAdListener.onAdOpened();
            }
        };
    }
}
