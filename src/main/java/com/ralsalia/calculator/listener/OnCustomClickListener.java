package com.ralsalia.calculator.listener;

import android.view.View;

public interface OnCustomClickListener<T> {
    void onClick(View view, T t, int position);
}
