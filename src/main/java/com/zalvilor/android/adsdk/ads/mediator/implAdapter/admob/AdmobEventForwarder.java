/*
 * Relays Google Mobile Ads AdListener callbacks for one adapter to a HawkAdapterListener, passing
 * the adapter it was built with as the source of each event. Listener and adapter are fixed at
 * construction, and every callback returns without effect when the listener is null. Load failures
 * are also logged with their AdMob error code.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

/**
 * 自定义的Admob栏位的转发器
 */
public class AdmobEventForwarder<T extends BaseAdAdapter> extends AdListener {
    /**
     * Reference text appended to each failure log line below.
     */
    private String admobErrorcodeUrl = "https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload此网站需翻墙";

    /**
     * Adapter reported as the source of every forwarded event.
     */
    private T mAdapter;

    private HawkAdapterListener mHkAdListener;


    /**
     * Both references are kept as given, and a null listener silences every callback.
     */
    public AdmobEventForwarder(HawkAdapterListener<T> adListener, T adapter) {
        mHkAdListener = adListener;
        mAdapter = adapter;
    }

    @Override
    public void onAdClicked() {
        if (mHkAdListener == null) {
            return;
        }
        mHkAdListener.onAdClicked(mAdapter);
    }

    @Override
    public void onAdClosed() {
        if (mHkAdListener == null) {
            return;
        }
        mHkAdListener.onAdClosed(mAdapter);
    }


    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        // The code is logged before the null check, so failures are recorded even with no
        // listener.
        AdLog.e("AdmobEventForwarder", "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + loadAdError.getCode());
        if (mHkAdListener == null) {
            return;
        }

        // The code is passed on unchanged, for 0 to 3 each with its own log line.
        switch (loadAdError.getCode()) {
            case 0:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_INTERNAL_ERROR    " + loadAdError.getCode() + "具体含义请参考:" + admobErrorcodeUrl);
                mHkAdListener.onAdFailedToLoad(mAdapter, 0);
                break;
            case 1:

                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_INVALID_REQUEST    " + loadAdError.getCode() + "具体含义请参考:" + admobErrorcodeUrl);
                mHkAdListener.onAdFailedToLoad(mAdapter, 1);
                break;
            case 2:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_NETWORK_ERROR    " + loadAdError.getCode() + "具体含义请参考:" + admobErrorcodeUrl);
                mHkAdListener.onAdFailedToLoad(mAdapter, 2);
                break;
            case 3:
                AdLog.logMessage("Admob广告加载失败,  失败码 : ERROR_CODE_NO_FILL    " + loadAdError.getCode() + "具体含义请参考:" + admobErrorcodeUrl);
                mHkAdListener.onAdFailedToLoad(mAdapter, 3);
                break;
            default:
                AdLog.logMessage("Admob广告加载失败,  失败码 : " + loadAdError.getCode() + "具体含义请参考:" + admobErrorcodeUrl);
                mHkAdListener.onAdFailedToLoad(mAdapter, loadAdError.getCode());
                break;
        }
    }

    @Override
    public void onAdLoaded() {
        if (mHkAdListener == null) {
            return;
        }
        mHkAdListener.onAdLoaded(mAdapter);
    }


    @Override
    public void onAdOpened() {
        if (mHkAdListener == null) {
            return;
        }
        mHkAdListener.onAdOpened(mAdapter);
    }

}
