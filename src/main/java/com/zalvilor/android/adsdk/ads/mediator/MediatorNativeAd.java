/*
 * Implements the INativeAdloader contract by delegating to a single HawkNativeAdapter. loadAd
 * instantiates the adapter from the given class, wires the listener and starts the native load.
 * The getters, view registration and unregister calls then forward to that adapter. Every
 * forwarding method except getPlatForm does nothing, or returns null or an empty string, while no
 * adapter exists.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;

import java.util.Map;

public class MediatorNativeAd implements INativeAdloader {

    private HawkNativeAdapter mAdapter;
    private Class<HawkNativeAdapter> lastClazz;

    public final static String MOPUB_VIEW_BINDER = "MopubViewBinder";

    public final static  String HAWK_Ad_RERUES_COUNT  = "hawkAdRequestCount";




    /**
     * Logs and returns null when the class cannot be instantiated, which makes loadAd return false
     * without a callback.
     */
    private HawkNativeAdapter getAdapter(Class<? extends HawkNativeAdapter> clazz){
        HawkNativeAdapter nativaAdapter=null;
        try {
            nativaAdapter = clazz.newInstance();
        } catch (InstantiationException e) {
            AdLog.logException(e);
        } catch (IllegalAccessException e) {
            AdLog.logException(e);
        }
        return nativaAdapter;
    }

    /**
     * The adapter reference is kept after onDestroy, so the other methods still forward to it.
     */
    public void  destory(){
        if (mAdapter!=null){
            mAdapter.onDestroy();
        }

    }



    @Override
    public Object getAd() {

        if (mAdapter!=null){
            return mAdapter.getHawkNativeAd();
        }
        return  null;
    }

    @Override
    public String getDigits() {
        if (mAdapter!=null){
            return mAdapter.getAdDigits();
        }
        return "";
    }

    @Override
    public boolean loadAd(@NonNull Context context, @NonNull Map paltformParmer, Class<HawkNativeAdapter> clazz, @NonNull HkNativeAdListener mHkNativeAdListener) {
        // A new adapter instance is created on every load and replaces the held one.
        mAdapter=getAdapter(clazz);
        if (mAdapter!=null){
            // The listener is set before the usability check so the adapter can report its own
            // results. An unusable adapter leads to failure code 20 and a false return.
            mAdapter.setNativeListener(mHkNativeAdListener);
            if (mAdapter.isUseable()){
                return mAdapter.loadNativeAd(context,paltformParmer);
            }else {
                mHkNativeAdListener.onNativeAdFailed(20);
            }
        }
        return false;
    }

    @Override
    public void registerNativeAdview(View nativeView) {
        if (mAdapter!=null){
            mAdapter.registerViewForInteraction(nativeView);
        }
    }

    /**
     *
     * @param nativeView   需要点击的NativeView
     * @param clickViews   内部需要点击的View。
     */
    public void  registerNativeAdview(View nativeView,View...clickViews){
        if (mAdapter!=null){
            mAdapter.registerViewForInteraction(nativeView,clickViews);
        }
    }

    /**
     * Unlike the other forwards this has no null check, so it needs loadAd to have created an
     * adapter first.
     */
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return mAdapter.getPlatForm();
    }

    @Override
    public void registerNativeListener(HkNativeAdListener mHkNativeAdListener) {
        if (mAdapter!=null){
            mAdapter.setNativeListener(mHkNativeAdListener);
        }
    }

    @Override
    public void unregisterView() {
        if (mAdapter!=null){
            mAdapter.unregisterView();
        }
    }

    public HawkNativeAdapter getAdapter() {
        return mAdapter;
    }

}
