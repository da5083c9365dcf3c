/*
 * Builds the unit converter screen: a ViewPager with one prebuilt page per conversion category,
 * and a sliding tab strip above it. onCreateView first loads each category's Convert and the
 * titles from string-array resources. It then creates a ConvertUnitSubView per category, collects
 * their views into viewList and hands them to UnitPagerAdapter, and finally binds the tab strip to
 * the pager. viewList, subViewList, converts and the title arrays are filled in parallel, so
 * position i in each refers to the same category. Tab switches, the header button and resumes are
 * reported through FlurryUtil.
 */
package com.ralsalia.calculator.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MyCenterActivity;
import com.ralsalia.calculator.data.ConvertData;
import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.listener.OnTabSelectListener;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ConvertUnitFragment extends BaseFragment {

    /**
     * One Convert per category, in the order of the unit_list resource, rebuilt on each
     * onCreateView.
     */
    private List<Convert> converts;
    private ViewPager viewPager;
    /**
     * Page views and the sub views that own them, index-aligned with each other and with converts.
     */
    private List<View> viewList = new ArrayList<>();
    private List<ConvertUnitSubView> subViewList = new ArrayList<>();
    private String[] mTitles;
    private List<Fragment> mFragments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NLog.e("-------------------", "onCreateView");
        // Order matters: initSubView reads the mTitles and converts set by initData, initView
        // builds the adapter over the filled viewList, and initSlideTabLayout needs the viewPager
        // that initView assigns.
        initData();
        View view = inflater.inflate(R.layout.fragment_unit_main, container, false);
        initSubView();
        initView(view);
        initSlideTabLayout(view);
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.vp);
        UnitPagerAdapter mAdapter = new UnitPagerAdapter();
        viewPager.setAdapter(mAdapter);
        LinearLayout layoutType = view.findViewById(R.id.layout_type);
        layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCenterActivity.class);
                // The request is started from the host activity with code 1000, so the result goes
                // to the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                FlurryUtil.logEvent("Calcu_Page", "pageunit", "unitconvert");

            }
        });
    }

    private void initSlideTabLayout(View view) {
        // Tab labels come from the same unit_list_display_name array as mTitles, so tab i matches
        // page i.
        String[] titles = getResources().getStringArray(R.array.unit_list_display_name);
        SlidingTabLayout slidingTabLayout = view.findViewById(R.id.slide_tab_layout);
        slidingTabLayout.setTextsize(getResources().getDimension(R.dimen.text_font_normal));
        slidingTabLayout.setTextSelectColor(getResources().getColor(R.color.green_00b46c));
        slidingTabLayout.setTextUnselectColor(getResources().getColor(R.color.white));
        slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green_00b46c));
        slidingTabLayout.setIndicatorHeight(4);
        slidingTabLayout.setIndicatorWidth(24);
        slidingTabLayout.setIndicatorGravity(Gravity.BOTTOM);
        slidingTabLayout.setIndicatorCornerRadius(2);
        slidingTabLayout.setIndicatorMargin(0, 4, 0, 0);
        slidingTabLayout.setTabPadding(20);
        slidingTabLayout.setTabSpaceEqual(false);
        slidingTabLayout.setViewPager(viewPager, titles);
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Any exception, for instance IllegalStateException from getResources while the
                // fragment is detached, is caught and ignored, so only the analytics event is
                // lost.
                try {
                    // Maps the tapped tab's display name to an analytics label, and a name
                    // matching none of the seven strings keeps defaultunit; e.g. if position 3
                    // holds the convert_volume string, the event is logged with Volume.
                    String unitType="defaultunit";
                    String convertTypeDisplayName=getResources().getStringArray(R.array.unit_list_display_name)[position];
                    if (getString(R.string.convert_length).equals(convertTypeDisplayName)) {
                        unitType="length";
                    } else if (getString(R.string.convert_area).equals(convertTypeDisplayName)) {
                        unitType= "Area";
                    } else if (getString(R.string.convert_mass).equals(convertTypeDisplayName)) {
                        unitType= "Mass";
                    } else if (getString(R.string.convert_volume).equals(convertTypeDisplayName)) {
                        unitType= "Volume";
                    } else if (getString(R.string.convert_temperature).equals(convertTypeDisplayName)) {
                        unitType= "Temperature";
                    } else if (getString(R.string.convert_fuel).equals(convertTypeDisplayName)) {
                        unitType= "Fuel";
                    } else if (getString(R.string.convert_cooking).equals(convertTypeDisplayName)) {
                        unitType= "cooking";
                    }
                    FlurryUtil.logEvent("Calcu_Page","pageunit",unitType);
                }catch (Exception e){}
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }


    private void initData() {
        converts = new ArrayList<>();
        String[] convertNames = getResources().getStringArray(R.array.unit_list);
        String[] convertDisplayNames = getResources().getStringArray(R.array.unit_list_display_name);
        // Resource ids of each category's unit names, read with the same index i as convertNames
        // and convertDisplayNames, so the three arrays must list categories in the same order;
        // this one has seven entries.
        int[] convertUnits = {R.array.unit_name_length, R.array.unit_name_area, R.array.unit_name_mass,
                R.array.unit_name_volume, R.array.unit_name_temperature, R.array.unit_name_fuel,
                R.array.unit_name_cooking};

        for (int i = 0; i < convertNames.length; i++) {
            Convert convert = new Convert(convertNames[i], convertDisplayNames[i], convertUnits[i]);
            convert = ConvertData.getUnitList(getContext(), convertNames[i], convertUnits[i], convert);
            // Reads unit 0, so every category's unit list must be non-empty at this point.
            NLog.e("---convert---", convert.getUnit().get(0).getFullName());
            converts.add(convert);
        }
        mTitles = getResources().getStringArray(R.array.unit_list_display_name);
        mFragments = new ArrayList<>();
    }

    private void initSubView() {
        // Clearing first keeps a recreated view from appending a second set of pages to lists that
        // outlive the fragment's view.
        viewList.clear();
        subViewList.clear();
        for (int i = 0; i < mTitles.length; i++) {
            ConvertUnitSubView convertUnitSubFragment = new ConvertUnitSubView(getActivity(), converts.get(i));
            // setIndex must come before onCreateView, whose subscription topic is built from the
            // index.
            convertUnitSubFragment.setIndex(i);
            View view = convertUnitSubFragment.onCreateView(getLayoutInflater());
            viewList.add(view);
            subViewList.add(convertUnitSubFragment);

        }
    }


    /**
     * Serves the prebuilt views: each page object is the View itself, so isViewFromObject is an
     * identity check, and destroyItem only detaches a view, leaving it in viewList for the next
     * instantiateItem.
     */
    public class UnitPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position), 0);
            return viewList.get(position);
        }
    }


    @Override
    public void onDestroyView() {
        // Each sub view unsubscribes its NotificationCenter topic here; skipping this would leave
        // the subscribers registered after the pages are gone.
        if (subViewList != null && !subViewList.isEmpty()) {
            for (ConvertUnitSubView subView : subViewList) {
                subView.onDestroyView();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view only while visible, because a hidden fragment is still resumed along
        // with its host.
        if(!isHidden()){
            FlurryUtil.logEvent("Calcu_Page", "pageview", "pageunit");
        }
    }
}
