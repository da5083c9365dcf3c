/*
 * Builds ad adapters by reflection from the class that HawkAdPlatform maps to a platform id. Any
 * failure is logged and yields null, which callers check for.
 */
package com.zalvilor.android.adsdk.ads.util;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;

public class AdapterUtils {

    /**
     * 根据算法获取平台 加载相应的适配器
     * 根据返回是否为null来判断
     */
    public static HawkNativeAdapter getNativeAdapter(PlatFormAlgEntity alg) {
        HawkNativeAdapter hawkNativeAdapter = null;
        try {
            // newInstance needs an accessible no-argument constructor; a null class, a failed cast
            // or a null alg end in the Throwable branch.
            Class clz = HawkAdPlatform.getNativeAdapter(alg.getId());
            hawkNativeAdapter = (HawkNativeAdapter) clz.newInstance();
        } catch (InstantiationException e) {
            L.e(e);
        } catch (IllegalAccessException e) {
            L.e(e);
        }catch (Throwable e){
            L.e(e);
        }
        return hawkNativeAdapter;
    }

    public static BaseRewardVedioAdapter getRewardVedioAdapter(PlatFormAlgEntity alg) {
        BaseRewardVedioAdapter hawkRewardVedioAdapter = null;
        try {
            // Same pattern as the native adapter, but for reward-video adapters.
            Class clz = HawkAdPlatform.getRewardVedioAdapter(alg.getId());
            hawkRewardVedioAdapter = (BaseRewardVedioAdapter) clz.newInstance();
        } catch (InstantiationException e) {
            L.e(e);
        } catch (IllegalAccessException e) {
            L.e(e);
        }catch (Throwable e){
            L.e(e);
        }
        return hawkRewardVedioAdapter;
    }

}
