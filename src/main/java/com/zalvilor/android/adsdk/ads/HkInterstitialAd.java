package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.core.InterstitialController;
import com.zalvilor.android.adsdk.ads.device.AdLog;

/**
 * 插屏广告类，流程：loadAd -> show
 */
public final class HkInterstitialAd {

    private InterstitialController interstitialCore;

    /**
     * Constructs a {@code HkInterstitialAd} object.
     *
     * @param context The context which current HkInterstitialAd run.
     */
    public HkInterstitialAd(Context context) {
        if (context == null) {
            AdLog.warn("param error : %s", "context can not be null");
            return;
        }
        // The core is built only for a non-null context; otherwise every method below does nothing
        // and returns a default.
        interstitialCore = new InterstitialController(context);
    }


    /**
     * Destroys the {@code HkInterstitialAd} {@link com.zalvilor.android.adsdk.ads.core.InterstitialController#destroy()}.
     */
    public void destroy() {
        try {
            if (interstitialCore != null) {
                interstitialCore.closeDialog();
            }
        } catch (Exception ex) {
            AdLog.logException(ex);
        }

    }


    /**
     * Get adunitId {@link com.zalvilor.android.adsdk.ads.core.InterstitialController#getAdUnitId()}.
     */
    public String getAdUnitId() {
        try {
            if (interstitialCore != null) {
                return interstitialCore.getAdUnitId();
            }
        } catch (Exception ex) {
            AdLog.logException(ex);
        }
        return null;
    }

    /**
     * Returns {@code true} if the interstitial ad has been loaded and is ready to be
     * displayed.{@link com.zalvilor.android.adsdk.ads.core.InterstitialController#isLoaded()}
     */
    public boolean isLoaded() {
        // The result stays false when the core throws, so a failed check reads as "not loaded".
        boolean isLoad = false;
        try {
            if (interstitialCore == null) {
                return false;
            }
            isLoad = interstitialCore.getLoaded();
        } catch (Exception ex) {
            AdLog.logException(ex);
        }

        return isLoad;
    }


    /**
     * Requests a new interstitial ad {@link com.zalvilor.android.adsdk.ads.core.InterstitialController#loadAd(HkAdRequest)}.
     *
     * @param adRequest the HkAdRequest to use.
     */
    public void loadAd(HkAdRequest adRequest) {
        try {
            if (interstitialCore != null) {
                interstitialCore.loadAd(adRequest);
            }
        } catch (Exception e) {
            // This branch assumes the core exists; a core exception during loading is reported to
            // the listener as failure code 5, and is printed only when no listener is set.
            if (interstitialCore.getmHkAdListener() != null) {
                interstitialCore.getmHkAdListener().onAdFailedLoad(5);
            } else
                e.printStackTrace();
        }

    }

    /**
     * Set listener{@link com.zalvilor.android.adsdk.ads.core.InterstitialController#setAdListener(HkAdListener)}.
     */
    public void setAdListner(HkAdListener adListener) {
        try {
            if (interstitialCore != null) {
                interstitialCore.setAdListner(adListener);
            }
        } catch (Exception ex) {
            AdLog.logException(ex);
        }

    }

    /**
     * Set adunitId{@link com.zalvilor.android.adsdk.ads.core.InterstitialController#setAdUnitId(String)}.
     */
    public void setAdUnitId(String adUnitId) {
        try {
            if (interstitialCore != null) {
                interstitialCore.setUnitId(adUnitId);
            }
        } catch (Exception ex) {
            AdLog.logException(ex);
        }

    }

    /**
     *
     * Shows an interstitial ad provided by this {@code HkInterstitialAd}
     * object.{@link com.zalvilor.android.adsdk.ads.core.InterstitialController#show()}  The caller of this
     * method must have previously requested an ad {@link #loadAd(HkAdRequest)}, and the ad must
     * have been successfully loaded.
     */
    public boolean show() {
        // False when there is no core, when the core could not show, or when it threw.
        boolean isShow = false;
        try {
            if (interstitialCore != null) {
                isShow = interstitialCore.showDialog();
            }

        } catch (Exception ex) {
            AdLog.logException(ex);
        }
        return isShow;
    }

}
