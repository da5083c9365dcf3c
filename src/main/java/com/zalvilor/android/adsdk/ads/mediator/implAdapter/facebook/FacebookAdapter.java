/*
 * Adapts Audience Network banners and interstitials to the Hawk mediation interfaces. For banners,
 * requestBannerAd checks its inputs, maps the requested size through getAdSize, wraps a new AdView
 * in a RelativeLayout, and loads it; a BannerListener sends the results to the listener passed
 * with that request. For interstitials, requestInterstitialAd creates and loads an InterstitialAd
 * whose InterstitialListener reports to the listener held by the base class. getBannerView and
 * showInterstitial only have something to act on after the matching request has run. onDestroy
 * releases the SDK objects the adapter holds.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkBannerAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkInterstitialAdapter;

public class FacebookAdapter extends HawkInterstitialAdapter implements HawkBannerAdapter {

    private static final String TAG = "FacebookAdapter";

    public FacebookAdapter() {
        super();
    }

    /**
     * Banner created by requestBannerAd; onDestroy destroys it and sets it to null.
     */
    private AdView mAdView;
    private NativeAd mNativeAd;
    /**
     * Container handed out by getBannerView; it stays null until a banner request passes
     * validation.
     */
    private RelativeLayout mWrappedAdView;
    /**
     * Interstitial created by requestInterstitialAd; isLoaded and showInterstitial read it, and
     * onDestroy clears it.
     */
    private InterstitialAd mInterstitialAd;



    /**
     * Divides a pixel count by the system display density and rounds the result. For example, 150
     * px at density 3.0 gives 50, and 148 px gives 49.33, which rounds to 49.
     */
    private int pixelToDip(int size) {
        float densityDpi = Resources.getSystem().getDisplayMetrics().density;
        return Math.round((float) size / densityDpi);
    }


    /**
     * Registers test devices only when a request is present, is marked as testing, and lists at
     * least one device.
     */
    private void buildAdRequest(final HawkAdRequest adRequest) {
        if (adRequest != null && adRequest.isTesting() && adRequest.getTestDevices().size() > 0) {
            AdSettings.addTestDevices(adRequest.getTestDevices());
        }
    }

    /**
     * Tries an exact 320x50 match first. Otherwise it converts the pixel height to dp and matches
     * the 50, 90 and 250 height constants. For example, 270 px at density 3.0 gives 90, which
     * selects BANNER_HEIGHT_90. Any other height returns null, and the caller reports that as
     * failure code 3.
     */
    private AdSize getAdSize(final Context context, final HkMediatorAdSize adSize) {
        AdSize adSizeWithWidthAndMaxHeight = null;

        if (adSize.getWidth(context) == AdSize.BANNER_320_50.getWidth() &&
                adSize.getHeight(context) == AdSize.BANNER_320_50.getHeight()) {
            return AdSize.BANNER_320_50;
        } else {
            int adHeightInPixels = pixelToDip(adSize.getHeightInPixels(context));

            if (adHeightInPixels == AdSize.BANNER_HEIGHT_50.getHeight()) {
                return AdSize.BANNER_HEIGHT_50;
            } else if (adHeightInPixels == AdSize.BANNER_HEIGHT_90.getHeight()) {
                return AdSize.BANNER_HEIGHT_90;
            } else if (adHeightInPixels == AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
                return AdSize.RECTANGLE_HEIGHT_250;
            }
        }

        return adSizeWithWidthAndMaxHeight;
    }

    /**
     * Returns the RelativeLayout wrapper rather than the AdView itself.
     */
    @Override
    public View getBannerView() {
        return mWrappedAdView;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.FACEBOOK.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.FACEBOOK.id;
    }

    /**
     * Reflects only the interstitial, not the banner.
     */
    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    /**
     * Each SDK object is destroyed and its field set to null, so a repeated call skips it, and
     * isLoaded and showInterstitial return false afterwards.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        if(mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }

        if(mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Each early return reports failure code 0 for missing inputs or placement, and code 3 for an
     * unsupported size. The listener may be null, in which case the failure is only logged.
     */
    @Override
    public void requestBannerAd(Context context, HawkAdapterListener listener, Bundle serverParameters,
                                HkMediatorAdSize adSize, HawkAdRequest adRequest, Bundle customEventExtras) {

        if (context == null || serverParameters == null || adSize == null) {
            // When several arguments are null, only the first in the order serverParameters,
            // adSize, context is named.
            AdLog.d("Fail to request banner ad, " + (serverParameters == null ? "serverParameters" :
                        (adSize == null ? "adSize" : "context")) + " is null");
            if (listener != null) {
                listener.onAdFailedToLoad(this, 0);
            }
            return;
        }

        // The placement id comes from the "pubid" key; only a missing or null value is rejected.
        String placementId = serverParameters.getString("pubid");

        if (placementId == null) {
            AdLog.d("Fail to request banner Ad, placementId is null");
            if (listener != null) {
                listener.onAdFailedToLoad(this, 0);
            }
            return;
        }

        AdSize newAdSize = getAdSize(context, adSize);
        if (newAdSize == null) {
            AdLog.d("The input ad size " + adSize.toString() + " is not supported at this moment.");
            if (listener != null) {
                listener.onAdFailedToLoad(this, 3);
            }
            return;
        }

        // The AdView is created first, then test devices are registered, and the listener is
        // attached before loadAd so no load callback fires without a listener.
        mAdView = new AdView(context, placementId, newAdSize);

        buildAdRequest(adRequest);

        // The wrapper is sized to the requested pixel dimensions, not to the dimensions of the
        // mapped SDK size.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                adSize.getWidthInPixels(context), adSize.getHeightInPixels(context));

        mWrappedAdView = new RelativeLayout(context);
        mWrappedAdView.setLayoutParams(layoutParams);
        mWrappedAdView.addView(mAdView);

        mAdView.setAdListener(new BannerListener(listener));
        mAdView.loadAd();
    }

    /**
     * Failures go to getHawkAdapterListener() from the base class, so that listener has to be set
     * before this call for the caller to hear about them.
     */
    @Override
    public void requestInterstitialAd(Context context, Bundle serverParameters, HawkAdRequest adRequest, Bundle customEventExtras) {
        try {
            if (context == null || serverParameters == null) {
                String miss = (context == null ? "context" : "serverParameters");
                if (getHawkAdapterListener() != null) {
                    getHawkAdapterListener().onAdFailedToLoad(this, 0);
                }
                AdLog.d("Fail to request interstitial ad, " + miss + " is null");
                return;
            }

            String placementId = serverParameters.getString("pubid");
            if (placementId == null) {
                AdLog.d("Fail to request interstitial Ad, placementId is null");
                if (getHawkAdapterListener() != null) {
                    getHawkAdapterListener().onAdFailedToLoad(this, 0);
                }
                return;
            }
            // The listener is attached through the load config that loadAd receives.
            mInterstitialAd = new InterstitialAd(context, placementId);
            InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig =
                    mInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialListener()).build();
            mInterstitialAd.loadAd(interstitialLoadAdConfig);

        } catch (Throwable e) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(this, 5);
            }
            AdLog.printStackTrace(e);
        }
    }

    /**
     * Returns true only when show() was actually called on a loaded interstitial.
     */
    @Override
    public boolean showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the listener supplied with its own banner request and checks it for null in each
     * callback.
     */
    private class BannerListener implements AdListener {
        private HawkAdapterListener mHawkAdapterListener;

        private BannerListener(HawkAdapterListener listener) {
            mHawkAdapterListener = listener;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The raw message is logged on its own only when it is non-empty; the combined line
            // with the code is always logged.
            String error = adError.getErrorMessage();

            if (!TextUtils.isEmpty(error)) {
                AdLog.e(error);
            }

            String postfix = " facebook Banner error errorMessage : ---> " + error + " --- " +
                    "errorCode : = " + adError.getErrorCode();

            AdLog.e(postfix);
            if (mHawkAdapterListener == null)
                return;

            //通知用户广告加载失败
            mHawkAdapterListener.onAdFailedToLoad(FacebookAdapter.this, adError.getErrorCode());

        }

        @Override
        public void onAdLoaded(Ad ad) {

            AdLog.e("facebook Banner Loaded ");
            if (mHawkAdapterListener == null)
                return;
            mHawkAdapterListener.onAdLoaded(FacebookAdapter.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            AdLog.e("facebook Banner click ");
            if (mHawkAdapterListener == null)
                return;

            // A single banner click is reported as a click, then opened, then left application, in
            // that order.
            mHawkAdapterListener.onAdClicked(FacebookAdapter.this);
            mHawkAdapterListener.onAdOpened(FacebookAdapter.this);
            mHawkAdapterListener.onAdLeftApplication(FacebookAdapter.this);

        }

        /**
         * Impressions are not forwarded.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }
    }

    /**
     * Reads getHawkAdapterListener() at every callback, so a listener set after the request still
     * receives later events.
     */
    private class InterstitialListener implements InterstitialAdListener {

        private InterstitialListener() {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            int errorCode = adError.getErrorCode();
            String errorMessage = adError.getErrorMessage();
            AdLog.e("facebook" + " InterstitialAD" + " ErrorCode==" + errorCode + "--> errorMessage -->" + errorMessage);
            if (getHawkAdapterListener() == null)
                return;
            getHawkAdapterListener().onAdFailedToLoad(FacebookAdapter.this, errorCode);
        }


        @Override
        public void onAdLoaded(Ad ad) {
            AdLog.e(" facebook" + " InterstitialAD" + " Loaded ");
            if (getHawkAdapterListener() == null)
                return;
            getHawkAdapterListener().onAdLoaded(FacebookAdapter.this);
        }


        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            AdLog.e("facebook" + " InterstitialAD" + " click ");
            if (getHawkAdapterListener() == null)
                return;
            // A click is reported as click and left application; opened comes separately from
            // onInterstitialDisplayed.
            getHawkAdapterListener().onAdClicked(FacebookAdapter.this);
            getHawkAdapterListener().onAdLeftApplication(FacebookAdapter.this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            AdLog.e("facebook" + " InterstitialAD" + " closed");
            if (getHawkAdapterListener() == null)
                return;

            getHawkAdapterListener().onAdClosed(FacebookAdapter.this);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            AdLog.e("facebook" + " InterstitialAD" + " open");
            if (getHawkAdapterListener() == null)
                return;
            getHawkAdapterListener().onAdOpened(FacebookAdapter.this);
        }
    }
}
