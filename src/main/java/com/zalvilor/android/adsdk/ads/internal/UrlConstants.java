/*
 * Holds the server base address and the config-init endpoint, which is built by appending a path
 * to that base.
 */
package com.zalvilor.android.adsdk.ads.internal;

public final class UrlConstants {

    //SDK配置信息拉取地址
    public final static String BASIC_URL = "http://ads-api.adserver.example/";
    public final static String DEFAULT_NATIVE_URL  = "";
    public final static String INIT_CONFIG_URL = BASIC_URL + "poly/config/levInit";
}
