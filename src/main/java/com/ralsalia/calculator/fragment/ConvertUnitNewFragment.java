/*
 * Shows one unit-conversion category inside a single reused sub fragment. onCreateView inflates
 * the layout once and caches it. init then builds the Convert list from resource arrays, and
 * either creates the sub fragment for mCurrentUnitPosition or pushes the selected Convert into the
 * existing one. setCurrentUnitPosition only stores the index, so it takes effect on the next
 * initConvertUnitSubView call. Visibility changes drive the sub fragment's resume and pause, ad
 * delivery and page-view analytics. onDestroyView releases the sub fragment and cancels its
 * scheduled ad.
 */
package com.ralsalia.calculator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.ad.AdData;
import com.ralsalia.calculator.ad.AdManager;
import com.ralsalia.calculator.ad.AdSwitch;
import com.ralsalia.calculator.ad.AdTracker;
import com.ralsalia.calculator.data.ConvertRepository;
import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.l.Analytics;
import com.ralsalia.calculator.l.EventParams;

import java.util.ArrayList;
import java.util.List;

public class ConvertUnitNewFragment extends BaseFragment {
    /**
     * Rebuilt on every init; entry i matches position i of unit_list and of the resource array ids
     * in initData.
     */
    private List<Convert> converts;
    private LinearLayout mUnitContent;
    private View mFragmentView;
    /**
     * Index into converts; it must be below converts.size() whenever initConvertUnitSubView runs,
     * or get throws.
     */
    private int mCurrentUnitPosition;
    private ConvertUnitSubFragment convertUnitSubFragment;
    private FrameLayout mAdBannerLayout;

    private void init() {
        initData();
        initView();
    }

    private void initData() {
        converts = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.unit_list);
        String[] stringTitles = getResources().getStringArray(R.array.unit_list_display_name);
        int[] arrays = new int[]{
                R.array.unit_name_length,
                R.array.unit_name_area,
                R.array.unit_name_mass,
                R.array.unit_name_volume,
                R.array.unit_name_temperature,
                R.array.unit_name_fuel,
                R.array.unit_name_cooking,
                R.array.unit_name_speed,
                R.array.unit_name_time,
                R.array.unit_name_angle,
                R.array.unit_name_density
        };
        // Entry i of unit_list pairs with entry i of the display names and with arrays[i], so
        // unit_list must not be longer than either of them (arrays holds 11 ids), or indexing
        // throws.
        for (int i = 0; i < strings.length; i++) {
            Convert _convert = new Convert(strings[i], stringTitles[i], arrays[i]);
            // The Convert returned by ConvertRepository.load replaces the default one built from
            // the resources.
            _convert = ConvertRepository.load(mActivity, strings[i], arrays[i], _convert);
            converts.add(_convert);
        }
    }

    private void unitPvReport(int position) {
        // Receives position + 3, so position 0 (the first id, length) logs length_pv and position
        // 10 (density) logs density_pv; any value outside 3 to 13 logs nothing.
        switch (position) {
            case 3: // 长度
                Analytics.getInstance().logEvent("length_pv");
                break;
            case 4: // 面积
                Analytics.getInstance().logEvent("area_pv");
                break;
            case 5: // 质量
                Analytics.getInstance().logEvent("mass_pv");
                break;
            case 6: // 体积
                Analytics.getInstance().logEvent("volumn_pv");
                break;
            case 7: // 温度
                Analytics.getInstance().logEvent("temp_pv");
                break;
            case 8: // 油耗
                Analytics.getInstance().logEvent("fuel_pv");
                break;
            case 9: // 烹饪
                Analytics.getInstance().logEvent("cooking_pv");
                break;
            case 10: // 速度
                Analytics.getInstance().logEvent("speed_pv");
                break;
            case 11: // 时间
                Analytics.getInstance().logEvent("time_pv");
                break;
            case 12: // 角度
                Analytics.getInstance().logEvent("angle_pv");
                break;
            case 13: // 密度
                Analytics.getInstance().logEvent("density_pv");
                break;
            default:
                break;
        }
    }

    public void initConvertUnitSubView() {
        // The first call inflates the sub fragment's view and replaces whatever mUnitContent held;
        // later calls keep that view and only refresh it with the newly selected Convert.
        if (convertUnitSubFragment == null) {
            convertUnitSubFragment = new ConvertUnitSubFragment(getLifecycleActivity(), converts.get(mCurrentUnitPosition));
            View view = convertUnitSubFragment.createView(getLayoutInflater());
            mUnitContent.removeAllViews();
            mUnitContent.addView(view);
        } else {
            convertUnitSubFragment.setConvert(converts.get(mCurrentUnitPosition));
            convertUnitSubFragment.refresh();
        }

    }

    public void initView() {
        mUnitContent = mFragmentView.findViewById(R.id.unit_content);
        initConvertUnitSubView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_unit_main_new, container, false);
        }
        // init runs on every view creation, even when the cached view is reused, so converts is
        // reloaded each time.
        init();
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != convertUnitSubFragment) {
            convertUnitSubFragment.release();

            // Cancels under the same ad id string that setUserVisibleHint schedules with, and only
            // when the sub fragment was created.
            AdTracker.getInstance().cancel("YOUR_UNIT_NATIVE_AD_ID");
        }
    }

    public void setCurrentUnitPosition(int position) {
        mCurrentUnitPosition = position;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Nothing happens before the sub fragment exists or while ads are disabled; in either case
        // resume and pause are not forwarded to it.
        if (convertUnitSubFragment != null) {
            if (AdSwitch.isAdEnabled()) {
                if (isVisibleToUser) {
                    final int tracker = 4;
                    // ad
                    AdData.AdInfo ad = AdManager.getAd(tracker);
                    // A ready ad for tracker 4 goes straight to the sub fragment; otherwise a
                    // delivery is scheduled with AdTracker under the same tracker.
                    if (ad != null) {
                        convertUnitSubFragment.setAdData(ad);
                    } else {
                        AdTracker.getInstance().schedule("YOUR_UNIT_NATIVE_AD_ID", tracker);
                    }
                    EventParams.reportEnter(getContext());
                    // unit ids start at 3 (length), positions at 0
                    unitPvReport(mCurrentUnitPosition + 3);

                    convertUnitSubFragment.resume();
                } else {
                    convertUnitSubFragment.pause();
                    convertUnitSubFragment.hideAd();
                }
            }
        }

    }
}
