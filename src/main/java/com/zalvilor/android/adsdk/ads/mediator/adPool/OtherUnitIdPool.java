/*
 * Keeps a pool of loaded native ads for one OtherAdIdBean: it starts a load, takes the success or
 * failure callback, stores good ads in an ordered list and hands them out from the front. The
 * first startLoad reads settings from the AdPoolScheduler singleton, then either reuses an ad
 * parked in AdRepetiPool or creates a fresh AdObj and passes this pool to OhterIdTactices. The
 * second startLoad stamps that AdObj with a session id and type code and sends the request to a
 * server-to-server loader or to a platform adapter, by port type. Outcomes go out as EventTrace
 * events and as Mail through PostMan, while a per-placement type code in shared preferences
 * records whether an ad expired or was handed out.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoDelete;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRepeat;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.adPool.repetad.RepeatCheck;
import com.zalvilor.android.adsdk.ads.mediator.adPool.tactices.OhterIdTactices;
import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;
import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.Mail;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAdloader;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import dev.config.app.flags.DevModeFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他广告位类
 */

public class OtherUnitIdPool extends BaseAdPool<OtherAdIdBean> implements BaseAdPool.AdHolder<AdObj<INativeAdloader>, Integer> {
    /**
     * AdObj for the current request: preReprot writes its session data, and successNotify fills it
     * and adds this same reference to lists; the four-argument startLoad dereferences it, so it
     * must exist before that call.
     */
    private AdObj<INativeAdloader> ad;
    /**
     * Loaded ads in arrival order; index 0 is the oldest and is what getAd returns.
     */
    private List<AdObj<INativeAdloader>> lists = new LinkedList<>();
    private Context mContext;
    private PostMan mPostMan;
    public int adPortType;
    /**
     * Key in the adapter extras map that carries isImgUrlMode.
     */
    public static String IMG_URL_MODE = "imgurlmode";

    private String appId;//hawk 的appId

    private String cSessionId; //外部生成的sessionId

    private String serverAdUrl; //s2s请求url

    /**
     * startTime is set in preReprot and endTime in successNotify; their difference is reported in
     * RepoSuccess.
     */
    protected long startTime; //请求开始时间

    protected long endTime;  //加载成功时间
    /**
     * Placement id set by the first startLoad; with mContext it forms the preference key mUnitId +
     * "_typeCode", and both must be non-null before that key is written.
     */
    private  String mUnitId ;

    private int maxCount = 3;
    private int volume = 10;


    public OtherUnitIdPool(OtherAdIdBean otherAdIdBean) {
        super(otherAdIdBean);
    }

    /**
     * Removes expired ads and returns the shortest remaining lifetime in milliseconds among the
     * rest. A validity of zero returns 0 without touching the list, and a pool left empty returns
     * -1.
     */
    @Override
    public long check() {
        long vailedTime = mAdPositionBean.getValidTimeMillis();

        if (mAdPositionBean.getValidTimeMillis() == 0) {
            return 0;
        }

        // Walks from the last index down, so removing an entry does not shift the positions still
        // to be visited.
        int i = surplus() - 1;

        long maxRema = -1;

        for (; i >= 0; i--) {
            AdObj<INativeAdloader> adBeanAdObj = lists.get(i);
            //广告剩余的有效时间

            long vaildTime = vailedTime - (System.currentTimeMillis() - adBeanAdObj.getLoadedTime());

            L.i("检测到 " + mAdPositionBean.getPlacementId() + "的一条 " + mAdPositionBean.getName() + "--" + mAdPositionBean.getPriority() + "剩余时间：" + vaildTime + "毫秒，还剩下广告" + lists.size() + "条");

            // Example: with validity 60000, an ad loaded 70000 ms ago gives -10000 and is removed
            // with type code 2, while one loaded 45000 ms ago gives 15000.
            if (vaildTime <= 0) {
                if(mContext!=null && mUnitId!=null){
                    SharedPreferenceUtils.addToSharedPreferences(mContext,mUnitId + "_typeCode" , 2);
                }
                remove(adBeanAdObj);
            } else {
                // maxRema starts at -1, so the first surviving ad sets it and later ones replace
                // it only when smaller.
                if (maxRema < 0 || maxRema > vaildTime) {
                    maxRema = vaildTime;
                }
            }
        }
        return maxRema;
    }

    /**
     * Reports RepoFailed with platform as the error code, then mails that code with the bean
     * unless the failure came from a timeout; exceptions are logged and swallowed.
     */
    public void failedNotify(int platform, boolean isTimeout) {

        L.e(mAdPositionBean.getPlacementId() + "---" + mAdPositionBean.getName() + "---" + mAdPositionBean.getPriority() + "广告加载失败  错误码:" + platform);
        try {
            if(mAdPositionBean != null && ad != null){

                EventTrace.getInstance(mContext ,false).repoEvent(new RepoFailed(mAdPositionBean.getPlatformType(),platform,mAdPositionBean.getPlacementId(),mAdPositionBean.getUnitId(),ad.getSessionId(),ad.getTypeCode() ,false));
            }
            if (!isTimeout)
                notifyAdProvidePool(platform, mAdPositionBean);
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Returns the oldest pooled ad without removing it, or null when the pool is empty.
     */
    public AdObj<INativeAdloader> getAd() {
        return getAdFormHolder(0);
    }

    /**
     * Relies on AdObj.equals, so what counts as a repeat depends on that method.
     */
    @Override
    public boolean isHasRepeat(AdObj adObj) {
        for (AdObj<INativeAdloader> item : lists) {
            if (item.equals(adObj)) {
                return true;
            }
        }
        return false;
    }

    public void log(OtherAdIdBean it, String log) {
        L.e(it.getPlacementId() + "--" + it.getName() +
                "--" + it.getPriority() + "  " + log);
    }

    /**
     * Nothing is sent until the first startLoad has set mPostMan.
     */
    public void notifyAdProvidePool(int platform, Object obj) {
        Mail mail = new Mail();
        mail.setType(platform);
        mail.setCentent(obj);
        if (mPostMan != null) {
            mPostMan.send(mail);
        }
    }

    public Class queryPlatClass(OtherAdIdBean bean) {
        return HawkAdPlatform.getNativeAdapter(bean.getPlatformType());
    }

    /**
     * RepoDelete is reported only when the entry was present, so a second call for the same object
     * reports nothing and returns false.
     */
    public boolean remove(AdObj adObj) {
        L.i("准备移除一条广告" +mAdPositionBean.getPlacementId() + "--" +
                mAdPositionBean.getName() + "--" + mAdPositionBean.getPriority());

        boolean isRemoveSuccess = lists.remove(adObj);

        if(isRemoveSuccess){
            EventTrace.getInstance(mContext,  false).repoEvent(new RepoDelete(adObj.getPlatformType(),adObj.getHawkUnid(),adObj.getUnid(),adObj.getDegist(),false));
        }
        L.e(mAdPositionBean.getPlacementId() + "--" +
                mAdPositionBean.getName() + "--" + mAdPositionBean.getPriority() + " 内移除后还剩广告数：" + surplus());
        return isRemoveSuccess;
    }

    public void setAd(AdObj<INativeAdloader> obj) {
        L.e(Thread.currentThread().getName() + " 线程setAd 方法");
        lists.add(obj);
    }

    /**
     * Must run before the four-argument startLoad, since it sets mContext, mUnitId and mPostMan
     * used by the report and notify paths.
     */
    public void startLoad(Context context, OtherAdIdBean mAdPositionBean, PostMan postMan) {
        mContext = context;
        mUnitId = mAdPositionBean.getPlacementId();
        mPostMan = postMan;

        AdPoolScheduler ads = AdPoolScheduler.getSingleInstance(null);

        // A missing app key is sent as the literal NIL in the server request.
        appId = TextUtils.isEmpty(ads.appKey) ? "NIL" : ads.appKey;

        cSessionId = ads.cssnId;

        // Only the nativeUrl field of the adApi JSON is read; a parse error leaves serverAdUrl
        // unset, and the server path then logs and requests nothing.
        try {
            String adApi = ads.adApi;
            if(!TextUtils.isEmpty(adApi)){
                JSONObject json = new JSONObject(adApi);
                if(json.has("nativeUrl")){
                    serverAdUrl = json.getString("nativeUrl");
                }
            }
        } catch (JSONException e) {
            L.e_r("parse native server url error");
        }

        AdObj<INativeAdloader> ad = AdRepetiPool.getSingleInstance().getAd(this.mAdPositionBean.getUnitId());
        if (ad != null) {
            setAd(ad);
            log(mAdPositionBean, "去重池中找到一条对应的广告,已重新移动到广告池中");
        } else {
            // The local ad shadows the field, so this.ad is replaced only on this branch and keeps
            // its old value when an ad is reused.
            this.ad = new AdObj<>();
            new OhterIdTactices(context, this, mAdPositionBean);
        }
    }

    /**
     * Port type 2 gives the server-to-server loader, 1 the mediated SDK loader, and any other
     * value null.
     */
    public INativeAdloader initNativeLoader(OtherAdIdBean bean){
        if(bean.getPortType() == 2){
            return new HawkNativeAdloader();
        }else if(bean.getPortType() == 1){
            return new MediatorNativeAd();
        }
        return null;
    }

    /**
     * Returns false only when no adapter class is found; on port type 1 it returns the loader's
     * result, and true otherwise, including port type 2, whose server result is not used, and a
     * null sdkAdloader.
     */
    public boolean startLoad(Context context, INativeAdloader sdkAdloader, OtherAdIdBean otherAdIdBean, HkNativeAdListener listener) {
        // Must come first: it gives ad the session id and type code carried by the request events
        // and server extras, and starts the load timer.
        preReprot();
        if(otherAdIdBean.getPortType() == 2){
            //原生广告部分 连接s2s广告渠道
            loadNativeFromServer(context,sdkAdloader,otherAdIdBean,listener,ad.getSessionId());
            if(DevModeFlags.enabled){
                L.e(true,"repoAdEvent S2S 的广告",new Object[0]);
            }
        }

        if(otherAdIdBean.getPortType() == 1){
            Class pClass = queryPlatClass(otherAdIdBean);
            if (pClass == null) {
                notifyAdProvidePool(111114, otherAdIdBean);
                return false;
            }
            ArrayList<String> deviceIds = (ArrayList<String>) AdPoolScheduler.getSingleInstance(context).getAdRequest().getTestDevices();
            Map<String, Object> extra = new HashMap<>();
            extra.put("placementid", otherAdIdBean.getUnitId());
            extra.put("appid", otherAdIdBean.getAppKey());
            extra.put("deviceIds", deviceIds);
            extra.put(HawkNativeAd.HAWK_UNID, otherAdIdBean.getPlacementId());
            AdPoolScheduler ads = AdPoolScheduler.getSingleInstance(null);
            // Without a HawkAdRequest the extras lack the image-URL and testing flags and
            // isImgUrlMode keeps its previous value.
            if(ads!=null && ads.adRequest!=null) {
                HawkAdRequest request = ads.adRequest;
                isImgUrlMode = request.isImgUrlMode();
                extra.put(IMG_URL_MODE, isImgUrlMode);
                extra.put(NativeAdManagerInternal.ADESTTING, request.isTesting());
            }else{
                log(otherAdIdBean, " HawkAdRequest 为null");
            }
            if(sdkAdloader!=null) {
                boolean isRepore = sdkAdloader.loadAd(context, extra, pClass, listener);
                EventTrace.getInstance(context, false).repoEvent(new RepoRequest(otherAdIdBean.getPlatformType(), otherAdIdBean.getPlacementId(), otherAdIdBean.getUnitId(), ad.getSessionId(), ad.getTypeCode(), false));
                return isRepore;
            }
        }

        return true;
    }

    /**
     * Defaults to true and is overwritten on each port-type-1 load that finds a HawkAdRequest.
     */
    private boolean isImgUrlMode = true; //图片url模式

    //s2s 模式下请求的原生广告结果
    private boolean loadNativeFromServer(Context context,INativeAdloader serNativeloader,OtherAdIdBean otherAdIdBean,HkNativeAdListener listener,String sessionId) {
        try {

            AdPoolScheduler ads = AdPoolScheduler.getSingleInstance(null);
            // The scheduler's context, not the caller's, is passed to the loader; the caller's
            // context is only used for reporting.
            Context mContext = ads.getContext();

            if (TextUtils.isEmpty(serverAdUrl)) {
                L.i("hawk server native request url is null");
            } else {
                Map<String, Object> extra = new HashMap<>();
                //hawk 的appId
                extra.put("hawkappid", appId);

                extra.put("hawkunitId", otherAdIdBean.getPlacementId());
                //广告主的 appKey
                extra.put("appkey", otherAdIdBean.getAppKey());

                //广告主的 unitId
                extra.put("unitIdKey", otherAdIdBean.getUnitId());
                //s2s 请求地址
                extra.put("requestUrl",serverAdUrl);
                //本次请求的sessionId
                extra.put("sessionId",sessionId);

                extra.put("cSessionId",cSessionId);

                // The typeCode extra is always 1 here, independent of the type code stamped on ad.
                extra.put("typeCode",String.valueOf(1));

                extra.put("serverSdkId", String.valueOf(otherAdIdBean.getPlatformType()));

                boolean isR =  serNativeloader.loadAd(mContext, extra, null, listener);

                EventTrace.getInstance(context, false).repoEvent(new RepoRequest(otherAdIdBean.getPlatformType(), otherAdIdBean.getPlacementId(), otherAdIdBean.getUnitId(), ad.getSessionId(), ad.getTypeCode(), false));

                return isR;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return false;
    }

    /**
     * Reports RepoSuccess with the time since preReprot, fills ad from the loader, then parks it
     * as a repeat or pools it. A loader with no ad content is only logged.
     */
    public void successNotify(INativeAdloader obj, boolean isTimeout) {
        OtherAdIdBean mAdPositionBean = this.mAdPositionBean;
        L.e(mAdPositionBean.getPlacementId() + "----" + mAdPositionBean.getName() + "----" + mAdPositionBean.getPriority() + "广告加载成功 撤销了超时任务");
        // Example: startTime 1000 and endTime 1800 report a load time of 800 ms.
        endTime = System.currentTimeMillis();
        Object nativeAds = null;
        if (mAdPositionBean != null) {
            try {
                L.i_r("1/原生广告获取成功,平台:%1$2s", new Object[]{mAdPositionBean.getPlacementId() + "----" + mAdPositionBean.getName() + "----" + mAdPositionBean.getPriority()});
                nativeAds =  obj.getAd();

                if(ad != null){
                    EventTrace.getInstance(mContext,false).repoEvent(new RepoSuccess(mAdPositionBean.getPlatformType(),mAdPositionBean.getPlacementId(),mAdPositionBean.getUnitId(),ad.getSessionId(),(endTime - startTime),ad.getTypeCode(),false));
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        if (nativeAds != null) {
            if (ad == null) {
                ad = new AdObj<>();
            }
            // The loaded time stamped here is what check measures expiry from.
            ad.setNativeAdloader(obj)
                    .setDegist(obj.getDigits())
                    .setLoadedTime(System.currentTimeMillis())
                    .setValiedTimeMillis(mAdPositionBean.getValidTimeMillis())
                    .setUnid(mAdPositionBean.getUnitId()).setHawkUnid(mAdPositionBean.getPlacementId());

            // A repeat goes to AdRepetiPool and is never added to lists; mail code 111115 tells
            // the receiver instead.
            boolean isHasRepeat = wipeOutRepetAd(ad);

            if (isHasRepeat) {
                notifyAdProvidePool(111115, mAdPositionBean);
                return;
            }
            setAd(ad);
            // A late success is still pooled but sends no mail, matching failedNotify, which sends
            // nothing on timeout.
            if (!isTimeout) {
                notifyAdProvidePool(111111111, mAdPositionBean);
            } else {
                L.e("收到了一条" + mAdPositionBean.getPlacementId() + "----" + mAdPositionBean.getName() + "----" + mAdPositionBean.getPriority() + "超时的广告，已添加进广告池备用");
            }
        } else {
            L.e("广告成功但是没有广告内容");
        }
    }

    /**
     * The session id is a name-based UUID of the current millisecond as text, so two calls in the
     * same millisecond get the same id.
     */
    private void preReprot() {
        String uuId = UUID.nameUUIDFromBytes(
                String.valueOf(System.currentTimeMillis()).getBytes()
        ).toString();

        ad.setSessionId(uuId);
        ad.setPlatformType(mAdPositionBean.getPlatformType());

        // Type code from earlier runs for this placement: default 1, 2 after an ad expired in
        // check, 3 after one was handed out by getAdFormHolder.
        int bean = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, mAdPositionBean.getPlacementId() + "_typeCode", 1);
        ad.setTypeCode(bean);
        startTime = System.currentTimeMillis();
    }

    @Override
    public int surplus() {
        return lists.size();
    }

    /**
     * 去重
     *
     * @param hawkAdBean AdObj 广告对象
     * @return true 有重复广告  false 没有重复广告
     */
    public boolean wipeOutRepetAd(AdObj<INativeAdloader> hawkAdBean) {
        // An ad without a digest cannot be compared, so it is treated as unique and pooled.
        if(hawkAdBean!=null && TextUtils.isEmpty(hawkAdBean.getDegist())){
            L.i("获取不到" + hawkAdBean.getPlatformType() + "平台广告的文摘");
            return false;
        }

        RepeatCheck repeatCheck = RepeatCheck.getRepeatCheck();
        // With no RepeatCheck instance, deduplication is off and every ad is accepted.
        if (repeatCheck == null) {
            log(mAdPositionBean, "未启去重检测器 RepeatCheck ");
            return false;
        }

        if (repeatCheck != null) {
            boolean isHasRept = repeatCheck.isHasRepeat(hawkAdBean);
            if (isHasRept) {

                EventTrace.getInstance(mContext,  false).repoEvent(new RepoRepeat(hawkAdBean.getPlatformType(), hawkAdBean.getHawkUnid(), hawkAdBean.getUnid(), hawkAdBean.getDegist(), false));

                // Stored under the advertiser unit id, the key the first startLoad queries to
                // reuse it.
                AdRepetiPool.getSingleInstance().setAd(hawkAdBean.getUnid(), hawkAdBean);
                log(mAdPositionBean, "发现一条重复广告,已添加到去重池中");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public AdObj<INativeAdloader> getAdFormHolder(Integer position) {
        // A null position means the front of the list; positions outside 0 to size-1 return null
        // without touching preferences.
        if (position == null) position = 0;
        if (position >= 0 && position < lists.size()) {
            AdObj<INativeAdloader> ad = lists.get(position);
            // Handing out an ad sets the type code to 3 but leaves the ad in the list; check or
            // remove takes it out.
            if(mContext!=null && mUnitId!=null){
                SharedPreferenceUtils.addToSharedPreferences(mContext,mUnitId + "_typeCode" , 3);
            }
            return ad;
        } else {
            return null;
        }
    }
}
