/*
 * Loads and shows interstitial ads for one ad unit, either through a mediated third-party adapter
 * or as HTML fetched from the SDK's own server into a WebView dialog. loadAd checks cached init
 * config, the unit's on/off switch and a post-show frequency limit, then hands the unit to
 * mTacticsInterstitial, whose load callback fetches from one platform per attempt. Adapter events
 * return through HawkAdapterListenerForwder and server replies through Volley listeners; both
 * report to EventTrace and forward to the app's HkAdListener, with isCallbackApp guarding the
 * forwarder, timeout and server-failure paths. showDialog then displays whichever ad is ready, and
 * closeDialog tears the mediated ad down.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.Constants;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.MediatorInterstitialAd;
import com.zalvilor.android.adsdk.ads.mediator.TacticsInterstitial;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.DensityUtil;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.view.AdWebview;
import com.zalvilor.android.adsdk.ads.view.InterstitialDialog;

import com.zalvilor.android.adsdk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps state for its unit across repeated loadAd calls; currentPlatForm, startTime
 * and sessionId are overwritten by every platform attempt, so all reports use the most recent
 * attempt's values.
 */
public class InterstitialController {
    /**
     * Refreshed from the request in getParams when one was given; otherwise the last known
     * location is kept and sent again.
     */
    private Location mLocation;
    private AdWebview mAdWebview;
    private String mAdUnitId;
    private HkAdListener mHkAdListener;
    private HkAdRequest mHkAdRequest;
    private Context mContext;
    /**
     * Taken from "viewUrl" in the cached adApi JSON; stays null when that key or JSON is missing,
     * which makes requestAdFromServer do nothing.
     */
    private String serverAdUrl;
    private PlatFormAlgEntity currentPlatForm; // 当前使用的平台
    /**
     * 本次会话的id
     */
    private String sessionId;
    private InterstitialDialog mDialog;
    private String appId;
    /**
     * Read from the "cssnId" preference in loadAd, then sent as the cssnId parameter and handed to
     * the WebView.
     */
    private String cSessionId;
    
    /**
     * RepoSuccess reports endTime - startTime, e.g. an attempt started at 1000 ms and loaded at
     * 1450 ms reports 450.
     */
    private long startTime;
    private long endTime;
    
    private MediatorInterstitialAd mMediatorInterstitialAd;

    /**
     * Cleared by loadAd and showDialog; showDialog needs it for the server-loaded dialog path
     * only.
     */
    private boolean isLoaded = false;
    
    /**
     * Reset per loadAd; set once a load result is delivered so a later failure or timeout does not
     * send a second result. Volatile because callbacks may arrive on the UI thread while loads
     * start elsewhere.
     */
    volatile boolean isCallbackApp = false;

    public boolean getLoaded() {
        return isLoaded;
    }
    
    /**
     * 广告加载前的播放频控 *需服务器开关配置*
     */
    private int mFrequency = 0;

    /**
     * A fresh forwarder is passed with each mediated load; it reads the shared currentPlatForm and
     * sessionId, so events are reported against whichever attempt is current when they arrive.
     */
    private class HawkAdapterListenerForwder implements HawkAdapterListener {

        @Override
        public void onAdLoaded(BaseAdAdapter baseAdAdapter) {
            isLoaded = true;
            if (mMediatorInterstitialAd != null) {
                // Tells the tactics the attempt succeeded, but only when a mediated ad object
                // exists.
                mTacticsInterstitial.onAdLoaded();
            }
            L.i("插屏广告加载成功, 当前平台: " + baseAdAdapter.getSdkName());
            endTime = System.currentTimeMillis();
            EventTrace.getInstance(mContext,false).repoEvent(new RepoSuccess(baseAdAdapter.getSdkType(), mAdUnitId,
                    (currentPlatForm == null) ? null: currentPlatForm.getUnid(),sessionId,
                    endTime - startTime,4, currentPlatForm.isReport()));
            try {
                // 回调应用
                if (mHkAdListener != null && !isCallbackApp) {
                    mHkAdListener.onAdLoaded(mAdUnitId);
                    isCallbackApp = true;
                }
            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public void onAdFailedToLoad(BaseAdAdapter baseAdAdapter,
                @ErrorCode int errorCode) {
            if (baseAdAdapter != null) {
                EventTrace.getInstance(mContext, false).repoEvent(
                        new RepoFailed(baseAdAdapter.getSdkType(), errorCode, mAdUnitId,
                                (currentPlatForm == null) ? null : currentPlatForm.getUnid(),sessionId,
                                4, currentPlatForm.isReport()));
                L.e("onAdFailedToLoad == 加载失败 =errorCode =="+errorCode+"  当前平台=="+baseAdAdapter.getSdkName());
            }else {
                L.e("onAdFailedToLoad == 加载失败 =errorCode =="+errorCode+"  当前平台==未知");
            }
            
            	        // The tactics decide from this failure whether every platform has now
            	        // failed; only then does the app hear about it, and only if no result was
            	        // sent yet.
            	        boolean allFail = mTacticsInterstitial.onLoadFail(currentPlatForm);
            	        if(allFail && !isCallbackApp) {
            	            if(mHkAdListener != null) {
                                // The adapter's error code is mapped together with the platform
                                // id, using 0 when no platform is current.
                                mHkAdListener.onAdFailedLoad(ErrorCodeUtils.convertErrorCode(
                                        errorCode,
                                        currentPlatForm == null ? 0 : currentPlatForm.getId()));
                                isCallbackApp = true;
                            }
            	            L.i_r("所有平台都已失败，已通知应用方");
            	        }
        }

        @Override
        public void onAdOpened(BaseAdAdapter baseAdAdapter) {
            // Impressions are always forwarded; isCallbackApp only limits load results.
            L.i("广告被展示，当前平台:" + baseAdAdapter.getSdkName());
            EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(baseAdAdapter.getSdkType(), mAdUnitId,
                    (currentPlatForm == null) ? null : currentPlatForm.getUnid(),sessionId, 4));
            if (mHkAdListener != null) {
                mHkAdListener.onAdShowed();
            }
        }

        @Override
        public void onAdLeftApplication(BaseAdAdapter baseAdAdapter) {
            // 暂时不需要
        }

        @Override
        public void onAdClicked(BaseAdAdapter baseAdAdapter) {
            if (baseAdAdapter != null) {
                EventTrace.getInstance(mContext, false).repoEvent(
                        new RepoClick(baseAdAdapter.getSdkType(), mAdUnitId,
                                (currentPlatForm == null) ? null : currentPlatForm.getUnid(),sessionId,
                                4));
            }
            if (mHkAdListener != null) {
                mHkAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed(BaseAdAdapter baseAdAdapter) {
            // The close is reported only when an adapter is given, but the app is told either way.
            if (baseAdAdapter != null) {
                EventTrace.getInstance(mContext, false).repoEvent(
                        new RepoClose(baseAdAdapter.getSdkType(), mAdUnitId,
                                (currentPlatForm == null) ? null : currentPlatForm.getUnid(),sessionId,
                                currentPlatForm.isReport()));
            }
            if (mHkAdListener != null) {
                mHkAdListener.onAdClosed();
            }
        }
    }

    /**
     * Tactics object that chooses platforms; this subclass supplies how one platform is fetched
     * and how errors and timeouts reach the app.
     */
    public TacticsInterstitial mTacticsInterstitial = new TacticsInterstitial() {

        public void fetcherADFromPlatForm(final PlatFormAlgEntity platForm) {
            if (null != platForm) {
                currentPlatForm = platForm;
                startTime = System.currentTimeMillis();
                // 生成对应会话的id
                sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();
                // Port type 2 means the SDK's own server; every other type goes through a
                // mediation adapter.
                if (platForm.getPortType() == 2) {// 从自己的服务器请求
                    requestAdFromServer();
                } else {// 聚合方式请求
                    // Reuses the existing mediated ad object unless closeDialog has destroyed it.
                    initMediator();
                    Runnable runnableLoad = new Runnable() {
                        public void run() {
                            HawkAdRequest mediatorAdRequest = new HawkAdRequest();
                            mediatorAdRequest.setTesting(false);
                            // Only this platform's adapter class is added, so each attempt targets
                            // exactly one network.
                            mediatorAdRequest.addNetWork(platForm.getPlatformClazz(), null);
                            mMediatorInterstitialAd.loadAd(mediatorAdRequest,platForm, new HawkAdapterListenerForwder());
                            EventTrace.getInstance(mContext, false).repoEvent(
                                    new RepoRequest(platForm.getId(), mAdUnitId, currentPlatForm.getUnid(),sessionId,
                                            4, platForm.isReport()));
                        }
                    };
                    // 这些平台在主线程中调用
                    if (platForm.getId() == HawkAdPlatform.PlatForms.MOPUB.id
                            || platForm.getId() == HawkAdPlatform.PlatForms.SMART.id
                            || platForm.getId() == HawkAdPlatform.PlatForms.ADMOB.id
                            || platForm.getId() == HawkAdPlatform.PlatForms.FACEBOOK.id
                            || platForm.getId() == HawkAdPlatform.PlatForms.ADX.id) {
                        // These platform ids are loaded on the UI thread; all others load
                        // synchronously on the thread that called load.
                        ThreadHelper.runOnUiThread(runnableLoad);
                    } else {
                        runnableLoad.run();
                    }
                }

            }
        };

        @Override
        public void onError(@ErrorCode int code) {
            // Reported with platform -1 and no platform unit id; the app receives the code
            // unchanged, not mapped through ErrorCodeUtils.
            EventTrace.getInstance(mContext, false).repoEvent(
                    new RepoFailed(-1, 2,
                            mAdUnitId, null,sessionId, 4,false));
            if (mHkAdListener != null) {
                mHkAdListener.onAdFailedLoad(code);
            }
        }

        @Override
        public void load(PlatFormAlgEntity platForm) {
            // Each platform attempt the tactics start comes through here.
            fetcherADFromPlatForm(platForm);
        }

        @Override
        public void onTimeout(PlatFormAlgEntity plandform) {
            if (mMediatorInterstitialAd != null && mMediatorInterstitialAd.getHawkInterstitialAdapter() != null) {
                L.i_r("onTimeout");
                // Detaching the listener stops a late result from the timed-out adapter from being
                // forwarded and counted after this timeout.
                mMediatorInterstitialAd.getHawkInterstitialAdapter().setHawkAdapterListener(null);
            }

            boolean allFail = isAllFail();

            if (plandform != null) {
                // A timeout is reported as failure code 15 for the platform that timed out.
                EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(plandform.getId(),
                        15, mAdUnitId, plandform.getUnid(),sessionId,
                        4,plandform.isReport()));
            }

            if (allFail && !isCallbackApp) {
                if (mHkAdListener != null) {
                    // The app sees a timeout-driven total failure as code 2.
                    mHkAdListener.onAdFailedLoad(2);
                    isCallbackApp = true;
                    L.i_r("所有平台都已失败，已通知应用方");
                }
            }

        }

    };

    private void excuteAdRequest() {
        // Starts platform selection for this unit; results return through load, onError and
        // onTimeout.
        mTacticsInterstitial.excute(mContext, mAdUnitId, null);
    }

    public InterstitialController(Context context) {
        this.mContext = context;
        // 广告配置参数
        String adText = SharedPreferenceUtils.getValueOfSharedPreferences(context, "adApi", "");
        JSONObject adJson = null;
        if (!TextUtils.isEmpty(adText)) {
            try {
                adJson = new JSONObject(adText);
                if (adJson.has("viewUrl")) {
                    this.serverAdUrl = adJson.getString("viewUrl");
                }
            } catch (JSONException e) {
                L.e_r("parse native server url error");
            }
        }
    }

    /**
     * Builds the server-ad dialog: the WebView centred with a close button at the top right. Does
     * nothing for a null Activity.
     */
    private void initView(Activity context) {
        if (context != null) {
            RelativeLayout layout = new RelativeLayout(context);
            mAdWebview = new AdWebview(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdWebview.setUnitId(getAdUnitId());
            layout.addView(mAdWebview, params);
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ad_close));
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    closeDialog();
                }
            });
            layout.addView(imageView, params);

            // An existing dialog is reused; only its listeners and content view are replaced.
            if (mDialog == null)
                mDialog = new InterstitialDialog(context, R.style.Dialog);

            // Dismiss pauses and show resumes the WebView, matching the pause done right after the
            // HTML is loaded, so the ad only runs while visible.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mAdWebview != null) {
                        mAdWebview.pause();
                    }
                }
            });

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    if (mAdWebview != null) {
                        mAdWebview.resume();
                    }
                }
            });

            // Only the close button can end the ad, not a tap outside it.
            mDialog.setCanceledOnTouchOutside(false);
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.setContentView(layout, params);
        }
    }

    /**
     * Closes the server dialog if it is showing and destroys any mediated ad.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            L.i_r("Ad closed..");
            mDialog.dismiss();
            mDialog.cancel();
            if (mHkAdListener != null) {
                mHkAdListener.onAdClosed();
            }
            if (mAdWebview != null) {
                mAdWebview.pause();
            }
        }
        // Runs even when no dialog was showing, so the next mediated attempt creates a new ad
        // object through initMediator and showDialog falls back to the dialog path until then.
        if (mMediatorInterstitialAd != null) {
            mMediatorInterstitialAd.onDestroy();
            mMediatorInterstitialAd = null;
        }
    }

    /**
     * Query parameters for the server request; missing ids are sent as "NIL" (spaceId as empty).
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", (appId == null)?"NIL":appId);
        L.e("widthPixels ="+mContext.getResources().getDisplayMetrics().widthPixels+",heightPixels"+mContext.getResources().getDisplayMetrics().heightPixels);
        // The ad size leaves a margin: if px2dip yields 360 for the width and 640 for the height,
        // adW is "320" and adH is "560".
        String adW = String.valueOf(DensityUtil.px2dip(mContext,DensityUtil.getScreenWidthInPixels(mContext))-40);
        String adH = String.valueOf(DensityUtil.px2dip(mContext,DensityUtil.getScreenHeightInPixels(mContext))-80);
        L.e("adW ="+adW+",adH"+adH);
        params.put("adW",adW);
        params.put("adH",adH);
        
        params.put("spaceId", (mAdUnitId == null)?"":mAdUnitId);
        if (mHkAdRequest != null) {
            mLocation = mHkAdRequest.getLocation();
        }
        if (mLocation != null) {
            // Sent as latitude and altitude joined by "|".
            params.put("info", String.valueOf(mLocation.getLatitude()) + "|"
                    + String.valueOf(mLocation.getAltitude()));
        }
        params.put("ssnId", (sessionId == null)?"NIL":sessionId);
        params.put("cssnId", (cSessionId == null)?"NIL":cSessionId);
        return params;
    }

    public void setUnitId(String unitId) {
        mAdUnitId = unitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * An existing WebView gets the listener as well.
     */
    public void setAdListner(HkAdListener listener) {
        mHkAdListener = listener;
        if (mAdWebview != null) {
            mAdWebview.setHkAdListener(listener);
        }
    }
    
    public HkAdListener getmHkAdListener() {
        return mHkAdListener;
    }

    /**
     * Starts one load for the unit set by setUnitId; each call may deliver at most one guarded
     * load result to the listener.
     */
    public void loadAd(HkAdRequest request) {
        this.mHkAdRequest = request;
        // Resetting both flags lets this load report its own result even if a previous load
        // already did.
        isLoaded = false;
        isCallbackApp = false;

        if (null != this.mAdUnitId) {
            // Nothing is requested until the init config has been stored.
            boolean isInitConfig = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "is_init_config", false);
            if (isInitConfig) {
                // 获取开关配置参数
                int adSwitch = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "adSwitch", 0);
                appId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "app_id", "NIL");
                cSessionId = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "cssnId", "");
                // A switched-off unit returns silently, with no callback to the app.
                if (adSwitch == 0) {
                    return;
                }
                if (!TextUtils.isEmpty(InitConfigManager.space)) {
                    try {
                        String spaceStr = JsonPraseUtil
                                .getStr4JsonObj(JsonPraseUtil.praseJsonStr(InitConfigManager.space), mAdUnitId);
                        JSONObject adInfoObj = JsonPraseUtil.praseJsonStr(spaceStr);
                        int frequency = JsonPraseUtil.getInt4JsonObj(adInfoObj, "frequency");
                        // If parsing throws, mFrequency keeps its value from the previous load.
                        mFrequency = frequency;
                    } catch (Throwable e) {
                        L.e(e);
                    }
                }
                // mLimitShowParam is set by showDialog; after a show, loads are rejected with code
                // 21 until the count reaches mFrequency. With mFrequency 3: the first load after a
                // show stores 1 and is rejected, the next stores 2 and is rejected, the third
                // stores 3, clears both entries and proceeds.
                if (Constants.mLimitShowParam.containsKey(mAdUnitId) && Constants.mLimitShowParam.get(mAdUnitId)) {
                    if (Constants.mLimitShowFrequency.containsKey(mAdUnitId)) {
                        int showfrequency = Constants.mLimitShowFrequency.get(mAdUnitId);
                        Constants.mLimitShowFrequency.remove(mAdUnitId);
                        showfrequency = showfrequency + 1;
                        Constants.mLimitShowFrequency.put(mAdUnitId, showfrequency);
                        if (showfrequency < mFrequency) {
                            if (mHkAdListener != null) {
                                L.e("request limit");
                                mHkAdListener.onAdFailedLoad(21);
                            }
                            return;
                        } else {
                            Constants.mLimitShowParam.remove(mAdUnitId);
                            Constants.mLimitShowFrequency.remove(mAdUnitId);
                        }
                    } else {
                        // First load after a show: with mFrequency 0 or 1 it proceeds and stores
                        // no count, so the show flag stays set but no later load is blocked.
                        if (1 < mFrequency) {
                            Constants.mLimitShowFrequency.put(mAdUnitId, 1);
                            if (mHkAdListener != null) {
                                L.e("request limit");
                                mHkAdListener.onAdFailedLoad(21);
                            }
                            return;
                        }
                    }
                }
                // start request ad
                excuteAdRequest();
            }
            else
            {
                L.e_r("init config data fail");
            }
        } else {
            L.e_r("Ad unitId is null");
            return;
        }
    }

    /**
     * Returns without a request or callback when serverAdUrl is not a valid URL.
     */
    private void requestAdFromServer() {
        if (URLUtil.isValidUrl(serverAdUrl)) {
            final long requestStartTime = System.currentTimeMillis();
            // Captured so the callbacks report against the platform of this request even if a
            // later attempt replaces currentPlatForm.
            final PlatFormAlgEntity requestPlatForm = currentPlatForm;
            L.i_r("start intersitial Ad request...");
            Response.Listener<String> l = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // An empty body counts as a failed load for this platform.
                    if (response == null || "".equals(response)) {
                        notifyServerAdFailed(requestPlatForm);
                    } else {
                        L.i_r("intersitial Ad request success");

                        if (mContext != null && mAdWebview == null) {
                            // mContext must be an Activity here, or the cast throws.
                            initView((Activity) mContext);
    						mAdWebview.setStarttime(requestStartTime);
                        }
                        // Loaded is signalled before the HTML is loaded into the WebView. The
                        // WebView is then paused until the dialog's show listener resumes it. The
                        // tactics' timeout is stopped, as for a mediated ad.
                        mTacticsInterstitial.onAdLoaded();
                        isLoaded = true;
                        if (mHkAdListener != null) {
                            mHkAdListener.onAdLoaded(mAdUnitId);
                        }
    					// Session ids are set before the HTML is loaded so the WebView has them
    					// from the start.
    					mAdWebview.setSessionId(sessionId);
    					mAdWebview.setcSessionId(cSessionId);
                        mAdWebview.loadDataWithBaseURL(null, response,
                                "text/html", "utf-8", null);
                        if (mAdWebview != null) {
                            mAdWebview.pause();
                        }
                    }

                }
            };
            Response.ErrorListener el = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        if (error.networkResponse != null
                                && error.networkResponse.data != null) {
                            // Logs the server's error body when there is one, otherwise the Volley
                            // error class.
                            L.e_r("Ad request error : %1$s",
                                    new String(error.networkResponse.data));
                        } else {
                            L.e_r("Ad request error : %1$s",
                                    error.getClass().getName());
                        }
                    }
                    notifyServerAdFailed(requestPlatForm);
                }
            };

            // A WebView kept from an earlier load gets this request's start time; a new one gets
            // it when created in the response listener.
            if (mAdWebview != null) {
                mAdWebview.setStarttime(requestStartTime);
            }

            // The parameters from getParams are sent to serverAdUrl with "?" appended.
            RequestManager.getInstance(mContext).getAdContent(mContext, "",
                    serverAdUrl + "?", getParams(), l, el);
            // Platform id 2 marks requests to the SDK's own server.
            EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(
                    2, mAdUnitId, currentPlatForm.getUnid(), sessionId,
                    4,currentPlatForm.isReport()));
        }
    }

    /**
     * showDialog shows the mediated ad, or else a loaded ad from the SDK's own server in mDialog;
     * it returns false when there is neither. Calling it clears isLoaded and arms the
     * show-frequency limit for this unit even if show() fails.
     */
    public boolean showDialog() {
        boolean show = false;
        if (mMediatorInterstitialAd != null) {
            // The flag set here makes the next loadAd apply the frequency limit for this unit.
            Constants.mLimitShowParam.put(mAdUnitId, true);
            show = mMediatorInterstitialAd.show();
        } else if (isLoaded && mDialog != null) {
            Constants.mLimitShowParam.put(mAdUnitId, true);
            mDialog.show();
            show = true;
        }
        isLoaded = false;
        return show;
    }

    /**
     * Server failures count toward the tactics' all-failed decision and reach the app as code 4,
     * once per load.
     */
    private void notifyServerAdFailed(PlatFormAlgEntity platForm) {
        boolean allFail = mTacticsInterstitial.onLoadFail(platForm);
        if (allFail && !isCallbackApp && mHkAdListener != null) {
            mHkAdListener.onAdFailedLoad(4);
            isCallbackApp = true;
        }
    }

    /**
     * Creates the mediated ad lazily; it is kept across attempts until closeDialog destroys it.
     */
    private void initMediator() {
        if (mMediatorInterstitialAd == null) {
            mMediatorInterstitialAd = new MediatorInterstitialAd(mContext);
        }
    }

}
