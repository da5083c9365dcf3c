/*
 * Runs a three-page onboarding pager with three dot indicators, then hands off to MainActivity.
 * initUI builds the fragments, binds the views and wires the notice fragment's enter callback. It
 * then goes straight to MainActivity if the "firstin_new" flag in "first_pref" is already false.
 * Otherwise it restores the saved page index, draws the dots and attaches the adapter. Each page
 * selection calls setPoint, which keeps CURRENT_PAGE and the dots in step, and the enter callback
 * clears the flag so later launches skip the pager.
 */
package com.ralsalia.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.fragment.WelcomeFragmentConverter;
import com.ralsalia.calculator.fragment.WelcomeFragmentCurrency;
import com.ralsalia.calculator.fragment.WelcomeFragmentNotice;
import com.ralsalia.calculator.util.PreferenceHelper;
import com.ralsalia.calculator.util.StatusBarHelper;
import com.ralsalia.calculator.analytics.Analytics;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

    /**
     * Bundle key under which onSaveInstanceState stores CURRENT_PAGE for initUI to read back after
     * recreation.
     */
    private static String CURRENT_PAGE_KEY = "CURRENT_PAGE";
    private static final int VIEWPAGE_ONE = 0;
    private static final int VIEWPAGE_TWO = 1;
    private static final int VIEWPAGE_THREE = 2;
    /**
     * Index of the page the dots show, 0 to 2; it changes only through setPoint.
     */
    private int CURRENT_PAGE = VIEWPAGE_ONE;
    private ViewPager mViewPager;
    private ImageView mPoint1;
    private ImageView mPoint2;
    private ImageView mPoint3;
    private ArrayList<Fragment> mFragments;
    private WelcomeFragmentNotice mWelcomeFragmentNotice;

    /**
     * Starts the given activity with a "jumpToCalculator" extra set to true and finishes this one,
     * so Back from the target does not return to the welcome pages.
     */
    private void jumpTo(Class<?> calzz) {
        Intent intent = new Intent(this, calzz);
        intent.putExtra("jumpToCalculator", true);
        startActivity(intent);
        finish();
    }

    /**
     * Marks onboarding as done; initUI reads the same key with default true, so a fresh install
     * sees the pager and any launch after this call does not.
     */
    private void setFirstIn() {
        PreferenceHelper.getInstance("first_pref")
                .putBoolean("firstin_new", false);
    }

    @Override
    protected void beforeSetContentView(Bundle savedInstanceState) {
        // Android accepts requestWindowFeature only before the content view is set, hence this
        // hook; the status bar also takes the welcome background colour here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.welcome_start_bg), false);
    }

    /**
     * Serves the fixed fragment list by index, so the list order is the page order.
     */
    private class WelcomePagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        WelcomePagerAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> mFragments) {
            super(supportFragmentManager);
            this.fragments = mFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Page order is currency (0), converter (1), notice (2), matching the three dots; the notice
     * page is last and carries the enter callback.
     */
    protected void initFragments() {
        mFragments = new ArrayList<>();
        mWelcomeFragmentNotice = new WelcomeFragmentNotice();
        WelcomeFragmentCurrency currency = new WelcomeFragmentCurrency();
        WelcomeFragmentConverter converter = new WelcomeFragmentConverter();
        mFragments.add(currency);
        mFragments.add(converter);
        mFragments.add(mWelcomeFragmentNotice);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // initFragments must run first, because initView attaches the enter callback only when
        // mWelcomeFragmentNotice already exists.
        initFragments();
        initView();
        // Onboarding already done: go straight on, before the pager builds the pages.
        if (!PreferenceHelper.getInstance("first_pref").getBoolean("firstin_new", true)) {
            jumpTo(MainActivity.class);
            return;
        }
        if (savedInstanceState != null) {
            // Restores the page from before recreation, falling back to 0 if the key is absent.
            CURRENT_PAGE = savedInstanceState.getInt(CURRENT_PAGE_KEY, 0);
        }
        // Only the dots are updated here; the pager restores its own page.
        setPoint(CURRENT_PAGE);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(supportFragmentManager, mFragments);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new PageChangeListener());
    }

    protected void initView() {
        mViewPager = findViewById(R.id.splash_viewpager);
        mPoint1 = findViewById(R.id.point_one);
        mPoint2 = findViewById(R.id.point_two);
        mPoint3 = findViewById(R.id.point_three);
        if (mWelcomeFragmentNotice != null) {
            mWelcomeFragmentNotice.setOnEnterClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFirstIn();
                    jumpTo(MainActivity.class);
                }
            });
        }
    }

    /**
     * Back moves one page left, for example from page 2 to page 1; only on the first page does it
     * close the activity and log "main".
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() != VIEWPAGE_ONE) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else {
            finish();
            Analytics.getInstance().logEvent("main");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_new;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the dot drawables and empties the fragment list as the activity is torn down.
        mPoint1.setBackground(null);
        mPoint2.setBackground(null);
        mPoint3.setBackground(null);
        if (mFragments != null) {
            mFragments.clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(CURRENT_PAGE_KEY, CURRENT_PAGE);
    }

    /**
     * Lights the dot for pageNum, turns the other two off and stores the index in CURRENT_PAGE;
     * values outside 0 to 2 change nothing. For example, pageNum 2 sets CURRENT_PAGE to
     * VIEWPAGE_THREE and only the third dot is on.
     */
    protected void setPoint(int pageNum) {
        if (pageNum == 0) {
            CURRENT_PAGE = VIEWPAGE_ONE;
            mPoint1.setBackgroundResource(R.drawable.dot_on);
            mPoint2.setBackgroundResource(R.drawable.dot_off);
            mPoint3.setBackgroundResource(R.drawable.dot_off);
        } else {
            if (pageNum == 1) {
                CURRENT_PAGE = VIEWPAGE_TWO;
                mPoint1.setBackgroundResource(R.drawable.dot_off);
                mPoint2.setBackgroundResource(R.drawable.dot_on);
                mPoint3.setBackgroundResource(R.drawable.dot_off);
            } else if (pageNum == 2) {
                CURRENT_PAGE = VIEWPAGE_THREE;
                mPoint1.setBackgroundResource(R.drawable.dot_off);
                mPoint2.setBackgroundResource(R.drawable.dot_off);
                mPoint3.setBackgroundResource(R.drawable.dot_on);
            }
        }
    }

    /**
     * Only page selection is handled; it forwards the new index to setPoint, so the dots and
     * CURRENT_PAGE follow both swipes and Back presses.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pageNum) {
            setPoint(pageNum);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
