package com.ralsalia.calculator.utils;

public class Constant {

    /**
     * The calculator keyboard's state: typing, evaluating, showing a result, showing an error.
     */
    public enum CalculatorState {
        INPUT, EVALUATE, RESULT, ERROR
    }
}
