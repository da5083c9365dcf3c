package com.ralsalia.calculator.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that looks its views up once, in findViewById, when it is made.
 */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
        findViewById(itemView);
    }

    protected abstract void findViewById(View view);
}
