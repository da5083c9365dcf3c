package com.ralsalia.calculator.adapter;

public interface OnItemClickListener<T> {
    void onItemClick(T t, int position);
}
