/*
 * Hosts a mediated banner ad inside a FrameLayout. loadAd creates a banner adapter from the
 * request's adapter class, and render turns the platform entity into server parameters and asks
 * that adapter for a banner. switchOtherView later swaps the adapter's view into this container.
 * The adapter, listener, request and size live in fields shared by these steps, so the setters
 * must run before loadAd. An adapter is reused while consecutive requests name the same class, and
 * is destroyed and replaced when the class changes; isAllowSwith records which case happened so
 * that one view swap can be skipped.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.zalvilor.android.adsdk.R;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkBannerAdapter;

import java.util.Map;

/**
 * <pre>
 * 根据广告ID请求广告。传入 Activity环境
 *
 * 传入广告SIZE，
 *
 *
 * 调用方法：<br>
 *   1.创建 MediatorAdView mediatorAdView <br>
 *   2.mediatorAdView.setMeadiatorListener(hawkAdapterListener) <br>
 *   3.mediatorAdView.setUnitId                              <br>
 *   4.mediatorAdView.setAdListener(hawkAdListener)          <br>
 *   5.mediatorAdView.loadAd(hawkAdRequest, platForm)        <br>
 *   6.线性布局中添加 mediatorAdView --> linearlayout.addview <br>
 * </pre>
 */
public class MediatorAdView extends FrameLayout {

    private Context mContext;
    /**
     * Current banner adapter. It is null before the first loadAd, after destory, or when
     * instantiation failed, and render does nothing while it is null.
     */
    private HawkBannerAdapter mNewBannerAdapter;
    private HawkAdListener mHawkAdListener;
    private HawkAdRequest mHawkAdRequest;
    private String adSizeStr;
    private HkMediatorAdSize mHkAdSize;
    private String adUnitidStr;
    private HawkAdapterListener mHawkAdapterListener;
    /**
     * Adapter class used by the last loadAd, compared by identity to decide whether the existing
     * adapter can be kept.
     */
    private Class<? extends BaseAdAdapter> mLastClazz;
    /**
     * Starts true so the first switchOtherView swaps in the view. loadAd sets it false when the
     * platform is unchanged, and switchOtherView resets it to true after skipping one swap.
     */
    private boolean isAllowSwith = true;

    /**
     * No attributes are read here, so setAdSize must be called before loadAd or mHkAdSize is still
     * null when it is passed to the adapter.
     */
    public MediatorAdView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MediatorAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MediatorAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Returns null when the class cannot be instantiated or its no-argument constructor is not
     * accessible; that failure is only logged.
     */
    private HawkBannerAdapter getHawkBannerAdapter(Class<? extends BaseAdAdapter> clazz) {
        HawkBannerAdapter newAdapter = null;
        try {
            // Throws ClassCastException, which is not caught, if the class is an BaseAdAdapter but not
            // a HawkBannerAdapter.
            newAdapter = (HawkBannerAdapter) clazz.newInstance();
        } catch (InstantiationException e) {
            AdLog.logException(e);
        } catch (IllegalAccessException e) {
            AdLog.logException(e);
        }
        return newAdapter;
    }

    //初始化View，获取传入的数据
    private void init(Context context, AttributeSet attrs) {
        // The cast requires an Activity context; any other Context throws ClassCastException when
        // the view is inflated from XML.
        this.mContext = (Activity) context;
        // Reads hkAdSize from the ads styleable, so a layout that omits it makes construction
        // fail.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ads);
        this.adSizeStr = typedArray.getString(R.styleable.ads_hkAdSize);
        if (TextUtils.isEmpty(this.adSizeStr)) {
            throw new IllegalArgumentException("adSize cann't null");
        }
        prepare();
    }

    /**
     * At this point only adSizeStr has come from XML. setAdSize is the step that converts it into
     * mHkAdSize, while the unit id and listener are re-applied as currently stored.
     */
    private void prepare() {
        if (TextUtils.isEmpty(adSizeStr)) return;
        setUnitId(adUnitidStr);
        setAdSize(adSizeStr);
        setAdListener(mHawkAdListener);
    }


    /**
     * 组装平台参数并请求横幅广告
     */
    private void render(PlatFormAlgEntity platFormClazz) {
        if (mNewBannerAdapter == null) {
            return;
        }
        Bundle serverParameters = new Bundle();
        // Each server parameter for the platform is copied as a string into the Bundle handed to
        // the adapter.
        Map<String, String> extraMap = DataResolver.getServerParams(platFormClazz);
        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
            serverParameters.putString(entry.getKey(), entry.getValue());
        }
        // This only logs; the request still goes out with a null adapter listener.
        if (mHawkAdapterListener == null) {
            AdLog.logError("(HawkAdListener 为null，请在调用loadAd()之前setAdListener()！)");
        }
        // An adapter that reports itself unusable gets no request; instead the app's listener, if
        // set, receives failure code 20.
        boolean transformToBannerAdapter = mNewBannerAdapter.isUseable();
        if (transformToBannerAdapter) {
            mNewBannerAdapter.requestBannerAd(mContext, mHawkAdapterListener, serverParameters, mHkAdSize, mHawkAdRequest, null);
        } else {
            if (mHawkAdListener != null) {
                mHawkAdListener.onAdFailedToLoad(20);
            }
        }
    }

    /**
     * 当前容器销毁的时候调用
     */
    public void destory() {
        // Destroys the adapter and drops the context reference; render then returns early while
        // the adapter stays null.
        if (mNewBannerAdapter != null) {
            mNewBannerAdapter.onDestroy();
            mNewBannerAdapter = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    protected void onResume() {

    }

    protected void onPause() {

    }

    protected void onStart() {


    }

    protected void onStop() {

    }


    /**
     * 按请求中的 adapter 加载横幅广告，平台变化时重新创建 adapter
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd(HawkAdRequest hawkAdRequest, final PlatFormAlgEntity platForm) {

        this.mHawkAdRequest = hawkAdRequest;
        if (hawkAdRequest.getClass() != null) {
            Class<? extends BaseAdAdapter> aClass = hawkAdRequest.getAdapterClazz();
            if (aClass == null) {
                throw new IllegalArgumentException("广告平台的adapter 不能为 null");
            }
            //平台发生变化
            if (aClass != mLastClazz) {
                // The old adapter is destroyed before its replacement is created, so this view
                // holds at most one live adapter.
                if (mNewBannerAdapter != null) {
                    mNewBannerAdapter.onDestroy();
                    mNewBannerAdapter = null;
                }
                mNewBannerAdapter = getHawkBannerAdapter(aClass);
                mLastClazz = aClass;
                // A new adapter's view is not yet shown, so the next switchOtherView must swap it
                // in.
                isAllowSwith = true;
            } else {//平台未发生变化
                // The adapter is reused, so the next switchOtherView call skips the swap and
                // re-arms the flag.
                isAllowSwith = false;
            }
            render(platForm);
        }

    }

    /**
     * 不设置，将不会收到通知
     */

    public void setAdListener(HawkAdListener hawkAdListener) {
        this.mHawkAdListener = hawkAdListener;
    }


    /**
     * 直接设置 adSize
     */
    public void setAdSize(@NonNull @HawkAdSize String adSizeStr) {
        this.adSizeStr = adSizeStr;
        // Converts the annotated size string into the HkMediatorAdSize passed on every banner
        // request.
        mHkAdSize = HawkAdSizeHelp.transformToTclAdSize(adSizeStr);
    }


    public void setMeadiatorListener(HawkAdapterListener listener) {
        this.mHawkAdapterListener = listener;
    }


    public void setUnitId(String unitId) {
        this.adUnitidStr = unitId;
    }

    /**
     * 当存在多个 MediatorAdView 时需要判断切换
     */
    public void switchOtherView() {
        // Example: two loads with the same class leave the flag false, so the first call here only
        // sets it back to true and keeps the current children, and a later call performs the swap.
        if (!isAllowSwith) {
            isAllowSwith = true;
            return;
        }
        if (mNewBannerAdapter != null) {
            // Existing children are cleared first so the container holds only the current
            // adapter's banner view.
            this.removeAllViews();
            View bannerView = mNewBannerAdapter.getBannerView();
            this.addView(bannerView);

        }
    }


}
