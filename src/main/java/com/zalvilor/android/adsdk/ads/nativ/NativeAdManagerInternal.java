/*
 * Loads one native ad for a single unit id. A NativeAdTactics subclass picks which platforms to
 * try, and each pick comes back through load() into loadNative(PlatFormAlgEntity). That method
 * fetches the ad either from the ad server through HawkNativeAdloader (port type 2) or through
 * MediatorNativeAd with a parameter map. Each attempt gets its own HkNativeAdListenerForword,
 * which stores the ad, reports events, informs the tactics and forwards to the app's listener. The
 * expected call order is constructor, setNativeAdListener, loadNative, then getAd and
 * registerNativeAdviewInstance once loaded. Shared fields such as isLoading, isCallbackApp,
 * sessionId, startTime and currentPlatForm tie a request to its callbacks.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.android.adsdk.ads.core.ErrorCodeUtils;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.Constants;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppGet;
import com.zalvilor.android.adsdk.ads.internal.report.RepoAppRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.MediatorNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.NativeAdTactics;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdManagerInternal {

    private MediatorNativeAd mMediatorNativeAd;

    private Context mContext;//上下文对象

    private String mUnitId;

    /**
     * Holds the ad object from the last successful attempt; it stays null until a success, and
     * getAd reports its presence as reason 1 or 0.
     */
    private Object nativeAd = null;

    private HawkNativeAdloader mHawkNativeAdloader;

    private HkNativeAdListener mHkNativeAdListener;

    /**
     * Set to true when a platform attempt starts and cleared by any result or by an all-failed
     * timeout; while it is true, loadNative(HawkAdRequest, boolean) only logs and starts nothing.
     */
    boolean isLoading = false;

    private String serverAdUrl;

    /**
     * Written both when the app requests and again when each platform attempt starts, so the
     * reported success latency counts only the last attempt.
     */
    private long startTime;

    private long endTime;

    private NativeAdTactics mNativeAdTactics;

    private PlatFormAlgEntity currentPlatForm;

    private List<String> mDeviceIdList = new ArrayList<>();

    private boolean isImgUrlMode;

    private boolean isTesting;

    private String platFormUnId;

    public static String IMG_URL_MODE = "imgurlmode";

    public static final String ADESTTING = "adtesting";

    /**
     * Volatile because platform callbacks may run on another thread. It is reset at the start of
     * each request, and failure paths check it so the app hears at most one failure per request.
     */
    volatile boolean isCallbackApp = false;

    private String sessionId;

    /**
     * Defaults to 1, is overwritten from the request, and is passed to mediated loaders under the
     * key "hawkAdRequestCount".
     */
    private int hawkAdRequestCount = 1; //海客请求平台的个数

    private String appId;

    private String cSessionId;

    /**
     * Static, so all instances share it: it maps a unit id to the platform id that last loaded
     * successfully, and a cached request passes that id to the tactics as a hint.
     */
    private static Map<String, Integer> mAdRequestMap = new HashMap<>();

    /**
     * Number of requests to count after a show before loading resumes; it stays 0 if the config is
     * missing or fails to parse.
     */
    private int mFrequency = 0;

    public NativeAdManagerInternal(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
        mNativeAdTactics = new NativeAdTacticsImpl();
        init();
    }

    /**
     * Reads app id, client session id and ad API settings from shared preferences; the app id
     * falls back to "NIL".
     */
    private void init() {
        appId= SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "NIL");
        cSessionId=SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "cssnId", "");
        String adApi = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adApi", "");
        if(!TextUtils.isEmpty(InitConfigManager.space)) {
            try {
                JSONObject jsonObject = JsonPraseUtil.praseJsonStr(InitConfigManager.space);
                // The space config is a JSON object keyed by unit id whose value is itself a JSON
                // string carrying "frequency". Any failure is caught as Throwable, so bad config
                // only leaves mFrequency at 0.
                mFrequency = JsonPraseUtil.getInt4JsonObj(JsonPraseUtil.praseJsonStr(JsonPraseUtil.getStr4JsonObj(jsonObject, mUnitId)), "frequency");
            }catch (Throwable e){
                L.e(e);
            }
        }
        if(!TextUtils.isEmpty(adApi)){
            try {
                JSONObject jsonObject = new JSONObject(adApi);
                // Only "nativeUrl" is read; without it, port type 2 platforms are never requested
                // from the server.
                if (jsonObject.has("nativeUrl")) {
                    serverAdUrl = jsonObject.getString("nativeUrl");
                }
            } catch (JSONException e) {
                L.e_r("parse native server url error");
            }
        }
        if (mMediatorNativeAd == null) {
            mMediatorNativeAd = new MediatorNativeAd();
        }
    }

    /**
     * Builds the server loader's parameter map and starts the load. The map's sessionId comes from
     * the field, which loadNative sets to the same value it passes here. When the URL is empty, it
     * only logs: neither the listener nor the tactics hear anything from this path.
     */
    private void loadNativeFromServer(PlatFormAlgEntity platForm, String sessionId) {
        if (!TextUtils.isEmpty(serverAdUrl)) {
            mHawkNativeAdloader = new HawkNativeAdloader();
            Map map = new HashMap();
            map.put("hawkappid", this.appId);
            map.put("hawkunitId", platForm.getHawkUnid());
            map.put("appkey", platForm.getAppKey());
            map.put("unitIdKey", platForm.getUnid());
            map.put("requestUrl", serverAdUrl);
            map.put("sessionId",this.sessionId);
            map.put("cSessionId",this.cSessionId);
            // Sent as the string "1", not as an integer.
            map.put("typeCode",String.valueOf(1));
            map.put("serverSdkId",String.valueOf(platForm.getId()));
            mHawkNativeAdloader.loadAd(mContext, map, null, new HkNativeAdListenerForword(platForm, sessionId));
            EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(platForm.getId(), mUnitId, platForm.getUnid(), sessionId, 4, platForm.isReport()));
        } else {
            L.i("hawk server native request url is null");
        }
    }

    /**
     * Reports the app's fetch before returning the ad. Server platforms report with
     * currentPlatForm's ids; mediated ones report with the mediator's platform id and
     * platFormUnId.
     */
    public Object getAd() {
        final int reason = nativeAd == null ? 0 : 1;
        if (currentPlatForm != null && currentPlatForm.getPortType() == 2) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoAppGet(currentPlatForm.getId(), mUnitId, currentPlatForm.getUnid(), sessionId, 4, reason, currentPlatForm.isReport()));
        } else {
            if (mMediatorNativeAd != null) {
                EventTrace.getInstance(mContext, false).repoEvent(new RepoAppGet(mMediatorNativeAd.getPlatForm().id, mUnitId, platFormUnId, sessionId, 4, reason, currentPlatForm != null && currentPlatForm.isReport()));
            }
        }
        return nativeAd;
    }

    public HkNativeAdListener getmHkNativeAdListener() {
        return mHkNativeAdListener;
    }

    /**
     * Receives the tactics' decisions: an error before any platform, a platform to load, or a
     * per-platform timeout.
     */
    private class NativeAdTacticsImpl extends NativeAdTactics {

        @Override
        public void onError(@ErrorCode int error) {
            // Uses platform id -1 and code 2 because no platform is involved.
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(-1, 2, mUnitId, null, sessionId, 4, false));
            if (mHkNativeAdListener != null) {
                mHkNativeAdListener.onNativeAdFailed(error);
            }
        }

        @Override
        public void load(PlatFormAlgEntity platForm) {

            loadNative(platForm);
        }

        @Override
        public void onTimeout(PlatFormAlgEntity platFormAlgEntity) {
            // Detaches the mediated adapter's listener so a late result from the timed-out
            // platform cannot reach the forwarder.
            if (mMediatorNativeAd != null && mMediatorNativeAd.getAdapter() != null) {
                L.i_r("onTimeout");
                mMediatorNativeAd.getAdapter().setNativeListener(null);
            }
            boolean isAllFail = isAllFail();
            if (platFormAlgEntity != null) {
                // Code 15 marks a timeout in the failure report.
                EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(platFormAlgEntity.getId(), 15, mUnitId, platFormAlgEntity.getUnid(), sessionId, 4, platFormAlgEntity.isReport()));
            }
            // Only when isAllFail() reports nothing left and the app has not been told does it
            // clear loading and report failure code 2. isCallbackApp is set only if a listener
            // exists.
            if (isAllFail && !isCallbackApp) {
                isLoading = false;
                if (mHkNativeAdListener != null) {
                    mHkNativeAdListener.onNativeAdFailed(2);
                    isCallbackApp = true;
                    L.i_r("所有平台都已失败，已通知应用方");
                }
            }
        }
    }

    /**
     * Starts a request. Every call first reports an app request with count 1, even when the
     * throttle or the loading check then rejects it.
     */
    public void loadNative(HawkAdRequest hawkAdRequest, boolean isCacheUse) {
        isCallbackApp = false;
        if (mContext != null && mUnitId != null) {
            JSONObject poid = new JSONObject();
            int count = 1;
            try {
                poid.put(mUnitId, count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventTrace.getInstance(mContext, false).repoEvent(new RepoAppRequest(4, poid, mUnitId, count));
        }

        startTime = System.currentTimeMillis();

        // A request made while another is loading gets no callback at all.
        if (isLoading) {
            L.i_r("The ad is loading,please retry latter");
        }
        //展示后按频率限制请求
        else {
            // Throttle armed by a mediated show. For example, with frequency 3: the first request
            // stores 1 and fails with 21; the second raises the count to 2 and fails; the third
            // reaches 3, clears both maps and loads. With frequency 1 or 0, the first request
            // passes without storing anything.
            if(Constants.mLimitShowParam.containsKey(mUnitId) && Constants.mLimitShowParam.get(mUnitId)) {
                if(Constants.mLimitShowFrequency.containsKey(mUnitId)) {
                    int lastFrequency = Constants.mLimitShowFrequency.get(mUnitId);
                    // Removing and re-putting the key leaves the same result as a plain put of the
                    // incremented count.
                    Constants.mLimitShowFrequency.remove(mUnitId);
                    lastFrequency++;
                    Constants.mLimitShowFrequency.put(mUnitId,lastFrequency);
                    if(lastFrequency < mFrequency) {
                        if (mHkNativeAdListener != null) {
                            L.e("request limit");
                            mHkNativeAdListener.onNativeAdFailed(21);
                        }
                        return;
                    } else {
                        Constants.mLimitShowParam.remove(mUnitId);
                        Constants.mLimitShowFrequency.remove(mUnitId);
                    }
                } else {
                    int lastFrequency = 1;
                    if(lastFrequency < mFrequency){
                        Constants.mLimitShowFrequency.put(mUnitId,lastFrequency);
                        if (mHkNativeAdListener != null) {
                            L.e("request limit");
                            mHkNativeAdListener.onNativeAdFailed(21);
                        }
                        return;
                    }
                }
            }
            Integer lastPlatformId = null;
            int[] tempIds = null;
            // A null request resets only the image-URL and testing flags; device list, request
            // count and test platforms keep earlier values.
            if (hawkAdRequest != null) {
                mDeviceIdList = hawkAdRequest.getTestDevices();
                isImgUrlMode = hawkAdRequest.isImgUrlMode();
                isTesting = hawkAdRequest.isTesting();
                hawkAdRequestCount = hawkAdRequest.getHawkAdRequestCount();
                tempIds = hawkAdRequest.getTestPlat();
            } else {
                isImgUrlMode = false;
                isTesting = false;
            }
            // With cache use, the tactics get the last successful platform id for this unit;
            // otherwise that memory is dropped.
            if (isCacheUse) {
                lastPlatformId = mAdRequestMap.get(mUnitId);
            } else {
                mAdRequestMap.remove(mUnitId);
            }
            // Test platform ids are honoured only when the unit id equals the placeholder literal.
            if (tempIds != null && tempIds.length > 0 && "YOUR_TEST_NATIVE_UNIT_ID".equals(this.mUnitId)) {
                mNativeAdTactics.excute(mContext, mUnitId, lastPlatformId, tempIds);
            } else {
                mNativeAdTactics.excute(mContext, mUnitId, lastPlatformId);
            }

        }
    }

    /**
     * Attaches the ad to the view and reports a show. Only the mediated branch arms the request
     * throttle in Constants.
     */
    public void registerNativeAdviewInstance(View view) {

        if (currentPlatForm != null && currentPlatForm.getPortType() == 2) {
            if (mHawkNativeAdloader != null) {
                mHawkNativeAdloader.registerNativeAdview(view);
                EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(currentPlatForm.getId(), mUnitId, currentPlatForm.getUnid(), sessionId, 4));
            }
        } else {
            if (mMediatorNativeAd != null) {
                Constants.mLimitShowParam.put(mUnitId,true);
                mMediatorNativeAd.registerNativeAdview(view);
                EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(mMediatorNativeAd.getPlatForm().id, mUnitId, platFormUnId, sessionId, 4));
            }
        }

    }

    public void setNativeAdListener(HkNativeAdListener listener) {
        mHkNativeAdListener = listener;
    }

    public void destory() {
    }


    /**
     * Reaches only the mediated ad; server-loaded ads are not unregistered here.
     */
    public void unregisterView() {
        if (mMediatorNativeAd != null) mMediatorNativeAd.unregisterView();
    }

    /**
     * Created once per platform attempt. It keeps that attempt's platform and session id so that
     * reports stay tied to the attempt even after the outer sessionId moves on.
     */
    public class HkNativeAdListenerForword implements HkNativeAdListener {


        private PlatFormAlgEntity mPlatForm;

        private String sessionId;

        public HkNativeAdListenerForword(PlatFormAlgEntity platForm, String sessionId) {
            super();
            mPlatForm = platForm;
            this.sessionId = sessionId;
        }

        @Override
        public void onNativeAdLoaded(Object nativeAd) {
            try {
                isLoading = false;
                endTime = System.currentTimeMillis();
                if (mPlatForm != null) {
                    L.i_r("1/原生广告获取成功,平台:%1$2s", mPlatForm.getName());

                    if (mPlatForm.getPortType() == 2 && mHawkNativeAdloader != null) {
                        // Takes the ad from whichever loader served this platform; port type 2
                        // means the server loader.
                        NativeAdManagerInternal.this.nativeAd = mHawkNativeAdloader.getAd();
                    } else {
                        NativeAdManagerInternal.this.nativeAd = mMediatorNativeAd.getAd();
                    }

                    // Latency is endTime minus the startTime set when this attempt began. For
                    // example, a start at 1000 ms and a load at 1450 ms reports 450.
                    EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(mPlatForm.getId(), mUnitId, mPlatForm.getUnid(), sessionId, endTime - startTime, 4, mPlatForm.isReport()));
                    // Remembers this platform so a later cached request can start from it.
                    mAdRequestMap.put(mUnitId, mPlatForm.getId());
                }
                isCallbackApp = true;
                if (mNativeAdTactics != null) {
                    mNativeAdTactics.onAdLoaded();
                }
                if (mHkNativeAdListener != null) {
                    mHkNativeAdListener.onNativeAdLoaded(nativeAd);
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed, so a throw before the forward leaves the
                // app without a callback.
                L.e(e);
            }
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
            try {
                isLoading = false;
                L.i_r("原生广告获取失败，平台：%1$2s  失败码：%2$2d", mPlatForm.getName(), errorCode);
                if (mPlatForm != null) {
                    EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(mPlatForm.getId(), errorCode, mUnitId, mPlatForm.getUnid(), sessionId, 4, mPlatForm.isReport()));
                }

                // The tactics decide whether other platforms remain. Only when onLoadFail returns
                // true is the app told, once, with the code converted using this platform's id, or
                // 0 when there is no platform.
                if (mNativeAdTactics.onLoadFail(mPlatForm)) {
                    if (!isCallbackApp) {
                        if (mHkNativeAdListener != null) {
                            isCallbackApp = true;
                            mHkNativeAdListener.onNativeAdFailed(ErrorCodeUtils.convertErrorCode(errorCode, mPlatForm == null ? 0 : mPlatForm.getId()));
                        }
                        L.i_r("所有平台都已失败，已通知应用方");
                    }
                }

            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onAdClick() {
            try {
                L.i("原生广告被点击,  平台:%1$2s", mPlatForm.getName());

                if (mPlatForm != null) {
                    // Reports the click before forwarding it to the app's listener.
                    EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(mPlatForm.getId(), mUnitId, mPlatForm.getUnid(), sessionId, 4));
                }
                if (mHkNativeAdListener != null) {
                    mHkNativeAdListener.onAdClick();
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

    }

    /**
     * Same as the single-view overload, except that dislike views reach only the mediated ad; the
     * server loader ignores them.
     */
    public void registerNativeAdviewInstance(View view, View... dislikeViews) {
        if (currentPlatForm != null && currentPlatForm.getPortType() == 2) {
            if (mHawkNativeAdloader != null) {
                mHawkNativeAdloader.registerNativeAdview(view);
                EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(currentPlatForm.getId(), mUnitId, currentPlatForm.getUnid(), sessionId, 4));
            }
        } else {
            if (mMediatorNativeAd != null) {
                Constants.mLimitShowParam.put(mUnitId,true);
                mMediatorNativeAd.registerNativeAdview(view, dislikeViews);
                EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(mMediatorNativeAd.getPlatForm().id, mUnitId, platFormUnId, sessionId, 4));
            }
        }
    }

    /**
     * A null platform is ignored. Otherwise it becomes currentPlatForm, which getAd and
     * registerNativeAdviewInstance use to choose between the server loader and the mediator.
     */
    private void loadNative(final PlatFormAlgEntity platForm) {
        if (platForm != null) {
            currentPlatForm = platForm;
            // A name-based UUID of the current millisecond string, so two attempts started in the
            // same millisecond share a session id.
            sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();

            startTime = System.currentTimeMillis();

            isLoading = true;

            if (platForm.getPortType() == 2) {
                loadNativeFromServer(platForm, sessionId);
            } else {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Set inside the runnable, so for platforms posted to the UI thread it
                        // changes only when the runnable runs.
                        platFormUnId = platForm.getUnid();


                        Class clazz = platForm.getPlatformClazz();
                        Map map = new HashMap();
                        map.put("placementid", platForm.getUnid());
                        map.put("appid", platForm.getAppKey());
                        // Keys here are what mediated adapters read: placement id, app key, test
                        // devices, image-URL mode, testing flag, request count and the unit id
                        // from HawkNativeAd.
                        map.put("deviceIds", (ArrayList) mDeviceIdList);
                        map.put(IMG_URL_MODE, isImgUrlMode);
                        map.put(ADESTTING, isTesting);
                        map.put("hawkAdRequestCount", hawkAdRequestCount);
                        map.put(HawkNativeAd.HAWK_UNID, platForm.getHawkUnid());
                        if (mMediatorNativeAd != null) {
                            mMediatorNativeAd.loadAd(mContext, map, clazz, new HkNativeAdListenerForword(platForm, sessionId));
                        }
                        // The request is reported after loadAd has been called.
                        EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(platForm.getId(), mUnitId, platForm.getUnid(), sessionId, 4, platForm.isReport()));
                    }


                };

                // These three platforms are loaded on the UI thread; all others load synchronously
                // on the calling thread.
                if (platForm.getId() == HawkAdPlatform.PlatForms.MOPUB.id || platForm.getId() == HawkAdPlatform.PlatForms.GLISPA.id
                        || platForm.getId() == HawkAdPlatform.PlatForms.SMART.id) {
                    ThreadHelper.runOnUiThread(runnable);
                } else {
                    runnable.run();
                }
            }
        }
    }
}
