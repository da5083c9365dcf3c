/*
 * Matches only when DeviceUtil reports a network type; a null or empty value is treated as no
 * network and rejects the ad scenario.
 */
package com.ralsalia.calculator.cc.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.ralsalia.calculator.utils.DeviceUtil;

/**
 * 运营广告业务场景
 */
public class OperateAdStrategy implements CCStrategy {

    @Override
    public boolean isStrategyMatch(Context context) {
        //有网
        String netWorkState = DeviceUtil.getNetworkType(context);
        if (!TextUtils.isEmpty(netWorkState)) {
            return true;
        }
        return false;
    }

}
