/*
 * Implements the Audience Network AdListener with every callback left empty, so load, error, click
 * and impression events passed to it are discarded.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class FaceBookEventForwarder implements AdListener {
    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
