/*
 * Shows the result screen after a boost: a header that reports either a best-state message or the
 * amount of memory freed, and a list that fills in after a wave animation. Arguments packed by
 * getInstance are read in initData before initViews builds the header and the RecyclerView, so the
 * views see the parsed flags and strings. The list in mDatas is shared with RecommendAdapter, and
 * items are appended only once WaveFrameLayout reports onReboundFinished, which also starts a
 * native ad load into a separate container. An ad record can arrive before or after that point
 * through setAdData, insertAd or AdManager; mAdData holds at most one and onDestroy releases it.
 */
package com.ralsalia.calculator.boost.complete;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.ad.AdData;
import com.ralsalia.calculator.ad.AdManager;
import com.ralsalia.calculator.analytics.Analytics;
import com.ralsalia.calculator.analytics.EventParams;
import com.ralsalia.calculator.boost.complete.item.AdItem;
import com.ralsalia.calculator.boost.complete.item.HeadItem;
import com.ralsalia.calculator.boost.complete.model.RecommendItem;
import com.ralsalia.calculator.boost.ui.BoostActivity;
import com.ralsalia.calculator.boost.view.HeadFrameLayout;
import com.ralsalia.calculator.common.utils.ResourceUtils;
import com.ralsalia.calculator.fragment.BaseFragment;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.util.StatusBarHelper;
import com.zk.libthirdsdk.ads.SplashAdListener;
import com.zk.libthirdsdk.ads.SplashConfig;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import java.util.ArrayList;
import java.util.List;

public class CompleteFragment extends BaseFragment {

    private static final String TAG = "CompleteFragment";
    private RecommendAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private HeadFrameLayout mHeadFrameLayout;
    private WaveFrameLayout mWaveFrameLayout;
    /**
     * Same list instance handed to RecommendAdapter, so appending here changes what the adapter
     * reports; each change must be followed by a notify call.
     */
    final List<RecommendItem> mDatas = new ArrayList<>();
    private String mCleanedValue;
    private String mCleanedUnit;
    private boolean isBestState;
    private String boostString;
    /**
     * Set when the wave rebound ends; insertAd uses it to tell whether the list has already been
     * filled.
     */
    private boolean isWaveEnd = false;
    /**
     * The single ad shown in the list; it may be set before the views exist through setAdData, and
     * is released in onDestroy.
     */
    private AdData.AdInfo mAdData;

    /**
     * Stores the four values under the keys that initData reads back, so the key strings must
     * match on both sides.
     */
    public static CompleteFragment getInstance(boolean isBestState, String value, String unit, String boostString) {
        CompleteFragment fragment = new CompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBestState", isBestState);
        bundle.putString("cleanedValue", value);
        bundle.putString("cleanedUnit", unit);
        bundle.putString("boostString", boostString);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int inflateContentView() {
        return R.layout.result_fragment_complete;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {

        // Arguments must be parsed first, since initHeadLayout branches on isBestState and uses
        // the cleaned value, unit and boost text.
        initData();
        initViews();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults, false and null, which leads to the
        // non-best header.
        if (bundle != null) {
            isBestState = bundle.getBoolean("isBestState");
            mCleanedValue = bundle.getString("cleanedValue");
            mCleanedUnit = bundle.getString("cleanedUnit");
            boostString = bundle.getString("boostString");
        }
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColorRes(getActivity(),
                R.color.boost_text_green);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        mWaveFrameLayout = (WaveFrameLayout) findViewById(R.id.llyt_activity_root);
        mHeadFrameLayout = (HeadFrameLayout) findViewById(R.id.flyt_head);
        initHeadLayout();
        initRecyclerView();
    }

    private void initHeadLayout() {
        mHeadFrameLayout.setSmallImag(R.drawable.result_complete_icon2);

        // Best state clears both description lines and shows the same best-state string in both
        // title slots.
        if (isBestState) {
            mHeadFrameLayout.setDes("");
            mHeadFrameLayout.setDes2("");
            mHeadFrameLayout.setTitle(ResourceUtils.getString(getActivity(), R.string.result_junk_boost_best_state));
            mHeadFrameLayout.setTitle2(ResourceUtils.getString(getActivity(), R.string.result_junk_boost_best_state));

        } else {
            // A null or empty boost text leaves the description lines as they are.
            if (!TextUtils.isEmpty(boostString)){
                mHeadFrameLayout.setDes(boostString);
                mHeadFrameLayout.setDes2(boostString);
            }
            int color1 = ResourceUtils.getColor(getActivity(), R.color.white);
            int color2 = Color.parseColor("#FFC81A");
            // Builds a three-part title: the release label and the unit in color1 and the cleaned
            // value in color2, for example label, then 512, then MB; a null value or unit appears
            // as the text null through string concatenation.
            Spanned spanned = Html.fromHtml("<html><body>" +
                    "<font color=" + color1 + ">" + ResourceUtils.getString(getActivity(), R.string.result_boost_memory_release) + "</font>" +
                    "<font color=" + color2 + ">" + mCleanedValue + "</font>" +
                    "<font color=" + color1 + ">" + mCleanedUnit + "</font>" +
                    "</body></html>");
            mHeadFrameLayout.setTitle(spanned);
            mHeadFrameLayout.setTitle2(spanned);
        }
    }

    public void initRecyclerView() {
        // Looked up here so the rebound callback can pass it to loadNativeAdInfo later.
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_container_analysis);
        mAdapter = new RecommendAdapter(getContext(), mDatas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new FadeInUpAnimator(new DecelerateInterpolator()));
        mRecyclerView.setAdapter(mAdapter);

        // An ad supplied through setAdData before the views were built is handed to the adapter
        // now.
        if (mAdData != null) {
            mAdapter.setAdData(mAdData);
        }

        // The list stays empty until the rebound animation finishes; only then are items appended
        // and the native ad load started. The expand callback does nothing.
        mWaveFrameLayout.setListener(new WaveFrameLayout.WaveListener() {
            @Override
            public void onReboundFinished() {
                isWaveEnd = true;
                addDataToList();
                loadNativeAdInfo(adContainer);
            }

            @Override
            public void onExpandFinished() {

            }
        });
    }

    /**
     * Appends a head item and, when an ad is available, an ad item, then notifies the adapter of
     * the new range. position is the size before appending, so starting from an empty list it
     * inserts at 0 with a count of 1 or 2.
     */
    private void addDataToList() {
        final int position = mDatas.size();
        mDatas.add(new HeadItem());
        // If no ad has arrived yet, one is requested from AdManager with argument 3; a null result
        // leaves only the head item.
        if (mAdData == null) {
            mAdData = AdManager.getAd(3);
        }

        if (mAdData != null) {
            mDatas.add(new AdItem());
            mAdapter.setAdData(mAdData);

            // The show event is logged at the moment the ad item is added, carrying the ad's
            // source and id.
            Analytics.getInstance().logEvent("ad_boost_ad_show_pv",
                    EventParams.of(mAdData.adSource, mAdData.adId));
        }

        if (mAdapter != null) {
            final int count = mDatas.size() - position;
            // RecyclerView does not accept change notifications while it computes a layout, so in
            // that case the notification is posted 100 ms later.
            if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemRangeInserted(position, count);
                    }
                }, 100);
            } else {
                mAdapter.notifyItemRangeInserted(position, count);
            }
        }
    }

    /**
     * Accepts an ad that arrives later. The first ad is kept, and if the wave has ended and the
     * list holds just the head item, an ad item is appended at position 1 along with a new ad
     * binder. Before the wave ends, the stored ad is picked up by addDataToList instead. When an
     * ad is already held, the incoming one goes to AdManager.cacheAd.
     */
    public void insertAd(AdData.AdInfo adData) {
        if (mAdData == null) {
            mAdData = adData;
            if (mAdapter != null && mAdData != null && isWaveEnd && mDatas.size() == 1) {
                mDatas.add(new AdItem());
                mAdapter.refreshData(mDatas, mAdData);
                mAdapter.notifyItemInserted(1);

                Analytics.getInstance().logEvent("ad_boost_ad_show_pv",
                        EventParams.of(mAdData.adSource, mAdData.adId));
            }
        } else {
            AdManager.cacheAd(adData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.d(BoostActivity.TAG, "fragment onCreate");
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView = null;
        }

        // Clearing the field after release means a later insertAd treats the fragment as holding
        // no ad.
        if (mAdData != null) {
            AdData.release(mAdData);
            mAdData = null;
        }
    }

    /**
     * Stores the ad without touching the adapter; it reaches the list only if set before the wave
     * ends, through initRecyclerView or addDataToList.
     */
    public void setAdData(AdData.AdInfo adData) {
        mAdData = adData;
    }

    public static String getTAG() {
        return TAG;
    }


    /**
     * Asks SplashConfig to load a native ad into the given container. Every callback only logs,
     * except a click, which starts a new load into the same container.
     */
    public void loadNativeAdInfo(final FrameLayout adContainer) {

        SplashConfig.getInstance().loadNativeAd(getActivity(), adContainer,
                new SplashAdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG, "loadNativeAdAnalysis, onAdLoaded");
                    }
                    @Override
                    public void onAdClosed() {
                        Log.i(TAG, "loadNativeAdAnalysis, onAdClosed");
                    }
                    @Override
                    public void onAdFailed(String msg) {
                        Log.i(TAG, "loadNativeAdAnalysis, onAdFailed msg:" + msg);
                    }
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "loadNativeAdAnalysis, onAdShow");
                    }
                    @Override
                    public void onAdClicked() {
                        Log.i(TAG, "loadNativeAdAnalysis, onAdClicked");
                        loadNativeAdInfo(adContainer);
                    }
                });
    }
}
