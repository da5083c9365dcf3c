/*
 * Always reports a match, so this strategy never rejects a scenario.
 */
package com.ralsalia.calculator.cc.strategy;

import android.content.Context;

/**
 * 决策默认方案
 */
public class DefaultStrategy implements CCStrategy {

    @Override
    public boolean isStrategyMatch(Context context) {
        return true;
    }

}
