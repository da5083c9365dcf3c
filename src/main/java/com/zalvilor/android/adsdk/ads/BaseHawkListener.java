package com.zalvilor.android.adsdk.ads;

public interface BaseHawkListener {

    /**
     * 广告加载成功的回调
     *
     * @param adId 广告id
     */
    void onAdLoaded(String adId);

    /**
     * 广告加载失败的回调
     * @param errorCode 请求失败返回的错误码
     */
    void onAdFailedLoad(int errorCode);

    /**
     * Callback for a click on the ad; takes no arguments, so the ad is not identified.
     */
    void onAdClicked();

    void onAdClosed();
}
