package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

import java.util.Map;

public interface INativeAdloader {

    /**
     * Digest string identifying the current ad; empty when none is loaded.
     */
    String getDigits();

    /**
     * Starts an asynchronous load; the result arrives through the listener. Returns false when the
     * request could not be sent.
     */
    boolean loadAd(@NonNull Context context, @NonNull Map params,
                   Class<HawkNativeAdapter> classAdapter, @NonNull HkNativeAdListener listener);


    /**
     * Registers click and touch handling on the given {@link View}.
     *
     * @param view the view showing the ad
     */
    void registerNativeAdview(View view);

    /**
     * Sets the listener that receives the ad events.
     *
     * @param listener the listener
     */
    void registerNativeListener(HkNativeAdListener listener);


    /**
     * Detaches the click and touch handling set by registerNativeAdview.
     */
    void unregisterView();

    /**
     * The last loaded ad, or null before one has loaded.
     */
    Object getAd();
}
