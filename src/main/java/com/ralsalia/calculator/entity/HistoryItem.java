package com.ralsalia.calculator.entity;

/**
 * One saved calculation; timeStap is when it was last made, in milliseconds.
 */
public class HistoryItem {
    public String formula;
    public String result;
    public long timeStap;

    public HistoryItem() {
    }

    public HistoryItem(String formula, String result, long timeStap) {
        this.formula = formula;
        this.result = result;
        this.timeStap = timeStap;
    }
}
