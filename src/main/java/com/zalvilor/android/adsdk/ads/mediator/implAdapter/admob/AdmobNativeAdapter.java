/*
 * Loads one Google Mobile Ads native ad for the mediator's native layer and reports the result
 * through the base class notify methods. loadNativeAdOfProxy fixes the application context and the
 * extras. loadAd then initializes MobileAds, reads the ad unit from the "placementid" extra and
 * builds an AdLoader with muted video. The loaded NativeAd is kept in mUnifiedNativeAd, which
 * getHawkNativeAd returns, generateDigits hashes and onDestroy destroys. Load failures from the ad
 * listener and thrown exceptions both pass through notifyNativeAdFailed, which logs each code and
 * forwards it.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.util.Utils;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;

import java.util.ArrayList;
import java.util.Map;

/**
 * Admob平台聚合包装.
 */
public class AdmobNativeAdapter extends HawkNativeAdapter {

    /**
     * Reference text appended to each failure log line in notifyNativeAdFailed.
     */
    private String admobErrorcodeUrl = "https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload此网站需翻墙";

    private Context mContext;
    /**
     * Set in the loader's native-ad callback, and null until the first ad loads.
     */
    private com.google.android.gms.ads.nativead.NativeAd mUnifiedNativeAd;

    /**
     * Raw Map from the first loadNativeAdOfProxy call. Extras passed to later calls are ignored
     * because the field is only set while null.
     */
    private Map mExtras;
    private String mUnitId;
    private String mDeviceId;

    @Override
    public String generateDigits() {
        if (null != mUnifiedNativeAd) {
            return Utils.stringToMD5(mUnifiedNativeAd.getHeadline() + "1");
        }
        return null;
    }

    @Override
    public Object getHawkNativeAd() {
        return mUnifiedNativeAd;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.ADMOB;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.ADMOB.name();
    }

    @RequiresPermission("android.permission.INTERNET")
    public boolean loadAd() {
        try {
            MobileAds.initialize(mContext);
            // A "placementid" value that is not a String throws ClassCastException here, which the
            // catch reports as failure code 0.
            this.mUnitId = (String) mExtras.get("placementid");

            Object temp = this.mExtras.get("deviceIds");
            // Only an ArrayList is read. Its first entry becomes mDeviceId, and an empty list
            // leaves that field unchanged.
            if (null != temp && temp instanceof ArrayList) {
                ArrayList<String> deviceIds = (ArrayList)temp;
                if (deviceIds.size() > 0) {
                    this.mDeviceId = deviceIds.get(0);
                }

            }

            // The native loaders put the request's testing flag here.
            Boolean adTesting = (Boolean) mExtras.get(NativeAdManagerInternal.ADESTTING);


            VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();


            // setReturnUrlsForImageAssets takes a primitive boolean, so a missing testing flag
            // unboxes null and throws, which the catch turns into code 0. When the flag is true,
            // image assets come back as URLs instead of loaded images.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(adTesting)
                    .setVideoOptions(videoOptions)
                    .build();


            com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(mContext, mUnitId)
                    .withNativeAdOptions(adOptions)
                    .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {

                        @Override
                        public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            // Stored before notifying, so getHawkNativeAd and generateDigits
                            // already see this ad.
                            mUnifiedNativeAd = unifiedNativeAd;
                            notifyNativeAdLoaded(unifiedNativeAd);

                        }

                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            int errorCode = loadAdError.getCode();
                            notifyNativeAdFailed(errorCode);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        @Override
                        public void onAdOpened() {
                            // An opened ad is reported to the base class as a click on this
                            // adapter.
                            AdmobNativeAdapter.super.notifyNativeAdClick(AdmobNativeAdapter.this);
                        }
                    }).build();


            AdRequest adRequest = new AdRequest.Builder().build();


            adLoader.loadAd(adRequest);


        } catch ( Throwable e ) {
            // Any Throwable, including the cast and unboxing failures above, is reported as code 0
            // and logged.
            notifyNativeAdFailed(0);
            AdLog.logException(e);

        }

        return true;
    }


    @RequiresPermission("android.permission.INTERNET")
    @Override
    protected boolean loadNativeAdOfProxy(@NonNull final Context context, @NonNull final Map extras) {

        // Keeps the application context rather than the one passed in. A null context leaves
        // mContext as it was.
        if (null != context) {
            mContext = context.getApplicationContext();
        }

        if (null == mExtras) {
            mExtras = extras;
        }

        return loadAd();
    }


    /**
     * Logs and passes on every failure code to the base class; codes 0 to 3 are logged by name.
     */
    @Override
    protected void notifyNativeAdFailed(int errorCode) {
        switch ( errorCode ) {
            case 0:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_INTERNAL_ERROR    " + errorCode + "," +
                        "具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(0);
                break;
            case 1:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_INVALID_REQUEST    " + errorCode + "," +
                        "具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(1);
                break;
            case 2:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_NETWORK_ERROR    " + errorCode + "," +
                        "具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(2);
                break;
            case 3:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_NO_FILL        " + errorCode + "," +
                        "具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(3);
                break;
            default:
                AdLog.logMessage("Admob广告加载失败,  失败码 : " + errorCode + "," +
                        "具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(errorCode);
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Destroys the native ad but keeps the reference, so getHawkNativeAd still returns it
        // afterwards.
        if (null != mUnifiedNativeAd) {
            mUnifiedNativeAd.destroy();
        }
    }

    @Override
    public boolean registerViewForInteraction(final View view) {
        return false;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public boolean isUseable() {
        return true;
    }

}
