/*
 * Plain mutable holder for one ad position: an app key, a platform type, a retry count and a unit
 * id, each read and written through its own getter and setter with no checks on the values.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

/**
 * 广告位
 */

public class AdPositionBean {

    private  String appKey;

    private  int platformType;
    private  int retry; //重试次数
    private String unitId;//广告位id


    public String getAppKey() {
        return appKey;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getRetry() {
        return retry;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
