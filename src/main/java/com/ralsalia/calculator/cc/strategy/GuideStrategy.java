/*
 * Matches the guide dialog scenario only when a network type is reported and none of the five
 * guide and first-equal flags from PreferenceUtils is set.
 */
package com.ralsalia.calculator.cc.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.cc.util.PreferenceUtils;

/**
 * 引导对话框业务场景
 */
public class GuideStrategy implements CCStrategy {

    @Override
    public boolean isStrategyMatch(Context context) {
        //有网络且各引导标记均未设置
        String netWorkState = DeviceUtil.getNetworkType(context);
        boolean isGuideRate5 = PreferenceUtils.isGuideRate5();
        boolean isGuideRateXX = PreferenceUtils.isGuideRateXX();
        boolean isGuideLatter = PreferenceUtils.isGuideLatter();
        boolean isGuideLatter3 = PreferenceUtils.isGuideLatter3();
        boolean isFirstEqual = PreferenceUtils.isFirstEqual();
        // A null or empty network type counts as offline; any single true flag rejects, e.g. a
        // network present with isGuideLatter true returns false.
        if (!TextUtils.isEmpty(netWorkState)
                && !isGuideRate5
                && !isGuideRateXX
                && !isGuideLatter
                && !isGuideLatter3
                && !isFirstEqual) {
            return true;
        } else {
            return false;
        }
    }

}
