package com.ralsalia.calculator.boost.complete.model;

/**
 * One row of the boost result list; its type picks the binder (the ordinal is the view type).
 */
public class RecommendItem {

    public enum ItemType {
        HEAD_ITEM, HKAD_ITEM
    }

    public ItemType type;
}
