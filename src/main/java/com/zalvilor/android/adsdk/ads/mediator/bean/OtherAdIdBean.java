/*
 * Describes one third-party ad position with its unit id, app key, placement, priority, retry
 * count, timeout and validity time. It redeclares the parent's platform type, unit id and app key
 * fields and overrides their getters and setters, so values set through this class are read back
 * from its own fields. Instances order by priority through compareTo.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

/**
 * 第三方业务
 */

public class OtherAdIdBean extends AdPositionBean implements Comparable<OtherAdIdBean> {

    public static final int SDK_TYPE = 1;
    public static final int S2S_TYPE = 2;

    private int platformType;

    private int portType;
    private String unitId;//广告位id
    private String placementId;
    /**
     * Negative until set; setValidTime takes seconds and setValidTimeMillis takes milliseconds.
     */
    private long validTime = -10L;
    private int priority;
    /**
     * Three attempts unless setReTryCount changes it.
     */
    private  int reTryCount = 3;
    private  long timeOutMillis;//超时时间
    private  String mName;
    private String appKey;

    public String getAppKey() {
        // Returns an empty string instead of null, so callers can compare or concatenate it
        // directly.
        return appKey == null ? "" : appKey;
    }

    public String getName() {
        return mName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getPortType() {
        return portType;
    }

    public int getPriority() {
        return priority;
    }

    public int getReTryCount() {
        return reTryCount;
    }

    public long getTimeOutMillis() {
        return timeOutMillis;
    }

    public String getUnitId() {
        // Empty string when unset, so HawkAdIdBean.append files such a bean under the key ""
        // rather than null.
        return unitId == null ? "" : unitId;
    }

    public long getValidTimeMillis() {
        return validTime;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    public void setTimeOutMillis(long timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setValidTime(long validTime) {
        // Seconds to milliseconds: 30 becomes 30000.
        this.validTime = validTime * 1000L;
    }

    public void setValidTimeMillis(long validTime) {
        this.validTime = validTime;
    }

    @Override
    public String toString() {
        return "第三方广告位{" +
                "unitId='" + unitId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", priority=" + priority +
                ", portType=" + portType +
                ", platformType=" + platformType +
                ", validTime=" + validTime +
                ", reTryCount=" + reTryCount +
                ", timeOut=" + timeOutMillis +
                ", mName='" + mName + '\'' +
                '}';
    }

    @Override
    public int compareTo(OtherAdIdBean otherAdIdBean) {

        if (this == otherAdIdBean) return 0;
        if (otherAdIdBean == null) return 1;

        // Ascending by priority: 1 against 4 gives -1. Equal priorities give 1, and a null
        // argument sorts before this bean.
        return this.priority < otherAdIdBean.priority ? -1 : 1;
    }

}
