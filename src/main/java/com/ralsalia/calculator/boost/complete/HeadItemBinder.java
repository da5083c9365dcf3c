package com.ralsalia.calculator.boost.complete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.boost.complete.model.ItemBinder;
import com.ralsalia.calculator.boost.complete.model.RecommendItem;

/**
 * The list's first row: room for the result header, which moves up over it.
 */
public class HeadItemBinder implements ItemBinder {

    public HeadItemBinder(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.result_item_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, RecommendItem item, int position) {
    }
}
