/*
 * Base for reward video adapters: callers set a listener, call loadAdProxy, then check isAdLoaded
 * before show. Subclasses implement the load, the ready check and the display.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.RewardVedioAdListener;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Map;

public abstract class BaseRewardVedioAdapter implements BaseAdAdapter {
    
    protected RewardVedioAdListener mAdListener;


    public RewardVedioAdListener getAdListener() {
        return this.mAdListener;
    }

    /**
     * Wraps loadAd so any Throwable from a subclass becomes an onAdFailedLoad(0) callback and a
     * log entry instead of propagating; with no listener set the failure is only logged.
     */
    public void loadAdProxy(Context context,Map<String, Object> params) {
            try {
                loadAd(context, params);
            } catch (Throwable t) {
                if (getAdListener() != null) {
                    getAdListener().onAdFailedLoad(0);
                }
                L.e(t);
            }
    }

    protected abstract void loadAd(Context context, Map<String, Object> params);
    
    public abstract boolean isAdLoaded();
    
    public abstract void show();
    
    public void setAdListener(RewardVedioAdListener adListener) {
        mAdListener = adListener;
    }

}
