/*
 * Drives a native-ad waterfall for one ad unit. excute reads the unit's configuration, builds a
 * priority-sorted platform list and hands the first eligible platform to the subclass through
 * load, while a Handler timer guards the request. A failure reported through onLoadFail, or a
 * timeout, removes that platform from a working copy of the list and loads the next one;
 * onAdLoaded cancels the timer. The subclass supplies load, onError and onTimeout and calls
 * onAdLoaded or onLoadFail as results arrive. Once the working copy is empty, the next excute
 * refills it from the full list.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.util.AlgUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 按优先级依次加载配置中的原生广告平台，
 * 某个平台失败或超时时移除该平台并加载下一个
 */
public abstract  class NativeAdTactics {

    private List<PlatFormAlgEntity> mPlatForms;                  //筛选后的广告平台列表
    /**
     * Entries leave this copy as platforms fail, while mPlatForms keeps every configured platform
     * except those found to have no adapter.
     */
    private List<PlatFormAlgEntity> mSwitchPlatForms;            //值为 mPlaform 的克隆
    private Context mContext;
    private static final int SWITCH_PLATFORM = 1;
    private String mAdUnid;
    private static final int PROLAOD = 2;
    private String json;                                //配置文件
    /**
     * Platform most recently handed to load; timeouts act on it, and onLoadFail ignores failures
     * from any other platform.
     */
    private PlatFormAlgEntity lastPlatform;
    private static final int WAITTIME = 4;
    private int mWaitTime;                             //请求超时时间（毫秒）
    /**
     * Becomes true only after initData succeeds, so a missing configuration is read again on the
     * next excute.
     */
    private boolean inited;
    private boolean isJoinNextRandomFailed;
    private boolean isReport = false;                  //是否上报

    /**
     * Platform id passed to AlgUtil.priority together with the working list; null when no id is
     * given.
     */
    private Integer mPlatformIdShouldIgnored=null;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
     * created on a thread that has one, and timeouts run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAITTIME) {
                AdLog.logWarn("原生广告请求超时,请检查网络");
                try {
                    timeOutFail(lastPlatform);
                } catch (Throwable e) {
                    AdLog.logThrowable(e);
                    // Any exception in the timeout path becomes error code 5 for the subclass.
                    onError(5);
                }
            }
        }
    };
    public abstract void onError(@ErrorCode int error);

    public abstract void onTimeout(PlatFormAlgEntity platform);
    /**
     * 加载指定的平台
     */
    public abstract void load(PlatFormAlgEntity mPlatFrom);


    public void excute(Context context, String adUnid,Integer ignoredPlatformId) {
        excute( context,adUnid, ignoredPlatformId,null);
    }


    /**
     * With a null platformIdList, as from the three-argument overload, DataResolver is asked for
     * the unit's platforms without an id filter.
     */
    public void excute(Context context, String adUnid,Integer ignoredPlatformId,int[] platformIdList) {
        this.mContext = context;
        this.mAdUnid = adUnid;
        this.mPlatformIdShouldIgnored=ignoredPlatformId;
        getPlatform(platformIdList);
    }

    //获取平台列表并加载下一个平台
    public void getPlatform( int[] platformIdList) {
        // Config is parsed until it succeeds once; later calls reuse the sorted platform list.
        if (!inited) {
            inited = initData(platformIdList);
        }
        // The working copy is rebuilt only when empty, so a new excute resumes with whatever
        // platforms remain.
        if ((mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) && (mPlatForms != null)) {
            mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        }
        boolean excute = excuteLoad(getPlatFormClazz());
        // When configuration loading failed, the subclass receives the config error (10 or 11)
        // from initData and then code 20 here.
        if (!excute) {
            onError(20);
        }
    }

    /**
     * 用于判断是否拉取配置中的所有广告位都失败
     */
    public boolean  isAllFail() {
        // True when no platform remains to try in the current round, including before any list was
        // built.
        return mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0;
    }

    public void onAdLoaded() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a new list holding the same entity objects. Removals leave mPlatForms intact, but
     * setReport and setPlatformClazz changes show in both lists.
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> platForms) {
        List<PlatFormAlgEntity> clonePlatForms = new ArrayList<>();
        clonePlatForms.addAll(platForms);
        return clonePlatForms;
    }

    private boolean excuteLoad(PlatFormAlgEntity platFormClazz) {
        if (platFormClazz == null) {
            return false;
        }
        //加载广告
        load(platFormClazz);
        AdLog.logInfo("已发起广告请求");
        // Any earlier timer is cancelled before a new one is posted, so only one timeout is
        // pending; with a wait time of 0 the timeout message is due at once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(WAITTIME, mWaitTime);
        return true;
    }


    /**
     * Removing the pending message stops a late timeout from switching platforms after teardown.
     */
    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 广告初始化失败,超时初始化失败，加载失败
     *
     * @param platForm 加载失败的平台
     * @return false 继续请求，true 给用户返回 失败
     */
    public boolean onLoadFail(PlatFormAlgEntity platForm) {
        AdLog.logError(" onloadfail 加载失败：" + platForm);
        // No platform was ever handed out, so the caller is told to report failure.
        if (lastPlatform == null) {
            return true;
        }
        // A failure from a platform other than the one currently loading is stale; the current
        // request keeps its own timeout.
        if (platForm.getId() != lastPlatform.getId()) {
            return false;
        }
        mHandler.removeCallbacksAndMessages(null);
        // Example: with working list [A, B] and A failing, A is removed and B is loaded. A later
        // failure of B empties the list, excuteLoad gets null, and this returns true.
        removePlatForm(mSwitchPlatForms, platForm.getId());
        boolean excuteLoad = excuteLoad(getPlatFormClazz());
        return !excuteLoad;
    }


    /**
     * @return 返回下一个 可用的平台，优先级高的排在前面。
     * 当返回为null，将不再继续执行，直接给用户返回报错
     */
    private PlatFormAlgEntity getPlatFormClazz() {
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
            AdLog.logInfo("没有找到注册的广告平台");
            return null;
        }
        // AlgUtil.priority picks from the working list given mPlatformIdShouldIgnored; a null
        // result means nothing is eligible.
        PlatFormAlgEntity platForm= AlgUtil.priority(mSwitchPlatForms,mPlatformIdShouldIgnored);

        if (platForm==null){
            AdLog.logInfo("没有可用的广告平台，忽略平台:\t"+mPlatformIdShouldIgnored);
            return null;
        }

        //directId 为 2 的平台不需要提前验证 adapter
        if (platForm != null && platForm.getPortType() != 2) {
            Class nativeAdapter = HawkAdPlatform.getNativeAdapter(platForm.getId());
            platForm.setPlatformClazz(nativeAdapter);
            if (nativeAdapter == null) {//没有 adapter 直接移除掉
                removePlatForm(mSwitchPlatForms, platForm.getId());
                // Removing it from mPlatForms too keeps it out of later rounds. The recursion then
                // tries the next candidate until one has an adapter or the list is empty.
                removePlatForm(mPlatForms, platForm.getId());
                return getPlatFormClazz();
            }
        }
        platForm.setReport(isReport);
        lastPlatform = platForm;
        return platForm;
    }

    /**
     * 初始化数据
     */
    private boolean initData(int[] platformIdList) {
        // Configuration is a JSON string read through SharedPreferenceUtils with "space" and an
        // empty default; an empty result reports error 10.
        json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        if (TextUtils.isEmpty(json)) {
            AdLog.logWarn("未找到此应用的数据配置");
            onError(10);
            return false;
        }
        JSONObject root = JsonPraseUtil.praseJsonStr(json);
        // The unit's entry is itself a JSON string keyed by the ad unit id; a missing entry
        // reports error 11.
        String position = JsonPraseUtil.getStr4JsonObj(root, mAdUnid);
        if (TextUtils.isEmpty(position)) {
            AdLog.logInfo("广告位ID: " + mAdUnid + " 不存在");
            onError(11);
            return false;
        }
        JSONObject posJSON = JsonPraseUtil.praseJsonStr(position);
        if (mWaitTime == 0) {
            mWaitTime = JsonPraseUtil.getInt4JsonObj(posJSON, "waitTime");
        }
        // waitTime is configured in seconds: 5 becomes 5000 ms, and a negative value becomes 0.
        mWaitTime =(mWaitTime < 0?0:mWaitTime)*1000;
        // Any non-zero isReport value turns reporting on for every platform handed out.
        int report = JsonPraseUtil.getInt4JsonObj(posJSON, "isReport");
        isReport = report != 0;
        String levSdkNative = JsonPraseUtil.getStr4JsonObj(posJSON, "levSdk");
        // levSdk is turned into platform entities by DataResolver, filtered by platformIdList when
        // one is given, and the list is built only once per instance.
        if (mPlatForms == null) {
            if(platformIdList!=null){
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdkNative, mAdUnid,platformIdList);
            }else {
                mPlatForms = DataResolver.getOtherPlatFormConfs(levSdkNative, mAdUnid);
            }
            // Sorting uses PlatFormAlgEntity's natural order, which places higher priority first.
            Collections.sort(mPlatForms);
        }
        return true;
    }

    /**
     * Removes only the first entity with the id and logs the remaining count; null or empty lists
     * are left alone.
     */
    private synchronized void removePlatForm(List<PlatFormAlgEntity> platForms, int platFormId) {
        if (platForms != null && platForms.size() > 0) {
            for (Iterator<PlatFormAlgEntity> iterator = platForms.iterator(); iterator.hasNext(); ) {
                PlatFormAlgEntity next = iterator.next();
                if (next.getId() == platFormId) {
                    iterator.remove();
                    break;
                }
            }
            AdLog.logInfo("已移除失败平台,当前供选择平台剩余 " + platForms.size() + " 个");
        }
    }

    //广告超时
    private void timeOutFail(PlatFormAlgEntity platform) {
        // Unlike onLoadFail, a timeout also notifies the subclass through onTimeout before the
        // next platform is loaded.
        if (platform == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        removePlatForm(mSwitchPlatForms, platform.getId());
        onTimeout(platform);
        boolean excuteLoad = excuteLoad(getPlatFormClazz());
    }


    void ceshi(){}


}
