/*
 * Builds a paged, draggable grid of feature cards, three by three per page, with indicator dots,
 * and forwards card taps to an IndexSelectListener while keeping a banner ad loaded in the ad
 * container. onCreateView inflates the layout once. initData then picks the card id order,
 * getPagesCount sizes the pager, initView wires the adapter, DragController and page listener, and
 * loadAD requests the banner. These steps run in that order because each reads fields the one
 * before it set. When the fragment becomes visible it may show a notification guide or rate dialog
 * and logs an entry event; when hidden it releases any held ad.
 */
package com.ralsalia.calculator.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.ad.AdData;
import com.ralsalia.calculator.ad.AdManager;
import com.ralsalia.calculator.ad.AdRequest;
import com.ralsalia.calculator.ad.AdRequestImpl;
import com.ralsalia.calculator.ad.AdSourceProvider;
import com.ralsalia.calculator.drag.DragContainer;
import com.ralsalia.calculator.drag.DragController;
import com.ralsalia.calculator.drag.d.CardDataManager;
import com.ralsalia.calculator.drag.d.ResDataStore;
import com.ralsalia.calculator.drag.manager.DragItemManager;
import com.ralsalia.calculator.drag.manager.DragViewPager;
import com.ralsalia.calculator.drag.manager.ViewPagerAdapter;
import com.ralsalia.calculator.drag.view.GridItemManagerLayout;
import com.ralsalia.calculator.entity.ResData;
import com.ralsalia.calculator.h.IndexSelectListener;
import com.ralsalia.calculator.record.BoostRecordManager;
import com.ralsalia.calculator.l.Analytics;
import com.ralsalia.calculator.l.CardNames;
import com.ralsalia.calculator.l.EventParams;
import com.ralsalia.calculator.m.CommonUtils;
import com.ralsalia.calculator.m.NetworkUtils;
import com.ralsalia.calculator.m.PreferenceHelper;
import com.ralsalia.calculator.f.NotificationGuideDialog;
import com.ralsalia.calculator.f.RateDialog;
import com.ralsalia.calculator.f.g.NotificationUtils;
import com.zk.libthirdsdk.ads.SplashAdListener;
import com.zk.libthirdsdk.ads.SplashConfig;

import java.util.ArrayList;
import java.util.List;

public class MyCenterFragment extends BaseFragment implements AdRequest.AdRequestListener {

    private static final String TAG = "MyCenterFragment";
    private View fragmentView;
    private FrameLayout mAdContainer;
    private AdRequest mAdRequest;
    /**
     * Time of the last tryShowAd display, in epoch milliseconds; isAdValid measures against it.
     */
    private long adShowRealTime = 0;
    private AdData.AdInfo mAdData;
    private static final int mCols = 3;
    private static final int mRows = 3;
    /**
     * Page count set by getPagesCount; it stays 0 when the card list is null or empty, which turns
     * off the indicator.
     */
    private int mPages;
    private DragContainer mDragContainer;
    private DragViewPager mViewPager;
    private ArrayList<ResData> resDataList;
    private LinearLayout mLayoutIndicator;
    private IndexSelectListener onIndexSelectListener;
    /**
     * Null until initView finds at least one page, so setPointSelected can rely on mPages being
     * non-zero whenever this list exists.
     */
    private List<ImageView> dotViewLists;
    private long adRequestTime;

    /**
     * Nulls mAdData after release so a later adRelease, onDestroy or tryShowAd does not touch the
     * released ad.
     */
    private void adRelease() {
        if (mAdData != null) {
            AdData.release(mAdData);
            mAdData = null;
        }
    }

    /**
     * Adds one dot per page with the first marked selected, matching the pager's first page;
     * dotViewLists must already exist.
     */
    private void addIndicator(int counter) {
        mLayoutIndicator.removeAllViews();
        for (int i = 0; i < counter; i++) {
            ImageView view = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 15;
            params.rightMargin = 15;
            if (i == 0) {
                view.setBackgroundResource(R.drawable.ic_indicator_select);
            } else {
                view.setBackgroundResource(R.drawable.ic_indicator_normal);
            }
            view.setEnabled(false);
            mLayoutIndicator.addView(view, params);
            dotViewLists.add(view);
        }
    }

    /**
     * Returns the ids 1 to 13 as strings, skipping 2, which gives 12 ids.
     */
    private ArrayList<String> createDefaultData() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            if (i != 2) {
                data.add(String.valueOf(i));
            }
        }
        return data;
    }

    private void initAdData() {
        mAdRequest = new AdRequestImpl(AdSourceProvider.getInstance(), 1);
        mAdRequest.setListener(this);
    }

    private void initData() {
        ArrayList<String> ids;
        String ritems = ResDataStore.getInstance().getString(ResDataStore.KEY_ORDER);
        // A stored order is parsed. An empty or unparsable result falls back to the default ids; a
        // usable one gets ids 12 and 13 appended at the end when missing, so the id list always
        // holds both.
        if (!ritems.isEmpty()) {
            ids = ResDataStore.getInstance().parseList(ritems);
            if (ids == null || ids.isEmpty()) {
                ids = createDefaultData();
            } else {
                if (!ids.contains(String.valueOf(12))) {
                    ids.add(String.valueOf(12));
                }
                if (!ids.contains(String.valueOf(13))) {
                    ids.add(String.valueOf(13));
                }
            }
            resDataList = CardDataManager.getInstance().buildCards(ids, 1);
        } else {
            ids = createDefaultData();
            resDataList = CardDataManager.getInstance().buildCards(ids, 1);
        }
        getPagesCount();
        initView(fragmentView);
        loadAD();
    }

    /**
     * The controller is linked both ways: the container and the pager each hold it, and it holds
     * the pager.
     */
    private void initDragController() {
        DragController dragController = new DragController(mDragContainer);
        mDragContainer.setDragController(dragController);
        dragController.setViewPager(mViewPager);
        dragController.attachViewPager(mViewPager);
        mViewPager.setDragController(dragController);
    }

    private void initLinkAgeEvent() {
        addIndicator(mPages);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the adapter's current grid page gets the new index, and the dots move only
                // when that view exists.
                ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
                if (viewPagerAdapter != null) {
                    GridItemManagerLayout gridItemManagerLayout = viewPagerAdapter.getCurrentView();
                    if (gridItemManagerLayout != null) {
                        gridItemManagerLayout.setPageIndex(position);
                        setPointSelected(position);
                    }
                }
                // Fires each time the second page, index 1, is selected.
                if (position == 1) { // slide to menu 2
                    Analytics.getInstance().logEvent("navi_slide_left_pv");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView(View fragmentView) {
        mDragContainer = fragmentView.findViewById(R.id.drag_container);
        mViewPager = fragmentView.findViewById(R.id.view_pager);
        mLayoutIndicator = fragmentView.findViewById(R.id.ll_page_indicator);
        mAdContainer = fragmentView.findViewById(R.id.ad_container);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getContext(), resDataList);
        viewPagerAdapter.setParameter(mRows, mCols, mPages);

        mViewPager.setAdapter(viewPagerAdapter);
        initDragController();
        // With zero pages no dots or page listener are set up, and dotViewLists stays null.
        if (mPages != 0) {
            dotViewLists = new ArrayList<>();
            initLinkAgeEvent();
        }
        viewPagerAdapter.setOnItemClick(new DragItemManager.OnItemClickListener() {
            @Override
            public void onItemClick(ResData data, int pageIndex) {
                onGridItemClick(data);
            }
        });
    }

    /**
     * True only when more than 1500 ms have passed since the last shown ad: for an ad shown at t,
     * a check at t+1500 gives false and one at t+1501 gives true.
     */
    private boolean isAdValid() {
        long current = System.currentTimeMillis();
        //Interval of at least 1.5s
        return current - adShowRealTime > 1500;
    }

    private void loadAD() {
        // Banner requests go through SplashConfig, not mAdRequest; a click starts a fresh banner
        // load, while the other callbacks only log.
        SplashConfig.getInstance().loadBannerAd(getLifecycleActivity(), mAdContainer, new SplashAdListener() {
            @Override
            public void onAdShow() {
                Log.d(TAG, "loadBannerAd2, onAdShow");
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d(TAG, "loadBannerAd2, onAdFailed msg：" + msg);
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "loadBannerAd2, onAdClicked");
                loadAD();
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "loadBannerAd2, onAdClosed");

            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "loadBannerAd2, onAdLoaded");
            }
        });
    }

    private void onGridItemClick(ResData data) {
        selectIndex(data);
        // CardNames.names is indexed by the card's mId, so every card id must be a valid index
        // there.
        Analytics.getInstance().logEvent("navi_function_click",
                EventParams.of("function", CardNames.names[data.mId]));
    }

    /**
     * Logs either a connected event carrying the network type or a disconnected one, then always
     * the general ad page view.
     */
    private void pvReport() {
        if (CommonUtils.isNetworkAvailable(getContext())) { // Network connection available
            Analytics.getInstance().logEvent("ad_navi_ad_net_pv",
                    EventParams.of("network", NetworkUtils.getNetworkType(getContext())));
        } else {
            Analytics.getInstance().logEvent("ad_navi_ad_disnet_pv");
        }
        Analytics.getInstance().logEvent("ad_navi_ad_pv");
    }

    private void selectIndex(ResData data) {
        if (onIndexSelectListener != null) {
            onIndexSelectListener.onIndexSelected(data.mId);
        }
    }

    private void setPointSelected(int index) {
        if (dotViewLists != null) {
            // index % mPages maps any position onto a dot: with 2 pages, position 3 selects dot 1.
            // mPages is non-zero here because dotViewLists exists only when it is.
            for (int i = 0; i < mPages; i++) {
                if (index % mPages == i) {
                    dotViewLists.get(i).setBackgroundResource(R.drawable.ic_indicator_select);
                } else {
                    dotViewLists.get(i).setBackgroundResource(R.drawable.ic_indicator_normal);
                }
            }

        }
    }

    private void tryShowAd() {
        // Without a container, the ad is handed back to AdManager's cache instead of being shown.
        if (mAdData != null && mAdData.adView != null) {
            if (mAdContainer == null) {
                AdManager.cacheAd(mAdData);
                return;
            }

            mAdContainer.removeAllViews();
            mAdContainer.addView(mAdData.adView);
            mAdContainer.setVisibility(View.VISIBLE);
            // The show time feeds isAdValid, and a new banner load starts right after the display.
            adShowRealTime = System.currentTimeMillis();
            startLoadAd();

            Analytics.getInstance().logEvent("ad_navi_ad_show_pv",
                    EventParams.ofAd(mAdData.source, mAdData.id));
        }
    }

    @Override
    public void onAdDataChange(AdData.AdInfo adInfo) {
    }

    /**
     * Ceiling division by the 9 cards per page: 12 cards give 12 / 9 = 1 with remainder 3, so 2
     * pages, while 9 cards give exactly 1.
     */
    public void getPagesCount() {
        if (resDataList != null && !resDataList.isEmpty()) {
            int itemCount = resDataList.size();
            int pages = itemCount / (mCols * mRows);
            if (itemCount % (mCols * mRows) != 0) {
                pages += 1;
            }
            mPages = pages;
        }
    }

    public boolean isShowRedDot() {
        // True only when boost recording is enabled and neither the settings red-dot click nor the
        // switch-page entry has been recorded.
        if (BoostRecordManager.getInstance(getContext()).isEnabled()
                && !PreferenceHelper.getDefault().getBoolean("is_setting_red_dot_click")
                && !PreferenceHelper.getDefault().getBoolean("is_already_enter_switch_page")) {
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_my_center, container, false);
        }
        // initData runs on every view creation, even when the cached view is reused, so it
        // rebuilds the adapter and requests another banner.
        initData();
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // Detaching both listeners keeps the request from calling back into this destroyed
        // fragment.
        if (mAdRequest != null) {
            mAdRequest.setListener(null);
            mAdRequest.setAdListener(null);
        }
        if (mAdData != null) {
            // The animation is cleared before release because stopAdAnim reads mAdData.adView.
            stopAdAnim();
            AdData.release(mAdData);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAdAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner reloads on resume only while this fragment is the one shown to the user.
        if (getUserVisibleHint()) {
            loadAD();
        }
    }

    public void setOnIndexListener(IndexSelectListener onIndexSelectListener) {
        this.onIndexSelectListener = onIndexSelectListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The dialog path runs only when is_ok_button_click is set; showDialog clears that
            // flag once a dialog appears.
            if (PreferenceHelper.getDefault().getBoolean("is_ok_button_click", false)
                    && getContext() != null) {
                showDialog(getContext());
            }
            Analytics.getInstance().logEvent("navi_enter_pv",
                    EventParams.of("network", String.valueOf(CommonUtils.isNetworkAvailable(getContext()))));
        } else {
            // Hiding releases the held native ad; the banner in mAdContainer is left as it is.
            adRelease();
        }
    }

    public void showDialog(Context context) {
        if (context == null) {
            return;
        }
        Dialog dialog = null;
        // With notifications enabled, the guide dialog is built on every call and its first-show
        // flag is cleared; otherwise the rate dialog is built at most once, tracked by
        // is_rate_dialog_show.
        if (NotificationUtils.isNotificationEnabled(context)) {
            dialog = new NotificationGuideDialog(context);
            PreferenceHelper.getPreferences("dialog_sp_name").putBoolean("is_first_show_notification_guide_dialog", false);
        } else if (!PreferenceHelper.getPreferences("dialog_sp_name").getBoolean("is_rate_dialog_show")) {
            dialog = new RateDialog(context);
            PreferenceHelper.getPreferences("dialog_sp_name").putBoolean("is_rate_dialog_show", true);
        }

        // If neither dialog was chosen, is_ok_button_click stays set, so the next visible call
        // tries again; a shown dialog cannot be dismissed by back presses or outside taps.
        if (dialog != null && !dialog.isShowing()) {
            PreferenceHelper.getDefault().putBoolean("is_ok_button_click", false);
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    public void startLoadAd() {
        Log.d("NativeViewBuild", "startLoadAd = -----------");
        loadAD();
    }

    /**
     * Clears any animation on the call-to-action view inside the held ad view; does nothing when
     * there is no ad, ad view or button.
     */
    public void stopAdAnim() {
        if (mAdData != null) {
            View mAdView = mAdData.adView;
            if (null != mAdView) {
                View view = mAdView.findViewById(R.id.ad_call_to_action);
                if (view != null) {
                    view.clearAnimation();
                }
            }
        }
    }

}
