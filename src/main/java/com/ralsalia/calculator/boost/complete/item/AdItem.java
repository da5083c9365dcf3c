package com.ralsalia.calculator.boost.complete.item;

import com.ralsalia.calculator.boost.complete.model.RecommendItem;

public class AdItem extends RecommendItem {

    public AdItem() {
        type = ItemType.HKAD_ITEM;
    }
}
