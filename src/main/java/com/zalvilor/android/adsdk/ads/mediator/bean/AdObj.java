package com.zalvilor.android.adsdk.ads.mediator.bean;

import android.text.TextUtils;

/**
 * 广告池中的一条广告：加载器及其文摘、加载时间、有效期和所属广告位。
 * Two entries are equal when they carry the same non-empty digest, so the repeat check and
 * list removal find the same ad loaded twice.
 */
public class AdObj<T> {
    private T nativeAdloader;
    private String degist;
    private long loadedTime;
    private long valiedTimeMillis;
    private String unid;
    private String hawkUnid;
    private String sessionId;
    private int platformType;
    private int typeCode;

    public T getNativeAdloader() {
        return nativeAdloader;
    }

    public String getDegist() {
        return degist;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public long getValiedTimeMillis() {
        return valiedTimeMillis;
    }

    public String getUnid() {
        return unid;
    }

    public String getHawkUnid() {
        return hawkUnid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public AdObj<T> setNativeAdloader(T nativeAdloader) {
        this.nativeAdloader = nativeAdloader;
        return this;
    }

    public AdObj<T> setDegist(String degist) {
        this.degist = degist;
        return this;
    }

    public AdObj<T> setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
        return this;
    }

    public AdObj<T> setValiedTimeMillis(long valiedTimeMillis) {
        this.valiedTimeMillis = valiedTimeMillis;
        return this;
    }

    public AdObj<T> setUnid(String unid) {
        this.unid = unid;
        return this;
    }

    public AdObj<T> setHawkUnid(String hawkUnid) {
        this.hawkUnid = hawkUnid;
        return this;
    }

    public AdObj<T> setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public AdObj<T> setPlatformType(int platformType) {
        this.platformType = platformType;
        return this;
    }

    public AdObj<T> setTypeCode(int typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdObj)) return false;
        String other = ((AdObj<?>) o).degist;
        return !TextUtils.isEmpty(degist) && degist.equals(other);
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(degist) ? System.identityHashCode(this) : degist.hashCode();
    }
}
