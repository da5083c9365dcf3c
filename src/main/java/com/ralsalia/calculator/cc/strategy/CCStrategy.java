package com.ralsalia.calculator.cc.strategy;

import android.content.Context;

/**
 * 策略接口
 */
public interface CCStrategy {
    /**
     * 策略方案
     * @param context
     * @return true方案匹配，false方案拒绝
     */
    public boolean isStrategyMatch(Context context);
}
