package com.ralsalia.calculator.boost.complete.model;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of one item type.
 */
public interface ItemBinder {

    RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(RecyclerView.ViewHolder holder, RecommendItem item, int position);
}
