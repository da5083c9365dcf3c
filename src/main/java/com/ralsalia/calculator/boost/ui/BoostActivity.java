/*
 * Runs a memory boost screen: onCreate sets up the layout, starts an optional ad load and asks the
 * clean plugin's boost manager to start. If the boost starts, a rocket animation plays and its
 * finish listener shows the result; if it does not start, the result appears at once. The result
 * step swaps the rocket for a green background, a visible toolbar and a CompleteFragment. The ad
 * reaches that fragment either when the fragment is created or later through onAdDataChange,
 * whichever happens second. Back and the close button both return to MainActivity.
 */
package com.ralsalia.calculator.boost.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ralsadex.clean.plugin.CleanPluginHost;
import com.ralsadex.clean.plugin.callback.CleanResultCallback;
import com.ralsadex.clean.plugin.model.CleanResults;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.ad.AdData;
import com.ralsalia.calculator.ad.AdRequest;
import com.ralsalia.calculator.ad.AdRequestImpl;
import com.ralsalia.calculator.ad.AdSourceProvider;
import com.ralsalia.calculator.ad.AdSwitch;
import com.ralsalia.calculator.analytics.Analytics;
import com.ralsalia.calculator.analytics.EventParams;
import com.ralsalia.calculator.boost.complete.CompleteFragment;
import com.ralsalia.calculator.boost.view.RocketAnimatorView;
import com.ralsalia.calculator.boost.view.RocketControl;
import com.ralsalia.calculator.common.utils.ResourceUtils;
import com.ralsalia.calculator.common.utils.SizeFormatter;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.record.BoostRecordManager;
import com.ralsalia.calculator.util.StatusBarHelper;
import com.ralsalia.calculator.utils.NetworkUtil;

public class BoostActivity extends BaseActivity implements AdRequest.AdRequestListener {

    private AdRequest mAdRequest;
    private AdData.AdInfo mAdData;
    public static final String CHECKED_SIZE = "checkdedSize";
    public static final String FORCE_STOPPING = "force_stopping";
    public static String TAG = BoostActivity.class.getSimpleName();
    private boolean mIsForceStop = false;
    private long mCheckedSize;
    private FrameLayout mCleanCompleteLayout;
    private Toolbar mActionBarLayout;
    RocketAnimatorView mRocketAnimatorView;
    private ViewGroup mRootLayout;
    private CompleteFragment fragment;
    private boolean isSendAdData = false;


    private void boost() {
        // startBoost returns false when the boost did not begin. onStart launches the rocket
        // animation, and onResult is empty, so the result page is driven by the animation ending
        // rather than by the boost result.
        boolean isStart = CleanPluginHost.instance().getBoostManager().startBoost(this, new CleanResultCallback<CleanResults.BoostResult>() {
            @Override
            public void onStart() {
                startBoostAnim();
            }

            @Override
            public void onResult(CleanResults.BoostResult reuslt) {
            }
        });
        Log.d("BoostActivity", "isStart =" +  isStart);
        if(!isStart){
            Log.d("BoostActivity", "isStart 结果页的展示=");
            showComplete(true,0);
        }
    }

    // Pretends a random 1-5% of the used memory was released
    private Pair<Long, Integer> getReleaseSize() {
        // Math.random() is in [0,1), so the expression lies in [1,6) and the cast truncates it to
        // 1..5. For example, 0.73 gives 4.65, so 4 and percent 0.04; with 2,000,000,000 bytes in
        // use that yields 80,000,000.
        int no = (int) ((Math.random() * (6 - 1) + 1));
        float percent = no / 100f;
        long releaseSize = (long) (CleanPluginHost.instance().getBoostManager().getUsedMemory(this) * percent);
        return new Pair<>(releaseSize, no);
    }

    private void initAdData() {
        mAdRequest = new AdRequestImpl(AdSourceProvider.getInstance(), 3);
        mAdRequest.setListener(this);
    }


    private void initView() {
        mRootLayout = findViewById(R.id.root_layout);
        mRocketAnimatorView = findViewById(R.id.rocket_anim_view);
        mActionBarLayout = findViewById(R.id.toolbar);
        ImageView imageClose = mActionBarLayout.findViewById(R.id.image_close);
        // The toolbar stays hidden while the rocket plays; showComplete makes it visible again.
        mActionBarLayout.setVisibility(View.GONE);
        mCleanCompleteLayout = findViewById(R.id.clean_complete);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoostActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showComplete(boolean isSuccess, int releaseSize) {
        mRocketAnimatorView.setVisibility(View.GONE);
        mActionBarLayout.setVisibility(View.VISIBLE);
        mCleanCompleteLayout.setVisibility(View.VISIBLE);
        initResultView();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fresh random figure is drawn on every call and written into mValueAndUnit as a
        // formatted value and unit.
        Pair<Long, Integer> releasePair = getReleaseSize();
        SizeFormatter.formatSize(releasePair.first, mValueAndUnit);
        // true arrives only from boost() when the boost did not start, and it yields a fragment
        // with no size or title. The animation path passes false and gets the freed size plus a
        // title such as the speed-up string followed by 4%; only that path records a boost.
        if (isSuccess) {
            fragment = CompleteFragment.getInstance(true, null, null, null);
        } else {
            String title = ResourceUtils.getString(this, R.string.boost_speed_up) + " " + releasePair.second + "%";
            fragment = CompleteFragment.getInstance(false, mValueAndUnit[0], mValueAndUnit[1], title);
            BoostRecordManager.getInstance(this).recordBoost();
         }
        fragmentTransaction.replace(mCleanCompleteLayout.getId(),
               fragment, CompleteFragment.getTAG());
        // If the ad arrived before this point it is handed over now, and isSendAdData stops
        // onAdDataChange from inserting it again.
        if (mAdData != null){
            fragment.setAdData(mAdData);
            isSendAdData = true;
        }
        try {
            // A state-loss commit lets the transaction run even when the callback arrives after
            // the activity has saved its state, where commit() would throw IllegalStateException.
            // Any other exception is only printed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startBoostAnim() {
        RocketControl.RocketAnimationListener cb = new RocketControl.RocketAnimationListener() {
            @Override
            public void onFinish(boolean isSuccess, Object hasAdObj) {
                // The result page is shown whether or not the animation completed; isSuccess is
                // only logged.
                showComplete(false, 0);
                NLog.d(TAG, String.format("动画是否走完 ：%s", isSuccess));
            }
        };
        mRocketAnimatorView.startRocketAnimation(false, cb, 0, true,2000);
    }

    /**
     * SizeFormatter fills two slots: index 0 is the number and index 1 the unit, passed in that
     * order to CompleteFragment.
     */
    String[] mValueAndUnit = new String[2];
    public void initResultView(){
        int bgColor = ResourceUtils.getColor(this,R.color.boost_text_green);
        mRootLayout.setBackgroundColor(bgColor);
        setTitleBarColor(bgColor);
    }

    @Override
    public void onAdDataChange(AdData.AdInfo adInfo) {
        this.mAdData = adInfo;
        // Before the fragment exists only the field is kept, for showComplete to pass on. After
        // that the ad is inserted directly, unless it was already given at creation.
        if (fragment != null && !isSendAdData){
            fragment.insertAd(adInfo);
        }
    }

    @Override
    public boolean onBackClick() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        // The base handling then asks registered fragments and calls finish again if none of them
        // consumes back.
        return super.onBackClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setStatusBarColorRes(this, R.color.boost_bg_orange);
        setContentView(R.layout.boost_activity_new);
        initView();
        startLoadAd();
        // getMDActionBar binds R.id.toolbar as the support action bar, which is why
        // getSupportActionBar below can return it.
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
        }

        // Restores the values written by onSaveInstanceState when the activity is recreated, for
        // example after a TRANSLATE_PAGE broadcast.
        if (savedInstanceState != null) {
            mIsForceStop = savedInstanceState.getBoolean(FORCE_STOPPING);
            mCheckedSize = savedInstanceState.getLong(CHECKED_SIZE);
        }
        refreshToolBarLanguage(R.string.boost_title_activity);

        // Runs on every creation, including a recreate, so the boost and the animation start
        // again.
        boost();

    }



    @Override
    public void onDestroy() {
        // The animation is stopped and released before the base class tears down and unregisters
        // its receiver.
        mRocketAnimatorView.stopAnimation();
        mRocketAnimatorView.release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(FORCE_STOPPING, mIsForceStop);
        savedInstanceState.putLong(CHECKED_SIZE, mCheckedSize);
    }


    public void startLoadAd() {
        // With boost ads switched off no request is created, so mAdData stays null and the result
        // fragment gets no ad.
        if (!AdSwitch.isBoostAdEnabled()) {
            return;
        }
        if (mAdRequest == null) {
            initAdData();
        }
        mAdRequest.load();
        // One of two network events is logged per load, then the general page-view event is logged
        // in either case.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Analytics.getInstance().logEvent("ad_boost_ad_net_pv", EventParams.of("network", NetworkUtil.getNetworkType(this)));
        } else {
            Analytics.getInstance().logSimpleEvent("ad_boost_ad_disnet_pv");
        }
        Analytics.getInstance().logSimpleEvent("ad_boost_ad_pv");
    }

}
