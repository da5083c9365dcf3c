/*
 * Banner adapter contract: listener, server parameters, size, request and extras all arrive in one
 * requestBannerAd call, and the loaded view is then read through getBannerView.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;

public interface HawkBannerAdapter extends BaseAdAdapter {


    public void requestBannerAd(
            Context context,
            HawkAdapterListener listener,
            Bundle serverParameters,
            HkMediatorAdSize adSize,
            HawkAdRequest adRequest,
            Bundle extras
    );

    public View getBannerView();

}
