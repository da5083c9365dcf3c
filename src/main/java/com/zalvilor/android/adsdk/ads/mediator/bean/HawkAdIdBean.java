/*
 * Groups the per-platform positions of one ad slot together with slot-wide settings: a cache
 * count, a timeout kept in milliseconds and a slot type. Positions are added through append and
 * looked up by unit id in the map that getOtherAdIdBeens exposes directly.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * HawkSDK组装数据
 */

public class HawkAdIdBean<T extends AdPositionBean> extends AdPositionBean{
    //缓存数量
    private int adCount;
    //超时时间毫秒
    private long tiemOut;
    //广告位类型
    private int type;

    private Map<String, T> mOtherAdIdBeens;

    public HawkAdIdBean() {
        this.mOtherAdIdBeens =  new HashMap<>();
    }

    /**
     * Keys by unit id, so a second bean with the same id replaces the first; a null bean is
     * ignored.
     */
    public void append(T adIdBean){
        if(mOtherAdIdBeens != null && adIdBean != null){
            mOtherAdIdBeens.put(adIdBean.getUnitId(),adIdBean);
        }
    }

    public int getAdCount() {
        return adCount;
    }

    public Map<String, T> getOtherAdIdBeens() {
        return mOtherAdIdBeens;
    }

    public long getTiemOutMillis() {
        return tiemOut;
    }

    public int getType() {
        return type;
    }

    public boolean isEmpty(){
        return mOtherAdIdBeens.isEmpty();
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setTiemOutMillis(long tiemOut) {
        this.tiemOut = tiemOut;
    }

    /**
     * Takes seconds and stores milliseconds, so 5 becomes 5000; setTiemOutMillis stores its value
     * unchanged.
     */
    public void setTimeOut(long timeOut) {
        this.tiemOut = timeOut * 1000L;
    }


    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "HawkAdIdBean{" +
                "type=" + type +
                ", mOtherAdIdBeens=" + mOtherAdIdBeens.toString() +
                '}';
    }
}
