/*
 * Always matches, behaving like the default strategy and placing no condition on updates.
 */
package com.ralsalia.calculator.cc.strategy;

import android.content.Context;

/**
 * 更新业务
 */
public class UpdateStrategy implements CCStrategy {

    @Override
    public boolean isStrategyMatch(Context context) {
        //默认策略
        return true;
    }

}
