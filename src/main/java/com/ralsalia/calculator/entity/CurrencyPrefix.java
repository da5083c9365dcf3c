package com.ralsalia.calculator.entity;

import java.util.List;

/**
 * A group of the currency picker: its name ("ABC", ...) and its currencies; seleted marks the
 * group chosen in the left list.
 */
public class CurrencyPrefix {
    private final String sortName;
    private final List<CurrencyItemBean> currencyItemBeanList;
    private boolean seleted;

    public CurrencyPrefix(String sortName, List<CurrencyItemBean> currencyItemBeanList) {
        this.sortName = sortName;
        this.currencyItemBeanList = currencyItemBeanList;
    }

    public String getSortName() {
        return sortName;
    }

    public List<CurrencyItemBean> getCurrencyItemBeanList() {
        return currencyItemBeanList;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }
}
