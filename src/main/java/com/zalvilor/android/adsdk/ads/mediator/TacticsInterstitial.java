/*
 * Runs a waterfall of interstitial ad platforms for one ad unit. excute records the context, unit
 * id and a platform id to skip, then getPlatform parses the unit's configuration once, copies the
 * priority-sorted platform list into a working list and hands the chosen platform to the
 * subclass's load. Each request arms a single timeout message on mHandler. A timeout, or an
 * onLoadFail for the current platform, removes that platform from the working list and requests
 * the next one. onAdLoaded and onDestory cancel the pending timeout, and once the working list is
 * empty the next getPlatform refills it from the original list.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.AlgUtil;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class TacticsInterstitial {

    private final static int SWITCH_PLATFORM = 1;
    private final static int PROLAOD = 2;
    private final static int WAITTIME = 4;
    private boolean isReport = false;
    private List<PlatFormAlgEntity> mPlatForms;//原始广告平台数据
    private List<PlatFormAlgEntity> mSwitchPlatForms;//可选择的广告平台数据
    /**
     * Platform most recently selected; the timeout handler fails this one and onLoadFail ignores
     * failures from any other id.
     */
    private PlatFormAlgEntity lastPlatform;
    private String json;
    private String mAdUnid;
    /**
     * Set only when initData succeeds, so a missing config or ad unit makes the next getPlatform
     * try parsing again.
     */
    private boolean inited;
    private boolean isJoinNextRandomFailed;
    private int mWaitTime;
    private Context mContext;
    private Integer mPlatformIdShouldIgnored = null;

    /**
     * Built with the no-argument Handler constructor, so the timeout is delivered on the Looper of
     * the thread that constructs this object.
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAITTIME:
                    AdLog.error("插屏广告请求超时,请检查网络" + lastPlatform.getName());
                    timeOutFail(lastPlatform);
                    break;

                default:
                    break;
            }
        }
    };

    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> platforms) {
        List<PlatFormAlgEntity> cloneList = new ArrayList<>();
        cloneList.addAll(platforms);
        return cloneList;
    }

    private boolean excuteLoad(PlatFormAlgEntity platform) {
        if (platform == null) {
            // A null platform means nothing is left to try; onLoadFail turns this false into its
            // all-failed result.
            return false;
        }
        load(platform);
        AdLog.info("已发起广告请求");
        // Clearing first keeps at most one timeout pending, so an earlier platform's timer cannot
        // fire against the new request.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(WAITTIME, mWaitTime);
        return true;
    }

    private PlatFormAlgEntity getPlatFormClazz() {
        PlatFormAlgEntity platform;
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            AdLog.info("没有找到注册的广告平台");
            return null;
        }
        platform = AlgUtil.priority(mSwitchPlatForms, mPlatformIdShouldIgnored);
        if (platform == null) {
            AdLog.info("没有可用的广告平台，忽略平台:\t" + mPlatformIdShouldIgnored);
            return null;
        } else {
            if (platform != null && platform.getPortType() != 2) {
                Class<?> adapterClass = HawkAdPlatform.getAdapterClass(platform.getId());
                platform.setPlatformClazz(adapterClass);
                // With no adapter class the platform is dropped from both the working list and the
                // original list, so a later refill cannot bring it back, and selection runs again
                // on what remains.
                if (adapterClass == null) {
                    removePlatForm(mSwitchPlatForms, platform.getId());
                    removePlatForm(mPlatForms, platform.getId());
                    return getPlatFormClazz();
                }
            }

        }
        // The config's report flag is copied onto each chosen platform, and lastPlatform becomes
        // the one that timeouts and onLoadFail compare against.
        platform.setReport(isReport);
        lastPlatform = platform;
        AdLog.info("选择了平台: " + platform.getName());
        return platform;
    }

    /**
     * 初始化广告数据解析
     *
     * @param platformIds 平台id
     * @return 是否可以继续。false代表本次广告获取失败，没有必要在继续执行。
     */
    private boolean initData(int[] platformIds) {
        //原始广告平台数据
        json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        // On a missing config or unknown unit the subclass gets onError and false is returned,
        // leaving inited false.
        if (TextUtils.isEmpty(json)) {
            AdLog.error("未找到此应用的数据配置");
            onError(ErrorCode.INIT_CONFIG_ERROR);
            return false;
        }
        //获取单个广告平台数据信息
        String space = JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(json), mAdUnid);
        if (TextUtils.isEmpty(space)) {
            AdLog.info("广告位ID: " + mAdUnid + " 不存在");
            onError(ErrorCode.ERROR_CODE_PLACEMENTID_ERROR);
            return false;
        }
        //单个广告位的配置数据
        JSONObject jsonConfig = JsonPraseUtil.praseJsonStr(space);
        //广告请求等待时间，超出这时间默认请求网络失败
        if (mWaitTime == 0) {
            mWaitTime = JsonPraseUtil.getInt4JsonObj(jsonConfig, "waitTime");
        }
        // Example: waitTime 5 in the config gives 5000 ms; a negative value is clamped to 0 before
        // scaling, giving a zero delay.
        if (mWaitTime < 0) {
            mWaitTime = 0;
        }
        mWaitTime = mWaitTime * 1000;//秒转毫秒
        //是否上报数据
        isReport = JsonPraseUtil.getInt4JsonObj(jsonConfig, "isReport") != 0;

        String levSdk = JsonPraseUtil.getStr4JsonObj(jsonConfig, "levSdk");
        // The original list is built and sorted by PlatFormAlgEntity's natural ordering once per
        // instance; a non-null id array selects the DataResolver overload that takes it.
        if (mPlatForms == null) {
            if (platformIds != null) {
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdk, mAdUnid, platformIds);
            } else {
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdk, mAdUnid);
            }
            Collections.sort(mPlatForms);
        }
        return true;
    }

    private void loadFail(PlatFormAlgEntity platform) {
        onLoadFail(platform);
    }

    private synchronized void removePlatForm(List<PlatFormAlgEntity> PlatForms, int platId) {
        if (PlatForms == null || PlatForms.size() <= 0) {
            return;
        }
        Iterator<PlatFormAlgEntity> iterator = PlatForms.iterator();
        while (iterator.hasNext()) {
            PlatFormAlgEntity next = iterator.next();
            if (next.getId() == platId) {
                iterator.remove();
                break;
            }
        }
        AdLog.info("已移除失败平台,当前供选择平台剩余 " + PlatForms.size() + " 个");
    }

    /**
     * Timeout path: cancel timers, drop the slow platform from the working list, tell the
     * subclass, then request the next platform; if none is left nothing is loaded and no further
     * callback follows.
     */
    private void timeOutFail(PlatFormAlgEntity platform) {
        if (platform == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, platform.getId());
        onTimeout(platform);
        excuteLoad(getPlatFormClazz());
    }

    /**
     * 获取广告平台实例
     *
     * @param mContext
     * @param mAdUnid
     */
    public void excute(Context mContext, String mAdUnid, Integer platformIdShouldIgnored) {
        excute(mContext, mAdUnid, platformIdShouldIgnored, null);
    }

    /**
     * 获取广告平台实例
     *
     * @param mContext
     * @param mAdUnid
     */
    public void excute(Context mContext, String mAdUnid, Integer platformIdShouldIgnored, int[] platformIds) {
        this.mContext = mContext;
        this.mAdUnid = mAdUnid;
        this.mPlatformIdShouldIgnored = platformIdShouldIgnored;
        getPlatform(platformIds);
    }

    /**
     * 获取广告平台实例
     *
     * @param platformIds
     */
    public void getPlatform(int[] platformIds) {
        //数据初始化，按平台优先级排序
        if (!inited)
            inited = initData(platformIds);
        //拷贝原始平台到可选择的平台数据集合
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            // Refill only when the working list is empty, so a call after every platform failed
            // starts over from the original list; if initData never succeeded mPlatForms is null
            // and selection finds nothing.
            if (mPlatForms != null) {
                mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
            }
        }
        //获取广告平台，并发出请求
        excuteLoad(getPlatFormClazz());
    }

    public boolean isAllFail() {
        return mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0;
    }

    public abstract void onError(@ErrorCode int errorCode);

    public abstract void load(PlatFormAlgEntity platform);

    public void onAdLoaded() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract void onTimeout(PlatFormAlgEntity platform);

    public boolean onLoadFail(PlatFormAlgEntity platform) {
        AdLog.debug(" onloadfail 加载失败：" + platform);
        if (lastPlatform == null) {
            return true;
        }
        // A failure from a platform other than the one currently loading is stale; the current
        // request keeps its own timeout.
        if (platform.getId() != lastPlatform.getId()) {
            return false;
        }
        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, platform.getId());
        // Returns true when nothing was loading or no further platform could be requested, false
        // when a next request was started.
        return !excuteLoad(getPlatFormClazz());
    }
}
