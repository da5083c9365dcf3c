package com.zalvilor.android.adsdk.ads.mediator.adPool;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 广告池拉取模式：0 为串行拉取
 */
@IntDef({0})
@Retention(RetentionPolicy.SOURCE)
public @interface AdPoolModle {
}
