/*
 * Wraps a DefaultNativeAdloader in the HKNativeAd API by overriding its public methods, so each
 * call goes straight to the loader and any exception is caught and logged. The instance is built
 * through the parent's no-argument constructor, so the parent's pairing flag stays false and its
 * managers stay null. isLoaded is inherited and works through the overridden getAd.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.nativ.DefaultNativeAdloader;

/**
 * Native ad backed directly by a DefaultNativeAdloader; it skips the config lookup and pairing mode that
 * HKNativeAd uses.
 */
public class DefaultNativeAd extends HKNativeAd {

    /**
     * Assigned in the constructor and never reassigned, so it is non-null in every method below.
     */
    private DefaultNativeAdloader mDefaultNativeAdloader;

    /**
     * Kept apart from the parent's listener field; loadAd reads it to report failure code 5.
     */
    private HkNativeAdListener mHkNativeAdListener;

    private Context mContext;

    public DefaultNativeAd(Context context, String unitId) {
        this.mContext = context;
        mDefaultNativeAdloader = new DefaultNativeAdloader(mContext, unitId);
    }

    @Override
    public Object getAd() {
        try {
            return mDefaultNativeAdloader.getAd();
        } catch (Exception e) {
            AdLog.logError(e);
            return null;
        }
    }


    @Override
    public void loadAd() {
        try {
            // The constructor always sets the loader, so in practice this returns early only when
            // a null context was passed.
            if (mDefaultNativeAdloader == null || mContext == null) {
                AdLog.logWarn("param error : %s", "context or unitId can not be null");
                return;
            }
            mDefaultNativeAdloader.loadAd(mContext, null, null, null);
        } catch (Exception e) {
            AdLog.logError(e);
            // Failure code 5 reaches the listener only when the load threw and a listener had been
            // set before.
            if (mDefaultNativeAdloader != null && mHkNativeAdListener != null) {
                mHkNativeAdListener.onNativeAdFailed(5);
            }
        }
    }

    @Override
    public void registerViewForInteraction(View views) {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.registerNativeAdview(views);
            }
        } catch (Exception e) {
            AdLog.logError(e);
        }
    }

    @Override
    public void setNativeAdListener(HkNativeAdListener mHkNativeAdListener) {
        this.mHkNativeAdListener = mHkNativeAdListener;
        try {
            // A null listener is stored in the field but not forwarded, so the loader keeps any
            // listener registered earlier.
            if (mDefaultNativeAdloader != null && mHkNativeAdListener != null) {
                mDefaultNativeAdloader.registerNativeListener(mHkNativeAdListener);
            }
        } catch (Exception e) {
            AdLog.logError(e);
        }

    }

    @Override
    public void unregisterView() {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.unregisterView();

            }
        } catch (Exception e) {
            AdLog.logError(e);
        }
    }

}
