/*
 * Loads and shows a mediated interstitial. loadAd instantiates a fresh adapter from the request's
 * adapter class and builds server parameters from the platform entity. If the adapter is usable,
 * loadAd attaches the caller's adapter listener and requests the ad. isLoaded and show only
 * delegate to the adapter held from the last loadAd, so show should follow a true isLoaded.
 * onDestroy releases that adapter and the context.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkInterstitialAdapter;

import java.util.Map;

public class MediatorInterstitialAd {


    private Context mContext;

    private HawkInterstitialAdapter mHawkInterstitialAdapter;
    private HawkAdRequest hawkAdRequest;

    private String hawkUnitId;
    private HawkAdListener hawkAdListener;


    public MediatorInterstitialAd(Context context) {
        this.mContext=context;
    }

    /**
     * Copies every string pair from DataResolver's server parameters into a new Bundle for the
     * adapter.
     */
    private Bundle creatServerParmer(PlatFormAlgEntity platFormClazz) {
        Bundle bundle = new Bundle();
        Map<String, String> serverExtra = DataResolver.getServerParams(platFormClazz);
        for (Map.Entry<String, String> entry : serverExtra.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Any failure, including a class that is not an interstitial adapter, is logged and yields
     * null, which loadAd reports as failure code 20.
     */
    public HawkInterstitialAdapter creatAdapterInstance(Class<? extends BaseAdAdapter> mediatorClazz) {
        HawkInterstitialAdapter transformAdapter = null;
        try {
            transformAdapter = (HawkInterstitialAdapter) mediatorClazz.newInstance();
        } catch (InstantiationException e) {
            AdLog.logException(e);
        } catch (IllegalAccessException e) {
            AdLog.logException(e);
        } catch (Throwable throwable){
            AdLog.logThrowable(throwable);
        }
        return transformAdapter;
    }

    public HawkInterstitialAdapter getHawkInterstitialAdapter() {
        return mHawkInterstitialAdapter;
    }

    /**
     * False until an adapter exists; after that, whatever the adapter reports.
     */
    public boolean  isLoaded() {
        if (mHawkInterstitialAdapter == null) {
            return false;
        }
        return mHawkInterstitialAdapter.isLoaded();
    }

    /**
     * 创建平台 adapter 并请求插屏广告，adapter 不可用时通过 adapterListener 回调失败
     */
    public void loadAd(HawkAdRequest hawkAdRequest, PlatFormAlgEntity platForm, HawkAdapterListener adapterListener  ) {

        // A null request returns without any callback, and the same holds when the request names
        // no adapter class.
        if (hawkAdRequest == null) {
            return;
        }
        this.hawkAdRequest=hawkAdRequest;
        Class<? extends BaseAdAdapter> adapterClazz = hawkAdRequest.getAdapterClazz();
        if (adapterClazz != null) {
             // Each call replaces the held adapter with a new instance, so isLoaded and show refer
             // to the latest request.
             mHawkInterstitialAdapter = creatAdapterInstance(adapterClazz);
            if (mHawkInterstitialAdapter!=null &&mHawkInterstitialAdapter.isUseable()){
                mHawkInterstitialAdapter.setHawkAdapterListener(adapterListener);
                mHawkInterstitialAdapter.requestInterstitialAd(mContext, creatServerParmer(platForm), hawkAdRequest,hawkAdRequest.getExtraBundle());
            }else {
                if (adapterListener!=null){
                    // The adapter passed here is null when instantiation failed.
                    adapterListener.onAdFailedToLoad(mHawkInterstitialAdapter,20);
                }
            }
        }
    }

    /**
     * After this, isLoaded and show return false until loadAd creates an adapter again.
     */
    public void onDestroy() {
        if (mHawkInterstitialAdapter != null) {
            mHawkInterstitialAdapter.onDestroy();
            mHawkInterstitialAdapter = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    public void setAdUnitId(String hawkUnitId) {
        this.hawkUnitId = hawkUnitId;
    }

    /**
     * 展示插屏广告时等待 isLoaded 为true 后调用
     */
    public boolean  show() {
        if (mHawkInterstitialAdapter != null) {
           return mHawkInterstitialAdapter.showInterstitial();
        }
        return  false;
    }

}
