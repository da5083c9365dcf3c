/*
 * Serves third-party ads for one ad position, taken from several per-unit sub-pools in the
 * priority order held by an AdUnitIdOrderSheet. getAd walks the sheet from highest priority. It
 * takes the first ad any sub-pool yields, removes it from that sub-pool and calls start to refill.
 * If every unit comes up empty, it sends message 6 through the PostMan. start runs only when the
 * pool is not paused, not already starting and below its configured ad count; it then passes the
 * scheduler's context, this pool, the sheet and the PostMan to a new AdProvideTactices.
 * updataHawkAd swaps in a new configuration, rebuilds the sheet, drops sub-pools for units no
 * longer listed and restarts loading.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.adPool.tactices.AdProvideTactices;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 广告纯储池
 *
 */
public class AdProvidePool extends BaseAdPool<HawkAdIdBean> implements BaseAdPool.AdHolder<AdObj, String> {

    /**
     * 广告请求器容器
     */
    private Map<String, OtherUnitIdPool> adHolder = new HashMap<>();
    /**
     * 标记该广告池是否正在拉取广告
     */
    private boolean isStarting = false;
    /**
     * 该广告池是否处于暂停状态
     */
    private boolean isPause;
    /**
     * The PostMan given at construction; it carries the no-ad notice and is handed to
     * AdProvideTactices.
     */
    private PostMan mAdPoolMail;

    /**
     * adSource 优先级
     */
    private AdUnitIdOrderSheet mSheet = new AdUnitIdOrderSheet();


    /**
     * super stores the bean, then updataHawkAd stores it again, builds the sheet and starts
     * loading; a null or empty bean skips both steps.
     */
    public AdProvidePool(HawkAdIdBean hawkAdIdBean, PostMan netPostMan) {
        super(hawkAdIdBean);
        mAdPoolMail = netPostMan;
        updataHawkAd(hawkAdIdBean);
    }

    /**
     * Returns null when no sub-pool exists for the id; otherwise whatever the sub-pool gives,
     * which may also be null.
     */
    @Override
    public AdObj getAdFormHolder(String s) {
        if (!adHolder.containsKey(s)) {
            return null;
        }
        OtherUnitIdPool otherUnitIdPool = adHolder.get(s);
        return otherUnitIdPool.getAd();
    }
    /**
     * Takes the ad out of its unit's sub-pool, then calls start with the current model so the
     * freed slot is refilled, subject to start's guards.
     */
    private void remove(AdObj ad, OtherAdIdBean otherAdIdBean) {
        OtherUnitIdPool val = adHolder.get(otherAdIdBean.getUnitId());
        if (otherAdIdBean == null) {
            return;
        }
        val.remove(ad);
        L.e("移除了一条广告,并发起请求");
        this.start(this.getModel());
    }

    /**
     * 按优先级取出一条广告，取不到时发出无广告通知
     */
    public AdObj getAd() {
        // The queryer walks the sheet's current list in priority order, so the first unit that
        // yields an ad wins.
        AdUnitIdOrderSheet.SheetQueryer sheetQueryer = mSheet.sheetQueryer();
        while (sheetQueryer.hasNext()) {
            OtherAdIdBean otherAdIdBean = sheetQueryer.next();
            if (otherAdIdBean != null) {
                AdObj adObj = getAdFormHolder(otherAdIdBean.getUnitId());
                if (adObj != null) {
                    remove(adObj, otherAdIdBean);
                    return adObj;
                }
                L.i(true, "广告位" + otherAdIdBean.getUnitId() + "没有广告", new Object[0]);
            }
        }
        // Reached when the sheet is empty or no listed unit could supply an ad.
        mAdPoolMail.send(6, mAdPositionBean);
        return null;
    }

    /**
     * 请求失败时移除对应广告位及其容器
     */
    public void failedNotify(int i, Object o) {
        // Only these two codes drop the unit; any other code is ignored. For them, o must be the
        // OtherAdIdBean that failed.
        if (i == 111114 || i == 20) {
            OtherAdIdBean otherAdIdBean = (OtherAdIdBean) o;
            String unitId = otherAdIdBean.getUnitId();
            mSheet.remove(otherAdIdBean);
            adHolder.remove(unitId);
            // Clearing the flag lets the next start call run again.
            isStarting = false;
        }
    }

    /**
     * 开始向第三方拉取广告
     */
    public void start(Context context, OtherAdIdBean otherAdIdBean, PostMan netPostMan) {
        // Only model 0 (serial) loads anything here; for any other model the call does nothing.
        if (model == 0) {
            startBySerial(context, otherAdIdBean, netPostMan);
        }
    }

    /**
     * 线性拉取缺少的广告
     */
    private void startBySerial(Context context, OtherAdIdBean
            otherAdIdBean, PostMan mNetWorkPostMan) {
        L.e("供给池" + mAdPositionBean.getUnitId() + "  startBySerial ");
        OtherUnitIdPool otherUnitIdPool;
        String unitId = otherAdIdBean.getUnitId();
        // Reuses the unit's sub-pool if one exists; otherwise creates FaceBookPool, MouPubUnidPool
        // or a plain OtherUnitIdPool according to the platform type and stores it before loading.
        if (adHolder.containsKey(unitId)) {
            otherUnitIdPool = adHolder.get(unitId);
        } else {
            if (otherAdIdBean.getPlatformType() == HawkAdPlatform.PlatForms.FACEBOOK.id) {
                otherUnitIdPool = new FaceBookPool(otherAdIdBean);
            } else if (otherAdIdBean.getPlatformType() == HawkAdPlatform.PlatForms.MOPUB.id) {
                otherUnitIdPool = new MouPubUnidPool(otherAdIdBean);
            } else {
                otherUnitIdPool = new OtherUnitIdPool(otherAdIdBean);
            }
            adHolder.put(unitId,otherUnitIdPool);
        }
        otherUnitIdPool.startLoad(context,otherAdIdBean,mNetWorkPostMan);
    }

    /**
     * 查询该广告池还有多久到期
     */
    @Override
    public long check() {
        // Returns the smaller of the earliest sub-pool check result and the shortest non-zero
        // valid time. Example: valid times 60000 and 30000 with checks 20000 and 5000 give
        // nextTime 5000 and maxTime 30000, so 5000 is returned. With no timed sub-pools both
        // values stay -1 and -1 is returned.
        long nextTime = -1; // 距离最短到期时间

        long maxTime=-1;

        // 循环检测广告池，查看广告池中哪条广告最早到期
        for (OtherUnitIdPool pool : adHolder.values()) {
            long poolValidTime = pool.mAdPositionBean.getValidTimeMillis();
            // A valid time of 0 makes the sub-pool count for neither maxTime nor nextTime.
            if (poolValidTime == 0) {
                continue;
            }
            // Keeps maxTime at the smallest positive valid time seen.
            if (maxTime <= 0 || maxTime >= poolValidTime) {
                maxTime = poolValidTime;
            }
            long checkedNextTime = pool.check();
            if (nextTime < 0) {
                nextTime = checkedNextTime;
            } else {
                if (checkedNextTime > 0 && nextTime >= checkedNextTime) {
                    nextTime = checkedNextTime;
                }
            }
            L.e("检测系统：检测到" + pool.mAdPositionBean.getPlacementId() +
                    " -->" + pool.mAdPositionBean.getName() + "有效时间还剩" + nextTime);
        }
        nextTime = Math.min(nextTime, maxTime);
        L.e("检测系统： 检测到 " +
                "供给池：" + mAdPositionBean.getUnitId() + "最短需要时间" + nextTime
                        + "最大允许时间" + maxTime);
        return nextTime;
    }

    /**
     * 该广告池是否拉取过满
     */
    public boolean isFillAll() {
        L.i("isFillAll方法： " + "当前供给池" + mAdPositionBean.getUnitId()
                + "的总量=" + surplus() + " " + "广告池容量=" + mAdPositionBean.getAdCount());
        // Full means the sum of all sub-pool counts is at or above the configured ad count.
        return surplus() >= mAdPositionBean.getAdCount();
    }

    @Override
    public boolean isHasRepeat(AdObj adObj) {
        // Reports a repeat as soon as any sub-pool does.
        for (OtherUnitIdPool otherUnitIdPool : adHolder.values()) {
            if (otherUnitIdPool.isHasRepeat(adObj)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPause() {
        return isPause;
    }

    public void logE(HawkAdIdBean hawkAdIdBean, String msg) {
        L.e(hawkAdIdBean.getUnitId() + "--" + msg);
    }

    public void logi(HawkAdIdBean hawkAdIdBean, String msg) {
        L.i(hawkAdIdBean.getUnitId() + "--" + msg);
    }

    /**
     * 标记该广告池请求结束
     */
    public void markEnd() {
        isStarting = false;
    }

    /**
     * 将该广告池暂停运行,不再请求新的广告
     */
    public void pause() {
        // Also clears isStarting, so a later start after reconver is not blocked.
        isPause = true;
        markEnd();
    }

    /**
     * Goes through the same guards as any other start.
     */
    public void reFillAd() {
        start(getModel());
    }

    /**
     * 恢复广告位
     */
    public void reconver() {
        // Only clears the pause flag; loading resumes on the next start or reFillAd call.
        isPause = false;
    }

    /**
     * 开始拉取广告
     */
    public void start(@AdPoolModle int currentModel) {

        boolean filledAll = isFillAll();
        L.i("供给池 " + mAdPositionBean.getUnitId() + " start 方法  是否正在拉取" + isStarting +
                " 广告池储量状态" + filledAll + " 供给池暂停状态" + isPause);
        if (!isPause && !isStarting && !filledAll) {
            isStarting = true;
            L.e("供给池" + mAdPositionBean.getUnitId() + " start方法执行");
            // The model is stored before the tactics run, because start(Context, OtherAdIdBean,
            // PostMan) loads only when it is 0.
            setModel(currentModel);
            try {
                // Needs the scheduler singleton to hold a context already; any exception here is
                // logged and isStarting is cleared so a later start() can retry.
                Context context = AdPoolScheduler.getSingleInstance(null).getContext();
                // An empty sheet aborts the fill and clears the flag, so a start after
                // updataHawkAd can try again.
                if (mSheet != null && !mSheet.isEmpty()) {
                    new AdProvideTactices(context, this, mSheet, mAdPoolMail);
                } else {
                    L.e_r("Sheet 优先级表为空 已中止" + mAdPositionBean.getUnitId() + "的广告请求");
                    isStarting = false;
                }
            } catch (Exception e) {
                isStarting = false;
                L.e(e);
            }
        }
    }

    /**
     * 获取当前广告池还有多少广告
     */
    @Override
    public int surplus() {
        // Sums the counts of all sub-pools; an empty map gives 0.
        int max = 0;
        Set<String> keys = adHolder.keySet();
        for (String key : keys) {
            OtherUnitIdPool otherUnitIdPool = adHolder.get(key);
            int surplus = otherUnitIdPool.surplus();
            max += surplus;
        }
        return max;
    }

    public boolean updataHawkAd(HawkAdIdBean hawkAdIdBean) {
        // A null or empty bean leaves all state unchanged and returns false.
        if (hawkAdIdBean == null || hawkAdIdBean.isEmpty()) {
            L.e_r("没有第三方数据 ——> " + hawkAdIdBean);
            return false;
        }
        HawkAdIdBean hawkAdIdBean1 = (HawkAdIdBean) this.mAdPositionBean;
        // Copies the previous bean's ad count onto the new bean, so capacity survives
        // configuration updates.
        if (hawkAdIdBean1 != null) {
            hawkAdIdBean.setAdCount(hawkAdIdBean1.getAdCount());
        }
        setAdPositionBean(hawkAdIdBean);
        mSheet.update(hawkAdIdBean);
        //更新所有的广告器
        Map<String, OtherAdIdBean> otherAdIdBeens = hawkAdIdBean.getOtherAdIdBeens();
        Set<String> keys = adHolder.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Removing through the iterator avoids a ConcurrentModificationException. Sub-pools
            // for newly added units are created later, on their first load.
            if (!otherAdIdBeens.containsKey(next)) {
                L.i(true, "更新配置  ——————>  移除了广告位：" + next + "所对应的容器", new Object[0]);
                iterator.remove();
            }
        }
        // Refills under the new configuration with the current model.
        start(getModel());
        return true;
    }
}
