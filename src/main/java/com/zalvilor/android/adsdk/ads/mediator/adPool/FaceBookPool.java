/*
 * Sub-pool that tracks whether a load is in flight and when the last 1001 or 1002 notice arrived.
 * It skips startLoad only when a load is in flight and fewer than 30 ms have passed since that
 * time.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.util.L;

public class FaceBookPool extends OtherUnitIdPool{

    /**
     * Starts at 0, so the elapsed time on the first call is large and the load proceeds.
     */
    private long lastTime  ;
    private boolean isLoading;

    public FaceBookPool(OtherAdIdBean otherAdIdBean) {
        super(otherAdIdBean);
    }

    @Override
    public void notifyAdProvidePool(int i, Object o) {
        L.i("facebook 广告池 通知" + i + " lastTime：" +
                lastTime+" end= "+(System.currentTimeMillis()-lastTime)+mAdPositionBean.getUnitId()+"  "+this);
        // Any notice ends the in-flight state, but only codes 1001 and 1002 reset lastTime, before
        // the parent handles the notice.
        isLoading = false;
        if(i == 1001|| i == 1002){
            L.i("facebook 广告池 通知 时间戳赋值"+"gfadghaharehawerhq");
            lastTime = System.currentTimeMillis();
        }

        super.notifyAdProvidePool(i, o);
    }

    @Override
    public void startLoad(Context context, OtherAdIdBean otherAdIdBean, PostMan netPostMan) {
        // Both conditions must hold to skip; once 30 ms have passed, a load proceeds even while
        // isLoading is true.
        if (isLoading && System.currentTimeMillis() - lastTime < 30) {
            log(mAdPositionBean, "facebook 不能频繁请求,直接进入下一优先级");
            return;
        }
        isLoading = true;

        super.startLoad(context, otherAdIdBean, netPostMan);
    }
}
