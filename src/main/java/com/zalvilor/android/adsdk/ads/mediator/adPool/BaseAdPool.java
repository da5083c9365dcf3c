/*
 * Base for ad pools. It holds a position bean of type T and an int load model, 0 by default, and
 * declares abstract check and repeat lookup. AdHolder is the contract for containers that hand out
 * an ad by key and report how many they hold.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;

public abstract class BaseAdPool<T> {

    public final static int NOT_AD = 3;
    public final static int ADPOOL_STARTING = 5;

    /**
     * 0 is the only value for which AdProvidePool.start(Context, OtherAdIdBean, PostMan) loads.
     */
    protected int model = 0;
    protected T mAdPositionBean;




    public BaseAdPool(T mAdPositionBean) {
        this.mAdPositionBean = mAdPositionBean;
    }

    /**
     * 查询该广告池还有多久到期
     */
    public abstract long check();

    public T getAdPositionBean() {
        return mAdPositionBean;
    }

    public int getModel() {
        return model;
    }

    public void setAdPositionBean(T mAdPositionBean) {
        this.mAdPositionBean = mAdPositionBean;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public abstract boolean isHasRepeat(AdObj nativeAdLoader);

    public interface AdHolder<T, K> {
        T getAdFormHolder(K k);

        int surplus();

    }
}
