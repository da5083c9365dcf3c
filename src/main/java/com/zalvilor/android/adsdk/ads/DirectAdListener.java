/*
 * Callback for direct ads: onError receives an int code, and onAdClick receives a message string.
 */
package com.zalvilor.android.adsdk.ads;

/**
 * describe : 联盟广告通用接口回调
 */

public interface DirectAdListener {

    void onError(int code);

    void onAdClick(String msg);

}
