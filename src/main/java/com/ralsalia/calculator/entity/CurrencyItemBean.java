package com.ralsalia.calculator.entity;

/**
 * One currency row of the currency_record table; currencyNumber and itemClicked are the
 * converter screen's state. Beans sort by their ISO code (shortedform).
 */
public class CurrencyItemBean implements Comparable<CurrencyItemBean> {
    private String currencyName;
    private String currencyFlag;
    private String currencyTousd;
    private String currencySignal;
    private String shortedform;
    private String currencyTime;
    private String currencyArea;
    private String currencyAlphabet;
    private int currencyIsSelected;
    private int currencySelectedPosition;
    private String currencyNumber;
    private boolean itemClicked;

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencyFlag() {
        return currencyFlag;
    }

    public void setCurrencyFlag(String currencyFlag) {
        this.currencyFlag = currencyFlag;
    }

    public String getCurrencyTousd() {
        return currencyTousd;
    }

    public void setCurrencyTousd(String currencyTousd) {
        this.currencyTousd = currencyTousd;
    }

    public void setCurrencySignal(String currencySignal) {
        this.currencySignal = currencySignal;
    }

    public String getShortedform() {
        return shortedform;
    }

    public void setShortedform(String shortedform) {
        this.shortedform = shortedform;
    }

    public String getCurrencyTime() {
        return currencyTime;
    }

    public void setCurrencyTime(String currencyTime) {
        this.currencyTime = currencyTime;
    }

    public void setCurrencyArea(String currencyArea) {
        this.currencyArea = currencyArea;
    }

    public void setCurrencyAlphabet(String currencyAlphabet) {
        this.currencyAlphabet = currencyAlphabet;
    }

    public int getCurrencyIsSelected() {
        return currencyIsSelected;
    }

    public void setCurrencyIsSelected(int currencyIsSelected) {
        this.currencyIsSelected = currencyIsSelected;
    }

    public void setCurrencySelectedPosition(int currencySelectedPosition) {
        this.currencySelectedPosition = currencySelectedPosition;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    public boolean isItemClicked() {
        return itemClicked;
    }

    public void setItemClicked(boolean itemClicked) {
        this.itemClicked = itemClicked;
    }

    @Override
    public int compareTo(CurrencyItemBean other) {
        String a = shortedform == null ? "" : shortedform;
        String b = other.shortedform == null ? "" : other.shortedform;
        return a.compareTo(b);
    }
}
