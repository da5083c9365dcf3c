/*
 * Single-method callback that receives a list of Android views in one call.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct;

import android.view.View;

import java.util.List;

public interface ClickableViewsListener {
    void onClickableView(List<View> clickableViews);
}
