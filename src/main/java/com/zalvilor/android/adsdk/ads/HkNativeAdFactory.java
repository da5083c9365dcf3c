package com.zalvilor.android.adsdk.ads;

import android.content.Context;

public class HkNativeAdFactory {

    /**
     * 无缓存 Native 广告
     */
    public static HKNativeAd getRealTimeInstance(Context context,String postid){
        // Real-time ad: it is loaded on request, with no pool.
        return new HKNativeAd(context,postid);
    }

    /**
     * 默认 Native 广告
     */
    public static HKNativeAd getDefultAdInstance(Context context,String postId){
        return new DefaultNativeAd(context,postId);
    }

    /**
     *  缓存池 Native 广告
     */
    public static HKNativeAd getAdPoolInstance(Context context,String postId){
        // The context is not used; pooled ads get their context from AdPoolScheduler.
        return new HkPoolNativeAd(postId);
    }


}
