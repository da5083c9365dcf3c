/*
 * Adapts Google Mobile Ads banners and interstitials to the mediator's adapter types. A banner
 * request builds an AdView sized from the mediator's pixel size, attaches an AdmobEventForwarder
 * and loads it. An interstitial request initializes MobileAds and loads an InterstitialAd, whose
 * load, show and close events go to the listener from getHawkAdapterListener. Both request methods
 * store the passed Context in mContext, and showInterstitial later casts it to Activity, so
 * interstitials must be requested with an Activity context. Failures before a load starts are
 * reported as code 1 for a missing ad unit key and code 5 for any thrown error.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkBannerAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkInterstitialAdapter;

import java.util.List;

/**
 * Google Admob平台广告实现类: 插屏、横幅
 */
public class AdmobAdapter extends HawkInterstitialAdapter implements HawkBannerAdapter {

    protected static final String TAG = AdmobAdapter.class.getSimpleName();

    /**
     * Key in the server parameters Bundle whose String value is the ad unit id. Both request
     * methods report code 1 and return early when it is absent.
     */
    private static final String Admob_AD_UNIT_KEY = "ad_unit";


    /**
     * Banner view created by each requestBannerAd call, replacing any earlier one. getBannerView
     * returns it, and the pause, resume and destroy hooks act on it.
     */
    private AdView mAdView;
    /**
     * Set when an interstitial loads, and nulled when a load fails, the ad is dismissed or it
     * fails to show. showInterstitial only shows while it is non-null.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Context from the latest banner or interstitial request. showInterstitial casts it to
     * Activity.
     */
    private Context mContext;

    /**
     * Copies location, request agent and, when present, content URL from the mediator request into
     * an AdMob AdRequest. Only the banner path builds its request here.
     */
    private AdRequest createAdRequest(HawkAdRequest adRequest) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setLocation(adRequest.getLocation());
        builder.setRequestAgent(adRequest.getRequestAgent());
        if (adRequest.getContentUrl() != null) {
            builder.setContentUrl(adRequest.getContentUrl());
        }

        if (adRequest.isTesting()) {
            final List<String> deviceIds = adRequest.getTestDevices();
            if (deviceIds != null) {
                for (final String deviceId : deviceIds) {

                }
            }
        }

        return builder.build();
    }

    /**
     * Null until requestBannerAd has run at least once.
     */
    @Override
    public View getBannerView() {
        return mAdView;
    }

    /**
     * Name and id both come from the ADMOB entry of the banner and interstitial platform list, so
     * they always describe the same platform.
     */
    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.ADMOB.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.ADMOB.id;
    }

    @Override
    public void onDestroy() {

        // Destroys the banner view, then detaches its listener so the forwarder gets no further
        // events from it.
        if (this.mAdView != null) {
            mAdView.destroy();
            this.mAdView.setAdListener(null);
        }
    }

    /**
     * Pause and resume are passed to the banner view only, and do nothing before a banner has been
     * requested.
     */
    public void onPause() {
        if (this.mAdView != null) {
            this.mAdView.pause();
        }

    }

    public void onResume() {

        if (this.mAdView != null) {
            this.mAdView.resume();
        }

    }

    /**
     * Converts the mediator size from pixels to density-independent units before building the
     * AdSize. Example: a 960 by 150 pixel request on a density 3.0 screen gives AdSize(320, 50).
     * The listener comes in as a parameter here rather than from getHawkAdapterListener.
     */
    @RequiresPermission("android.permission.INTERNET")
    @Override
    public void requestBannerAd(Context context, HawkAdapterListener mHkAdListener, Bundle serverParamers,
                                HkMediatorAdSize HKadSize, HawkAdRequest mediationAdRequest,
                                Bundle customEventExtra) {
        try {
            this.mContext = context;
            // The AdView is created before the key check, so a request without an ad unit still
            // replaces mAdView.
            this.mAdView = new AdView(context);
            if (!serverParamers.containsKey(Admob_AD_UNIT_KEY)) {
                mHkAdListener.onAdFailedToLoad(this, 1);
                return;
            }
            this.mAdView.setAdUnitId(serverParamers.getString(Admob_AD_UNIT_KEY));
            int adWidthInPixels = HKadSize.getWidthInPixels(context);
            int adHeightInPixels = HKadSize.getHeightInPixels(context);
            // Density comes from the system Resources, not from the passed context, so it reflects
            // the device's default display metrics.
            Resources resources = Resources.getSystem();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Pixel count divided by the float density is float division, and Math.round takes it
            // to the nearest dp. For example, 1080 px at density 2.625 gives round(411.43) = 411.
            int adWidth = Math.round(adWidthInPixels / displayMetrics.density);
            int adHeight = Math.round(adHeightInPixels / displayMetrics.density);
            AdSize adSize = new AdSize(adWidth, adHeight);
            this.mAdView.setAdSize(adSize);
            // Load, click, open, close and failure events of this banner reach mHkAdListener
            // through the forwarder, with this adapter as the source.
            mAdView.setAdListener(new AdmobEventForwarder<AdmobAdapter>(mHkAdListener, this));
            AdRequest admobAdRequest = createAdRequest(mediationAdRequest);
            mAdView.loadAd(admobAdRequest);


        } catch ( Throwable e ) {
            // Any Throwable raised while building, sizing or loading the view is reported as code
            // 5 and logged.
            mHkAdListener.onAdFailedToLoad(this, 5);
            AdLog.e(TAG, "google play service version error", e);
        }
    }


    /**
     * Initializes MobileAds on each call, then loads an interstitial with a default AdRequest for
     * the ad unit in serverParamers. Results arrive asynchronously through the load callback. The
     * listener is read from getHawkAdapterListener at each event and skipped when null.
     */
    @RequiresPermission("android.permission.INTERNET")
    @Override
    public void requestInterstitialAd(Context context, Bundle serverParamers,
                                      HawkAdRequest mediationAdRequest, Bundle customEventExtra) {
        try {
            this.mContext = context;
            // The completion callback is empty, so the load below starts without waiting for
            // initialization to finish.
            MobileAds.initialize(context, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            AdRequest request = new AdRequest.Builder().build();
            if (!serverParamers.containsKey(Admob_AD_UNIT_KEY)) {

                if (getHawkAdapterListener() != null) {
                    getHawkAdapterListener().onAdFailedToLoad(this, 1);
                }
                AdLog.e(TAG, "  *******   unid 为空  *******");
                return;
            }
            InterstitialAd.load(context, serverParamers.getString(Admob_AD_UNIT_KEY), request,
                    new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i(TAG, loadAdError.getMessage());
                            // Clearing the reference makes showInterstitial return false after a
                            // failed load.
                            mInterstitialAd = null;

                            if (getHawkAdapterListener() == null) {
                                return;
                            }
                            // AdMob codes 0 to 3 are forwarded as they are, as is any other code.
                            switch (loadAdError.getCode()) {
                                case 0:
                                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 0);
                                    break;
                                case 1:
                                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 1);
                                    break;
                                case 2:
                                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 2);
                                    break;
                                case 3:
                                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 3);
                                    break;
                                default:
                                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, loadAdError.getCode());
                                    break;
                            }
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // Stored before the listener hears of it, so a show started from
                            // onAdLoaded finds the ad.
                            mInterstitialAd = interstitialAd;

                            if (getHawkAdapterListener() == null) {
                                return;
                            }
                            getHawkAdapterListener().onAdLoaded(AdmobAdapter.this);
                            // The full-screen callback nulls the reference on dismiss or show
                            // failure, so each loaded interstitial can be shown only once. Its
                            // close, open and click events go on to the listener.
                            mInterstitialAd.setFullScreenContentCallback((new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.

                                    mInterstitialAd = null;
                                    Log.d(TAG, "The ad was dismissed.");
                                    if (getHawkAdapterListener() != null) {
                                        getHawkAdapterListener().onAdClosed(AdmobAdapter.this);
                                    }
                                }

                                @Override
                                public void onAdClicked() {
                                    if (getHawkAdapterListener() != null) {
                                        getHawkAdapterListener().onAdClicked(AdmobAdapter.this);
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.

                                    mInterstitialAd = null;
                                    Log.d(TAG, "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.

                                    Log.d(TAG, "The ad was show.");
                                    if (getHawkAdapterListener() != null) {
                                        getHawkAdapterListener().onAdOpened(AdmobAdapter.this);
                                    }
                                }
                            }));
                            Log.i(TAG, "onAdLoaded");


                        }
                    });


        } catch ( Throwable e ) {
            // Exceptions from initialization or the load call are reported as code 5, the same
            // code the banner path uses.
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(this, 5);
            }
        }
    }

    /**
     * Returns true whatever the load state. Readiness is decided in showInterstitial by the null
     * check on mInterstitialAd.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public boolean showInterstitial() {
        // True means show was called, not that the ad appeared. The cast throws ClassCastException
        // if the last request passed a non-Activity context.
        if (mInterstitialAd != null) {
            mInterstitialAd.show((Activity) mContext);
            return true;
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
        return false;
    }

    /**
     * A class that forwards Admob events to a {@link com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener}.
     */
    public class AdmobIntitialEventForwarder<T extends BaseAdAdapter> extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdClicked() {
            if (getHawkAdapterListener() == null) {
                return;
            }
            getHawkAdapterListener().onAdClicked(AdmobAdapter.this);
        }

        @Override
        public void onAdClosed() {
            if (getHawkAdapterListener() == null) {
                return;
            }
            getHawkAdapterListener().onAdClosed(AdmobAdapter.this);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // The code is logged before the null check, so failures are recorded even when no
            // listener is set.
            AdLog.e(TAG, "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + loadAdError.getCode());

            if (getHawkAdapterListener() == null) {
                return;
            }

            // Codes outside 0 to 3 are passed on unchanged too.
            switch (loadAdError.getCode()) {
                case 0:
                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 0);
                    break;
                case 1:
                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 1);
                    break;
                case 2:
                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 2);
                    break;
                case 3:
                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 3);
                    break;
                default:
                    getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, loadAdError.getCode());
                    break;
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            if (getHawkAdapterListener() == null) {
                return;
            }
            getHawkAdapterListener().onAdLoaded(AdmobAdapter.this);
        }

        @Override
        public void onAdOpened() {
            if (getHawkAdapterListener() == null) {
                return;
            }
            getHawkAdapterListener().onAdOpened(AdmobAdapter.this);
        }
    }
}
