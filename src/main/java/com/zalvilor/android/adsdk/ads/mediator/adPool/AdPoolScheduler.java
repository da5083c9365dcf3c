package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.adPool.repetad.RepeatCheck;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.HawkAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.Mail;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告池调度器：每个广告位一个供给池（AdProvidePool），按配置 space 组装，
 * 接收供给池与配置的信件，并由检测系统回收过期广告后补充。
 */
public class AdPoolScheduler {

    private static AdPoolScheduler sAdPoolScheduler;

    private final Context mContext;
    /** 广告位 id -> 供给池 */
    private final Map<String, AdProvidePool> mPools = new HashMap<>();

    public String appKey;
    public String cssnId;
    public String adApi;
    public HawkAdRequest adRequest = new HawkAdRequest();

    /** 供给池与配置的信件：6 无广告则补充，111111111 已填满则开启检测，1000 配置更新 */
    private final PostMan mPostMan = new PostMan() {
        @Override
        public void mailBox(Mail mail) {
            synchronized (AdPoolScheduler.this) {
                if (mail.getType() == Mail.Type.SPACE_UPDATE) {
                    updateSpace((String) mail.getCentent());
                    return;
                }
                HawkAdIdBean bean = (HawkAdIdBean) mail.getCentent();
                AdProvidePool pool = bean == null ? null : mPools.get(bean.getUnitId());
                if (mail.getType() == Mail.Type.NOT_AD && pool != null) {
                    pool.reFillAd();
                } else if (mail.getType() == Mail.Type.SUCESSED) {
                    mInspector.openCheck();
                }
            }
        }
    };

    /** 检测系统：移除过期广告，结束后补充各供给池 */
    private final Inspector mInspector = new Inspector() {
        @Override
        public long check() {
            synchronized (AdPoolScheduler.this) {
                long nextTime = AdRepetiPool.getSingleInstance().check();
                for (AdProvidePool pool : mPools.values()) {
                    long poolTime = pool.check();
                    if (poolTime > 0 && (nextTime <= 0 || poolTime < nextTime)) {
                        nextTime = poolTime;
                    }
                }
                return nextTime;
            }
        }

        @Override
        public void checkFinished() {
            synchronized (AdPoolScheduler.this) {
                for (AdProvidePool pool : mPools.values()) {
                    pool.reFillAd();
                }
            }
        }
    };

    private AdPoolScheduler(Context context) {
        mContext = context;
        readConfig();
    }

    /**
     * The first non-null context creates the scheduler; null returns the existing one (or null).
     */
    public static synchronized AdPoolScheduler getSingleInstance(Context context) {
        if (sAdPoolScheduler == null && context != null) {
            sAdPoolScheduler = new AdPoolScheduler(context.getApplicationContext());
        }
        return sAdPoolScheduler;
    }

    public Context getContext() {
        return mContext;
    }

    public HawkAdRequest getAdRequest() {
        return adRequest;
    }

    public synchronized void append(String... hawkUnitIds) {
        power(null, null, hawkUnitIds);
    }

    public synchronized void power(HawkAdRequest request, String... hawkUnitIds) {
        power(request, null, hawkUnitIds);
    }

    /**
     * Creates the pools that are missing (each fills at once) and sets the wanted ad counts; a
     * request given here sets the pool's de-duplication rule.
     */
    public synchronized void power(HawkAdRequest request, int[] counts, String... hawkUnitIds) {
        if (request != null) {
            adRequest = request;
            RepeatCheck.init(mPools, adRequest.getWipeRepeatTactices());
        }
        String space = InitConfigManager.getInstance(mContext).getSpace(mPostMan);
        for (int i = 0; i < hawkUnitIds.length; i++) {
            int count = counts == null || i >= counts.length ? 1 : counts[i];
            AdProvidePool pool = mPools.get(hawkUnitIds[i]);
            if (pool == null) {
                HawkAdIdBean bean = createBean(space, hawkUnitIds[i]);
                bean.setAdCount(count);
                mPools.put(hawkUnitIds[i], new AdProvidePool(bean, mPostMan));
            } else {
                ((HawkAdIdBean) pool.getAdPositionBean()).setAdCount(count);
                pool.start(pool.getModel());
            }
        }
    }

    public synchronized void pause(String... hawkUnitIds) {
        for (AdProvidePool pool : select(hawkUnitIds)) {
            pool.pause();
        }
    }

    public synchronized void pauseAll() {
        pause();
    }

    public synchronized void recover(String... hawkUnitIds) {
        for (AdProvidePool pool : select(hawkUnitIds)) {
            pool.reconver();
            pool.reFillAd();
        }
    }

    public synchronized void recoverAll() {
        recover();
    }

    @SuppressWarnings("unchecked")
    public synchronized AdObj<INativeAdloader> getAd(String hawkUnitId) {
        AdProvidePool pool = mPools.get(hawkUnitId);
        return pool == null ? null : pool.getAd();
    }

    /** 指定的广告位，为空时为全部 */
    private Collection<AdProvidePool> select(String... hawkUnitIds) {
        if (hawkUnitIds == null || hawkUnitIds.length == 0) {
            return mPools.values();
        }
        Map<String, AdProvidePool> pools = new HashMap<>(mPools);
        pools.keySet().retainAll(Arrays.asList(hawkUnitIds));
        return pools.values();
    }

    private void readConfig() {
        appKey = InitConfigManager.getInstance(mContext).getAppId();
        cssnId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "cssnId", "");
        adApi = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adApi", "");
    }

    /** 新配置：各供给池按新的第三方广告位更新（数量不变） */
    private void updateSpace(String space) {
        readConfig();
        for (Map.Entry<String, AdProvidePool> entry : mPools.entrySet()) {
            entry.getValue().updataHawkAd(createBean(space, entry.getKey()));
        }
    }

    /**
     * One placement of the space config: its type, waitTime (s), validTime (s, 0 = never expires)
     * and a network per levSdk entry, the heavier first.
     */
    private HawkAdIdBean createBean(String space, String hawkUnitId) {
        JSONObject config = JsonPraseUtil.praseJsonStr(JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(space), hawkUnitId));
        HawkAdIdBean<OtherAdIdBean> bean = new HawkAdIdBean<>();
        bean.setUnitId(hawkUnitId);
        bean.setType(JsonPraseUtil.getInt4JsonObj(config, "type"));
        bean.setTimeOut(JsonPraseUtil.getInt4JsonObj(config, "waitTime"));
        for (PlatFormAlgEntity platForm : DataResolver.getOtherPlatFormConfs(JsonPraseUtil.getStr4JsonObj(config, "levSdk"), hawkUnitId)) {
            OtherAdIdBean other = new OtherAdIdBean();
            other.setPlatformType(platForm.getId());
            other.setName(platForm.getName());
            other.setUnitId(platForm.getUnid());
            other.setPlacementId(hawkUnitId);
            other.setAppKey(platForm.getAppKey());
            other.setPriority(platForm.getWeight());
            other.setPortType(platForm.getPortType());
            other.setValidTime(JsonPraseUtil.getInt4JsonObj(config, "validTime"));
            bean.append(other);
        }
        return bean;
    }
}
