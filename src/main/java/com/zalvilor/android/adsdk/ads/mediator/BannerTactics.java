/*
 * Drives banner loading across several ad platforms. It reads this unit's config from the "space"
 * preference, keeps a sorted platform list, and on each request lets AlgUtil.priority pick one
 * from a working copy. The pick goes to the subclass through fetcherADFromPlatForm, which must
 * answer with loadAdSuccess or loadFail. A failure removes that platform's id from the copy and
 * tries the next. After a success, or once the copy is empty, a SWITCH_PLATFORM message reloads
 * from a fresh copy adFreqTime seconds later, while a TIMEOUT_TIME message armed for waitTime
 * seconds turns a slow adapter load into a failure.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.NetWorkUtil;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.mediator.util.AlgUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class BannerTactics {

    /**
     * These are the what values of mHandler's messages: SWITCH_PLATFORM runs loadAd, and
     * TIMEOUT_TIME fails the current platform.
     */
    private static final  int SWITCH_PLATFORM = 1;
    private static final  int TIMEOUT_TIME = 2;
    private Context mContext;
    /**
     * Both are in seconds and are multiplied by 1000 for the Handler delays, so a value of 0 makes
     * those messages fire with no delay.
     */
    private int mAdFreqTime,mWaitTime;
    private boolean isReport;
    private String mAdUnid;
    /**
     * The full sorted list, kept for the object's lifetime; mSwitchPlatForms is the working copy
     * that failures shrink and loadAd refills.
     */
    private List<PlatFormAlgEntity> mPlatForms;
    private PlatFormAlgEntity mCurrentPlatForm;
    private List<PlatFormAlgEntity> mSwitchPlatForms;
    private String json;
    /**
     * Set once a fetch starts and cleared by loadAdSuccess or loadFail; while it is set,
     * excuteAdRequest only logs and returns.
     */
    private boolean isLoading = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so loadAd
     * and loadFail triggered here run on that thread; exceptions are logged rather than thrown out
     * of the looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SWITCH_PLATFORM:
                        loadAd();

                        break;

                    case TIMEOUT_TIME:
                        AdLog.error("切换平台的时间超时，进入失败流程");
                        loadFail();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AdLog.logException(e);
            }
        }

    };
    private boolean isPause = false;
    private boolean isDestroy = false;

    private void excuteAdRequest() {

        try {
            // This early return schedules no retry of its own.
            if (mSwitchPlatForms == null || mSwitchPlatForms.size() <= 0) {
                AdLog.info("没有找到您注册的任何广告平台");
                return;
            }

            if (NetWorkUtil.isNetworkAvailable(mContext) == false) {
                AdLog.info("网络不可用，请检查网络。。。");
                return;
            }

            if (true != isLoading) {
                // Clears any pending switch or timeout message before the next pick, so a stale
                // timeout cannot fail the new platform.
                mHandler.removeCallbacksAndMessages(null);
                // The pick stays in the working copy; only loadFail removes it.
                mCurrentPlatForm = AlgUtil.priority(mSwitchPlatForms, null);

                AdLog.debug("excuteMediatorRequest -->" + mCurrentPlatForm.toString());

                // Port type 2 platforms are fetched with no timeout armed, so nothing further
                // happens until the subclass calls loadAdSuccess or loadFail.
                if (mCurrentPlatForm != null && mCurrentPlatForm.getPortType() == 2) {
                    fetcherADFromPlatForm(mCurrentPlatForm);

                    //表示已经开始加载
                    isLoading = true;

                } else {
                    AdLog.debug("excuteMediatorRequest  adapterClazz --> " + mCurrentPlatForm.toString());

                    // Other platforms need an adapter class from HawkAdPlatform; when none is
                    // found the pick is failed at once, which removes it and moves on.
                    Class<?> adapterClazz = HawkAdPlatform.getAdapterClass(mCurrentPlatForm.getId());
                    mCurrentPlatForm.setPlatformClazz(adapterClazz);

                    if (adapterClazz == null) {
                        loadFail();
                        return;
                    } else {
                        // Example: a waitTime of 5 arms a TIMEOUT_TIME message 5000 ms out, and
                        // loadAdSuccess removes it.
                        mHandler.sendEmptyMessageDelayed(TIMEOUT_TIME, mWaitTime * 1000);
                        mCurrentPlatForm.setReport(isReport);
                        isLoading = true;
                        fetcherADFromPlatForm(mCurrentPlatForm);
                    }


                }


                AdLog.debug("当前供选择的平台有：" + mSwitchPlatForms.toString());
                AdLog.info("选择了平台: " + mCurrentPlatForm.getName());
            } else {
                AdLog.info("The banner ad is request now,please wait latter");
            }
        }catch (Exception e){
             Log.e("adsdk---","测试 try catch 的作用范围 "+e.toString());
        }
    }


    /**
     * Runs from the constructor, so onError can reach a subclass before that subclass's own
     * constructor body has run; onError(10) is raised for an empty stored config and onError(11)
     * when the config has no entry for this unit.
     */
    private void initData() {
        json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        AdLog.debug("数据 ==" + json);

        if (TextUtils.isEmpty(json)) {
            AdLog.debug("未请求到此应用的数据配置");
            onError(10);
            return;
        }

        JSONObject spaceObj = JsonPraseUtil.praseJsonStr(json);
        String spaceData = JsonPraseUtil.getStr4JsonObj(spaceObj, mAdUnid);

        if (TextUtils.isEmpty(spaceData)) {
            AdLog.warn("没有找到广告位：" + mAdUnid + "请检查广告位id,或检查后台是否正确的配置了此广告位");
            onError(11);
            return;
        }

        JSONObject data = JsonPraseUtil.praseJsonStr(spaceData);

        if (mAdFreqTime == 0) {
            mAdFreqTime = JsonPraseUtil.getInt4JsonObj(data, "adFreqTime");
        }
        if (mWaitTime == 0) {
            mWaitTime = JsonPraseUtil.getInt4JsonObj(data, "waitTime");
        }
        // Any non-zero isReport value counts as true.
        isReport = JsonPraseUtil.getInt4JsonObj(data, "isReport") == 0 ? false : true;
        String levSdk = JsonPraseUtil.getStr4JsonObj(data, "levSdk");
        if (mPlatForms == null) {
            mPlatForms = DataResolver.getOtherPlatFormConfs(levSdk, mAdUnid);
            // Sorted once by PlatFormAlgEntity's natural order, which then drives the selection list.
            Collections.sort(mPlatForms);
        }
        if (mSwitchPlatForms == null && mPlatForms != null) {
            mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        }

    }
    /**
     * 复制一组平台
     * @param cgList
     * @return 新的平台组
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> cgList) {
        // A shallow copy: removals leave mPlatForms intact, but the entity objects are shared, so
        // setters such as setPlatformClazz affect both lists.
        List<PlatFormAlgEntity> newCgList = new ArrayList<PlatFormAlgEntity>();
        newCgList.addAll(cgList);
        return newCgList;
    }
    public BannerTactics(Context context,String adUnid) {
        mContext = context;
        mAdUnid = adUnid;
        initData();
    }
    /**
     * Walks backwards so that removing by index never skips the following element; every entry
     * with the id is removed, and ids of 0 or less are ignored.
     */
    private void removePlatForm(List<PlatFormAlgEntity> cgs,int tpyeId) {
        if(cgs == null || cgs.size() <=0 || tpyeId <= 0)return;
        for (int i = cgs.size()-1; i >= 0; i--) {
            if(cgs.get(i).getId()==tpyeId){
                AdLog.info("移除平台: " + cgs.get(i).getName());
                cgs.remove(i);
            }
        }
        AdLog.info("移除失败平台,当前供选择平台剩余"+cgs.size()+"个");
        AdLog.debug("移除后的平台"+cgs.toString());
    }

    public void destory(){
        isDestroy = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Besides answering, it schedules the next full reload adFreqTime seconds out whenever the
     * working copy is empty.
     */
    public boolean isAllFail() {
        boolean isFinish = false;
        if (mSwitchPlatForms == null || mSwitchPlatForms.size() == 0) {
            mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime*1000);
            isFinish = true;
        }
        return isFinish;
    }


    /**
     * Entry point and SWITCH_PLATFORM target; refilling the working copy here gives every platform
     * another chance on each cycle.
     */
    public void loadAd() {
        if(mPlatForms == null || mPlatForms.size() <=0){
            AdLog.info("没有找到您注册的任何广告平台");
            return;
        }
        mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        excuteAdRequest();

    }


    /**
     * Example: an adFreqTime of 30 schedules the next refresh 30000 ms later, unless the object is
     * paused or destroyed.
     */
    public void loadAdSuccess(){
        isLoading = false;
        mHandler.removeCallbacksAndMessages(null);
        if (!isDestroy&&!isPause) {
             mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime*1000);
        }

    }

    /**
     * The failed platform is removed even while paused or destroyed, but no next attempt starts in
     * that state.
     */
    public void loadFail(){
        removePlatForm(mSwitchPlatForms, mCurrentPlatForm.getId());
        isLoading = false;
        if (!isDestroy&&!isPause) {
            if(!isAllFail()) {
                excuteAdRequest();
            }
        }
    }
    public abstract void onError(@ErrorCode int errorCode);
    public abstract void fetcherADFromPlatForm(PlatFormAlgEntity platForm);

    /**
     * Drops queued messages, a pending timeout included; a load in flight can still report back,
     * but its success or failure schedules nothing while paused.
     */
    public void pause() {
        isPause = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Clears both the pause and destroy flags, so calling this after destory restarts the refresh
     * cycle, and the first reload waits adFreqTime seconds.
     */
    public void resume() {
        isPause = false;
        isDestroy = false;

        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(SWITCH_PLATFORM, mAdFreqTime*1000);
        }
    }

}
