package com.ralsalia.calculator.boost.complete.item;

import com.ralsalia.calculator.boost.complete.model.RecommendItem;

public class HeadItem extends RecommendItem {

    public HeadItem() {
        type = ItemType.HEAD_ITEM;
    }
}
