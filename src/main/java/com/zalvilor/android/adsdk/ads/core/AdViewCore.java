package com.zalvilor.android.adsdk.ads.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.android.adsdk.R;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.HkAdSize;
import com.zalvilor.android.adsdk.ads.HkBaseAdView;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoClose;
import com.zalvilor.android.adsdk.ads.internal.report.RepoFailed;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;
import com.zalvilor.android.adsdk.ads.internal.report.RepoSuccess;
import com.zalvilor.android.adsdk.ads.mediator.BannerTactics;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.MediatorAdView;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.ErrorCode;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.UUID;

/**
 * The banner behind HkBaseAdView: BannerTactics picks the placement's networks in turn (timeout,
 * failover, a new ad every adFreqTime seconds), and a MediatorAdView inside the host view loads the
 * chosen network's banner and shows it. Events go to the app's HkAdListener and to EventTrace.
 */
public class AdViewCore {

    private static final String[] SIZE_NAMES = {"BANNER", "FULL_BANNER", "LARGE_BANNER", "LEADERBOARD",
            "MEDIUM_RECTANGLE", "WIDE_SKYSCRAPER", "SMART_BANNER"};

    private final HkBaseAdView mHost;
    private final Context mContext;
    private String mAdUnitId;
    private HkAdSize mAdSize;
    private HkAdListener mAdListener;
    private HkAdRequest mAdRequest;
    private BannerTactics mBannerTactics;
    private MediatorAdView mMediatorAdView;
    private PlatFormAlgEntity currentPlatForm;
    private String sessionId;
    private long startTime;
    private boolean isCallbackApp;
    private final HawkAdapterListenerForwder mForwarder = new HawkAdapterListenerForwder();

    private class HawkAdapterListenerForwder implements HawkAdapterListener {

        @Override
        public void onAdLoaded(BaseAdAdapter baseAdAdapter) {
            mBannerTactics.loadAdSuccess();
            mMediatorAdView.switchOtherView();
            L.i("横幅广告加载成功, 当前平台: " + baseAdAdapter.getSdkName());
            EventTrace.getInstance(mContext, false).repoEvent(new RepoSuccess(baseAdAdapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, System.currentTimeMillis() - startTime, 4,
                    currentPlatForm.isReport()));
            EventTrace.getInstance(mContext, false).repoEvent(new RepoShow(baseAdAdapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, 4));
            if (mAdListener != null) {
                mAdListener.onAdLoaded(mAdUnitId);
                mAdListener.onAdShowed();
            }
        }

        @Override
        public void onAdFailedToLoad(BaseAdAdapter baseAdAdapter, @ErrorCode int errorCode) {
            PlatFormAlgEntity platForm = currentPlatForm;
            EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(platForm.getId(), errorCode, mAdUnitId,
                    platForm.getUnid(), sessionId, 4, platForm.isReport()));
            L.e("横幅广告加载失败 errorCode = " + errorCode + " 当前平台 = " + platForm.getName());
            // The next network is tried at once; the app hears of the failure when none is left.
            mBannerTactics.loadFail();
            if (mBannerTactics.isAllFail() && !isCallbackApp) {
                isCallbackApp = true;
                if (mAdListener != null) {
                    mAdListener.onAdFailedLoad(ErrorCodeUtils.convertErrorCode(errorCode, platForm.getId()));
                }
            }
        }

        @Override
        public void onAdOpened(BaseAdAdapter baseAdAdapter) {
            if (mAdListener != null) {
                mAdListener.onAdOpen();
            }
        }

        @Override
        public void onAdClosed(BaseAdAdapter baseAdAdapter) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClose(baseAdAdapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, currentPlatForm.isReport()));
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdLeftApplication(BaseAdAdapter baseAdAdapter) {
        }

        @Override
        public void onAdClicked(BaseAdAdapter baseAdAdapter) {
            EventTrace.getInstance(mContext, false).repoEvent(new RepoClick(baseAdAdapter.getSdkType(), mAdUnitId,
                    currentPlatForm.getUnid(), sessionId, 4));
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
        }
    }

    public AdViewCore(HkBaseAdView host, AttributeSet attrs) {
        mHost = host;
        mContext = host.getContext();
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ads);
            mAdSize = HkAdSize.getAdSize(typedArray.getString(R.styleable.ads_hkAdSize));
            typedArray.recycle();
        }
    }

    public AdViewCore(HkBaseAdView host, String adUnitId, String adSizeName) {
        this(host, null);
        mAdUnitId = adUnitId;
        mAdSize = HkAdSize.getAdSize(adSizeName);
    }

    /**
     * Starts a new round over the placement's networks; the banner then refreshes by itself.
     * Throws when no size is set.
     */
    public void loadAd(HkAdRequest adRequest) {
        mAdRequest = adRequest;
        if (mAdUnitId == null) {
            L.e_r("Ad unitId is null");
            return;
        }
        if (mMediatorAdView == null) {
            mMediatorAdView = new MediatorAdView(mContext);
            mMediatorAdView.setMeadiatorListener(mForwarder);
            mHost.addView(mMediatorAdView);
        }
        mMediatorAdView.setAdSize(sizeName(mAdSize));
        mMediatorAdView.setUnitId(mAdUnitId);
        if (mBannerTactics != null) {
            mBannerTactics.destory();
        }
        isCallbackApp = false;
        mBannerTactics = new BannerTactics(mContext, mAdUnitId) {
            @Override
            public void onError(@ErrorCode int errorCode) {
                EventTrace.getInstance(mContext, false).repoEvent(new RepoFailed(-1, 2, mAdUnitId, null, sessionId, 4, false));
                if (mAdListener != null) {
                    mAdListener.onAdFailedLoad(errorCode);
                }
            }

            @Override
            public void fetcherADFromPlatForm(PlatFormAlgEntity platForm) {
                fetch(platForm);
            }
        };
        mBannerTactics.loadAd();
    }

    private void fetch(PlatFormAlgEntity platForm) {
        currentPlatForm = platForm;
        startTime = System.currentTimeMillis();
        sessionId = UUID.nameUUIDFromBytes(String.valueOf(startTime).getBytes()).toString();
        isCallbackApp = false;
        if (platForm.getPlatformClazz() == null) {
            // Only mediated networks serve banners; the SDK's own server (port type 2) has none, so
            // it fails as an unusable adapter once the tactics have marked it loading.
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForwarder.onAdFailedToLoad(null, 20);
                }
            });
            return;
        }
        HawkAdRequest request = new HawkAdRequest();
        request.addNetWork(platForm.getPlatformClazz(), null);
        if (mAdRequest != null) {
            request.setLocation(mAdRequest.getLocation());
        }
        EventTrace.getInstance(mContext, false).repoEvent(new RepoRequest(platForm.getId(), mAdUnitId,
                platForm.getUnid(), sessionId, 4, platForm.isReport()));
        mMediatorAdView.loadAd(request, platForm);
    }

    private static String sizeName(HkAdSize adSize) {
        for (String name : SIZE_NAMES) {
            if (HkAdSize.getAdSize(name) == adSize) {
                return name;
            }
        }
        throw new IllegalArgumentException("adSize cann't null");
    }

    public void close() {
        mHost.setVisibility(View.GONE);
    }

    public void show() {
        mHost.setVisibility(View.VISIBLE);
    }

    public void pause() {
        if (mBannerTactics != null) {
            mBannerTactics.pause();
        }
    }

    public void resume() {
        if (mBannerTactics != null) {
            mBannerTactics.resume();
        }
    }

    public void destroy() {
        if (mBannerTactics != null) {
            mBannerTactics.destory();
        }
        if (mMediatorAdView != null) {
            mMediatorAdView.destory();
            mHost.removeView(mMediatorAdView);
            mMediatorAdView = null;
        }
    }

    public HkAdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(HkAdSize adSize) {
        mAdSize = adSize;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public HkAdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(HkAdListener adListener) {
        mAdListener = adListener;
    }
}
