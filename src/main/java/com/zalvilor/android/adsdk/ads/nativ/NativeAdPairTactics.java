/*
 * Schedules concurrent ad requests across the platforms configured for one placement. startLoad
 * reads the placement's configuration once from shared preferences, then copies the sorted
 * platform list into a working list and calls loadNative conCount times, each call taking the next
 * platform by a shared cursor. The subclass receives each platform through load, or a failure
 * through onError. When the subclass reports a failure through onLoadFail, that platform is
 * dropped from the working list and the next one in sorted order is requested, and isAllFail
 * reports true once the working list is empty.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.AdapterUtils;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import dev.config.app.flags.DevModeFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 原生的并发策略
 *
 */

public abstract class NativeAdPairTactics {
    private String placementId;
    private volatile boolean inited = false;
    private List<PlatFormAlgEntity> mPlatForms;
    /**
     * Working copy rebuilt by each startLoad; failed platforms are removed from it, and its
     * emptiness is what isAllFail reports.
     */
    private volatile List<PlatFormAlgEntity> mSwitchPlatForms;
    private Context mContext;
    /**
     * Timeout in milliseconds handed to each request; it is read from the configuration only while
     * it is still 0.
     */
    private int mWaitTime;
    private int mPairCount;
    private boolean isReport = false;

    /**
     * Cursor into mPlatForms for the next platform to request; reset to 0 by startLoad and
     * advanced only in getPlatFormAlgEntity.
     */
    private volatile int index = 0;

    public NativeAdPairTactics(Context context, String placementId) {
        mContext = context;
        this.placementId = placementId;

    }

    /**
     * Shallow copy, so removals from the working list leave mPlatForms intact for the next round;
     * a null source gives an empty list, which makes isAllFail true.
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> platForms) {
        List<PlatFormAlgEntity> platFormAlgEntities = new ArrayList<>();
        if (platForms != null) {
            platFormAlgEntities.addAll(platForms);
        }
        return platFormAlgEntities;
    }


    /**
     * 获取平台列表中的平台
     */
    private synchronized PlatFormAlgEntity getPlatFormAlgEntity() {
        PlatFormAlgEntity platform = null;
        try {
            // Returns null once the cursor passes the end; e.g. with three platforms the fourth
            // call yields null and loadNative stops.
            if (mPlatForms != null && mPlatForms.size() > 0 && index < mPlatForms.size()) {
                platform = mPlatForms.get(index);
                index++;
            }
        }catch (Throwable throwable){
            L.e(throwable);
        }
        return platform;
    }

    /**
     * 初始数据
     */
    private void initData() {


        // Expects a JSON object keyed by placement id whose value is a JSON string with the
        // placement's settings. Missing data reports error 10 and a missing placement error 11;
        // both return before mPlatForms is set, so the next startLoad reads the configuration
        // again.
        String data = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");
        L.i("数据 ==" + data);
        if (TextUtils.isEmpty(data)) {
            L.e_r("未找到此应用的数据配置");
            onError(null, 10);
            return;
        }
        JSONObject allInfoObject = JsonPraseUtil.praseJsonStr(data);
        String space = JsonPraseUtil.getStr4JsonObj(allInfoObject, placementId);
        if (TextUtils.isEmpty(space)) {
            L.i_r("广告位ID: " + placementId + " 不存在");
            onError(null, 11);
            return;
        }

        JSONObject spaceArray = JsonPraseUtil.praseJsonStr(space);

        // Seconds become milliseconds, e.g. waitTime 5 becomes 5000; a negative value is clamped
        // to 0 first.
        if (mWaitTime == 0) {
            mWaitTime = JsonPraseUtil.getInt4JsonObj(spaceArray, "waitTime");
            mWaitTime = mWaitTime < 0 ? 0 : mWaitTime;
            mWaitTime *= 1000;
        }
        mPairCount = JsonPraseUtil.getInt4JsonObj(spaceArray, "conCount");
        int result = JsonPraseUtil.getInt4JsonObj(spaceArray, "isReport");
        isReport = result != 0;

        // At least one request is launched per round, even when conCount is absent or not
        // positive.
        if (mPairCount <= 0) {
            mPairCount = 1;
        }
        final String opLevSdk = JsonPraseUtil.getStr4JsonObj(spaceArray, "levSdk");

        // The platform list is resolved and sorted only once; the sorted order decides which
        // platforms are requested first and which ones replace failures.
        if (mPlatForms == null) {
            mPlatForms = DataResolver.getOtherPlatFormConfs(opLevSdk, placementId);


            Collections.sort(mPlatForms);

        }


    }


    /**
     * 加载广告
     */
    private synchronized void loadNative() {
        // Returns quietly when no platform is left. If no adapter can be created, onError with
        // code 20 lets the subclass fail this platform and move on.
        PlatFormAlgEntity platform = getPlatFormAlgEntity();
        if (platform == null) {
            return;
        }
        HawkNativeAdapter hawkNativeAdapter = AdapterUtils.getNativeAdapter(platform);
        platform.setReport(isReport);
        if (hawkNativeAdapter != null) {
            platform.setHawkNativeAdapter(hawkNativeAdapter);
            load(platform);
        } else {
            onError(platform, 20);
        }


    }

    public abstract void onError(PlatFormAlgEntity platForm, @ErrorCode int error);

    public abstract void load(PlatFormAlgEntity platForm);



    /**
     * 移除查询失败平台
     */
    private synchronized void removePlatForm(List<PlatFormAlgEntity> platForms, int platId) {

        if(DevModeFlags.enabled) {
            L.i("移除前的平台" + platForms.toString());
        }
        if (platForms != null && platForms.size() > 0) {
            // Only the first entry with a matching id is removed; a non-positive id leaves the
            // list untouched.
            if (platId > 0) {
                Iterator<PlatFormAlgEntity> iterator = platForms.iterator();
                while (iterator.hasNext()) {
                    PlatFormAlgEntity platForm = iterator.next();
                    if (platForm.getId() == platId) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                return;
            }
            L.i_r("已移除失败平台,当前供选择平台剩余 "
                    + platForms.size() + " 个");
        }
    }

    /**
     * 获取等待时间
     */
    public int getWaitTime() {

        return mWaitTime;
    }


    //对外调用方法

    public synchronized boolean isAllFail() {
        if (mSwitchPlatForms != null && mSwitchPlatForms.size() > 0)
            return false;
        return true;
    }

    /**
     * Each reported failure removes that platform and immediately requests the next unrequested
     * one, so a failed request is replaced while platforms remain.
     */
    public synchronized void onLoadFail(PlatFormAlgEntity platformAlgEntity) {

        if(DevModeFlags.enabled) {
            L.i(" onloadfail " + "加载失败：" + platformAlgEntity);
        }
        if (platformAlgEntity != null) {
            removePlatForm(mSwitchPlatForms, platformAlgEntity.getId());
        }
        loadNative();
    }

    //开始加载原生广告
    public void startLoad() {


        // inited stays false when initData returned before building mPlatForms, so the
        // configuration is read again on the next call.
        if (!inited) {
            initData();
            inited = mPlatForms != null;
        }
        // The working list and cursor are reset every round; e.g. with conCount 2, platforms 0 and
        // 1 are requested, and a failure then brings in platform 2.
        mSwitchPlatForms = cloneOnePlatForms(mPlatForms);

        index = 0;
        L.i_r("发起并行请求" + mPairCount + "个平台");
        for (int i = 0; i < mPairCount; i++) {
            loadNative();
        }
    }
}
