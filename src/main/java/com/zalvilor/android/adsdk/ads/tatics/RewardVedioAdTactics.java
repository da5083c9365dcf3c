/*
 * Runs a fallback chain of reward-video ad platforms for one placement. On the first successful
 * startLoad it reads the stored "space" JSON, narrows it to this placement, reads wait time, pair
 * count and the report flag, and builds a sorted platform list. Each startLoad copies that list
 * into a switch list, resets the cursor and hands the first platform with an adapter to the
 * subclass's load. onLoadFail removes the failed platform from the switch list and tries the next
 * one in sorted order, and isAllFail reports when the switch list is empty.
 */
package com.zalvilor.android.adsdk.ads.tatics;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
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
 *
 * 具体加载的策略 如果加载失败 加载下一个平台
 */
public abstract class RewardVedioAdTactics {
    /**
     * Set once a startLoad has read the config, so later calls reuse the parsed config and platform order
     * instead of rereading preferences.
     */
    private volatile boolean inited = false;
    /**
     * Cursor into mPlatForms for the next platform to try; getPlatFormAlgEntity advances it and
     * startLoad resets it to 0.
     */
    private volatile int index = 0;
    /**
     * Holds milliseconds after initData; a negative configured value becomes 0.
     */
    private int mWaitTime;
    private boolean isReport = false;

    private Context mContext;
    private String placementId;
    private List<PlatFormAlgEntity> mPlatForms;//排序后的平台列表
    /**
     * Read from "conCount" and clamped to at least 1.
     */
    private int mPairCount;
    /**
     * Candidates for the current load round; failed platforms are removed from it, and an empty
     * list means every platform failed.
     */
    private volatile List<PlatFormAlgEntity> mSwitchPlatForms;


    public RewardVedioAdTactics(Context context , String placementId) {
        this.mContext = context;
        this.placementId = placementId;
    }

    /**
     * Copies the list so removals during a round leave mPlatForms intact; a null input gives an
     * empty list, so isAllFail then returns true.
     */
    private List<PlatFormAlgEntity> cloneOnePlatForms(List<PlatFormAlgEntity> mPlatForms) {
        List<PlatFormAlgEntity> temp = new ArrayList<>();
        if (mPlatForms != null) {
            temp.addAll(mPlatForms);
        }
        return temp;
    }

    /**
     * Walks the full sorted list rather than the switch list, so removing a failed platform never
     * shifts which one comes next; with 3 platforms and index 3 it returns null.
     */
    private synchronized PlatFormAlgEntity getPlatFormAlgEntity(){
        PlatFormAlgEntity platFormAlgEntity = null;
        try{
            if(mPlatForms != null && mPlatForms.size()>0 && index < mPlatForms.size()){
                platFormAlgEntity = mPlatForms.get(index);
                index ++;
            }
        }catch (Throwable e){
            L.e(e);
        }
        return platFormAlgEntity;
    }

    private void initData(){
        String json = SharedPreferenceUtils.getValueOfSharedPreferences(mContext,"space","");
        L.i("数据 =="+json);
        // A missing key reads back as the empty default and stops setup here, leaving mPlatForms
        // null.
        if(TextUtils.isEmpty(json)){
            L.e_r("未找到此应用的数据配置");
            onError(null, 10);
            return;
        }
        //根据广告位ID解析
        json = JsonPraseUtil.getStr4JsonObj(JsonPraseUtil.praseJsonStr(json),placementId);
        if(TextUtils.isEmpty(json)){
            L.i_r("广告位ID: "+ placementId + " 不存在");
            onError(null, 11);
            return;
        }
        JSONObject adOnjson = JsonPraseUtil.praseJsonStr(json);
        //首次配置更新这个数据
        if(mWaitTime==0){
            mWaitTime = JsonPraseUtil.getInt4JsonObj(adOnjson,"waitTime");
        }
        mWaitTime = mWaitTime<0?0:mWaitTime;
        // Scales the configured value by 1000, e.g. 3 becomes 3000.
        mWaitTime *= 1000;
        mPairCount = JsonPraseUtil.getInt4JsonObj(adOnjson, "conCount");
        // Any nonzero "isReport" turns reporting on.
        isReport = JsonPraseUtil.getInt4JsonObj(adOnjson, "isReport") != 0;
        mPairCount = mPairCount<=0?1:mPairCount;
        json = JsonPraseUtil.getStr4JsonObj(adOnjson,"levSdk");
        // The platform list is built only once and sorted by the entity's natural ordering.
        if(mPlatForms==null){
            mPlatForms = DataResolver.getOtherPlatFormConfs(json,placementId);
            Collections.sort(mPlatForms);
        }
    }

    /**
     * When no platform is left it does nothing, so it reports no error.
     */
    private synchronized void loadNative(){
        PlatFormAlgEntity alg = getPlatFormAlgEntity();
        if(alg!=null){
            BaseRewardVedioAdapter adapter = AdapterUtils.getRewardVedioAdapter(alg);
            //是否上报数据
            alg.setReport(isReport);
            if(adapter!=null){
                alg.setRewardVedioAdapter(adapter);
                load(alg);
            }else{
                onError(alg, 20);
            }
        }
    }

    /**
     * Removes only the first entry with a matching id; ids of zero or below are ignored.
     */
    private synchronized void removePlatForm(List<PlatFormAlgEntity> mSwitchPlatForms, int platformId) {
        if(DevModeFlags.enabled){
            L.i("移除前的平台"+mSwitchPlatForms.toString());
        }
        if(mSwitchPlatForms==null||mSwitchPlatForms.size()<=0||platformId<=0){
            return;
        }
        Iterator<PlatFormAlgEntity> iterator = mSwitchPlatForms.iterator();
        while(iterator.hasNext()){
            if(iterator.next().getId() == platformId){
                iterator.remove();
                break;
            }
        }
        L.i_r("已移除失败平台,当前供选择平台剩余 " + mSwitchPlatForms.size() + " 个");
    }

    public int getWaitTime() {
        return mWaitTime;
    }

    /**
     * 是否全部失败
     * @return 全部失败为true
     */
    public synchronized boolean isAllFail(){
        return !(mSwitchPlatForms!=null&&mSwitchPlatForms.size()>0);
    }

    /**
     * 加载失败做的事
     * @param platFormAlgEntity 要移除的平台
     */
    public synchronized void onLoadFail(PlatFormAlgEntity platFormAlgEntity){
        if(DevModeFlags.enabled){
            L.i(" onloadfail 加载失败：" + platFormAlgEntity);
        }
        if(platFormAlgEntity!=null){
            removePlatForm(mSwitchPlatForms, platFormAlgEntity.getId());
        }
        loadNative();
    }

    /**
     * 开始加载
     */
    public void startLoad(){
        if(!inited){
            initData();
            // Only counts as initialised once a platform list exists, so a failed config read is
            // retried on the next startLoad.
            inited = mPlatForms != null;
        }
        // A fresh copy each round brings back platforms that failed in the previous round.
        mSwitchPlatForms = cloneOnePlatForms(mPlatForms);
        index = 0;
        loadNative();
    }

    /**
     * 加载
     * @param platFormAlgEntity 计算后的平台
     */
    public abstract void load(PlatFormAlgEntity platFormAlgEntity);

    /**
     * 错误回调
     * @param platFormAlgEntity 计算后的平台
     * @param errorCode 错误码
     */
    public abstract void onError(PlatFormAlgEntity platFormAlgEntity, @ErrorCode int errorCode);
}
