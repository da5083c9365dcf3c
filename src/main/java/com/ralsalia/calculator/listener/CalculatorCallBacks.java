package com.ralsalia.calculator.listener;

import com.ralsalia.calculator.utils.Constant;

/**
 * What the calculator keyboard reports to its screen.
 */
public interface CalculatorCallBacks {
    /**
     * A live preview (INPUT) or the final result (RESULT) of formula.
     */
    void onResult(Constant.CalculatorState state, String formula, String result);

    /**
     * errorResId is the string resource of the message.
     */
    void onError(int errorResId);

    void onClear();
}
