/*
 * Final view class that only forwards its three constructors to HkBaseAdView. They are the plain
 * constructor, the XML-attribute constructor, and one that takes a unit id and a size given as a
 * string.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public final class HkAdView extends HkBaseAdView {
    public HkAdView(Context context) {
        super(context);
    }

    public HkAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context  上下文环境
     * @param adUnitId 广告id
     * @param adSize   广告大小
     */
    public HkAdView(Context context, @NonNull String adUnitId,
                    @NonNull String adSize) {
        super(context, adUnitId, adSize);
    }
}
