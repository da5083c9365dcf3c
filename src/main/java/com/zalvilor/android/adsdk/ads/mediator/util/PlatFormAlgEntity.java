/*
 * Holds one ad-platform entry: its id, name, keys, unit ids, weight and port type, plus the
 * reward-video adapter, native adapter and native ad object attached to it at runtime and a flag
 * for whether it was reported. The nested Build fills a single instance through the public setters
 * and hands that same instance back from build(). It extends AlgUtil.AlgEntity by overriding
 * getWeight, and its natural order puts higher weights first.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

public class PlatFormAlgEntity extends AlgUtil.AlgEntity implements Comparable<PlatFormAlgEntity> {

    private int id;
    private String name;
    private String appKey;
    private String hawkUnid;
    private String unid;
    private int weight;
    private Class platformClazz;
    private int portType;

    private BaseRewardVedioAdapter mRewardVedioAdapter;
    private HawkNativeAdapter mHawkNativeAdapter;
    private Object hawkNativeAd;

    private boolean isReport; //表示是否已经上报

    /**
     * Every setter writes straight into the one instance made in the constructor, and build()
     * returns that instance, not a copy. Setters called after build() still change the returned
     * object, and two build() calls give the same object. The class, the adapters, the native ad
     * and the report flag cannot be set here; use the entity's own setters.
     */
    public static class Build {

        private PlatFormAlgEntity mPlatFormAlgEntity;

        public Build() {
            mPlatFormAlgEntity = new PlatFormAlgEntity();
        }

        public Build setId(int id) {
            mPlatFormAlgEntity.setId(id);
            return this;
        }

        public Build setName(String name) {
            mPlatFormAlgEntity.setName(name);
            return this;
        }

        public Build setAppKey(String appKey) {
            mPlatFormAlgEntity.setAppKey(appKey);
            return this;
        }

        public Build setHawkUnid(String hawkUnid) {
            mPlatFormAlgEntity.setHawkUnid(hawkUnid);
            return this;
        }

        public Build setUnid(String unid) {
            mPlatFormAlgEntity.setUnid(unid);
            return this;
        }

        public Build setWeight(int weight) {
            mPlatFormAlgEntity.setWeight(weight);
            return this;
        }

        public Build setPortType(int portType) {
            mPlatFormAlgEntity.setPortType(portType);
            return this;
        }

        public PlatFormAlgEntity build() {
            return mPlatFormAlgEntity;
        }

    }

    public String getAppKey() {
        return appKey;
    }

    public Object getHawkNativeAd() {
        return hawkNativeAd;
    }

    public HawkNativeAdapter getHawkNativeAdapter() {
        return mHawkNativeAdapter;
    }

    public String getHawkUnid() {
        return hawkUnid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Class getPlatformClazz() {
        return platformClazz;
    }

    public int getPortType() {
        return portType;
    }

    public BaseRewardVedioAdapter getRewardVedioAdapter() {
        return mRewardVedioAdapter;
    }

    public String getUnid() {
        return unid;
    }

    /**
     * Overrides the weight accessor from AlgUtil.AlgEntity with the value set through setWeight or
     * Build.setWeight; it is 0 if neither was called.
     */
    @Override
    public int getWeight() {
        return weight;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setHawkNativeAd(Object hawkNativeAd) {
        this.hawkNativeAd = hawkNativeAd;
    }

    public void setHawkNativeAdapter(HawkNativeAdapter hawkNativeAdapter) {
        this.mHawkNativeAdapter = hawkNativeAdapter;
    }

    public void setHawkUnid(String hawkUnid) {
        this.hawkUnid = hawkUnid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatformClazz(Class platformClazz) {
        this.platformClazz = platformClazz;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    public void setRewardVedioAdapter(BaseRewardVedioAdapter rewardVedioAdapter) {
        this.mRewardVedioAdapter = rewardVedioAdapter;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Lists only the configuration fields; the adapters, the native ad and the report flag are
        // left out.
        return "PlatFormAlgEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", appKey='" + appKey + '\'' +
                ", hawkUnid='" + hawkUnid + '\'' +
                ", unid='" + unid + '\'' +
                ", weight=" + weight +
                ", platformClazz=" + platformClazz +
                ", portType=" + portType +
                '}';
    }

    /**
     * Orders by weight descending. With weights 30 and 10, the 10-weight entry compared to the 30
     * gives 30 - 10 = 20 > 0, so a sort puts the 30 first. Equal weights compare as 0.
     */
    @Override
    public int compareTo(PlatFormAlgEntity o) {
        return o.getWeight() - this.getWeight();
    }
}
