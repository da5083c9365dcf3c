/*
 * Shows ResData entries as grid tiles: the base adapter inflates main_function_grid_item for each
 * data row, wraps it in a FunctionHolder, and calls refreshView to fill the label, icon and dot. A
 * tap on a tile goes to the shared item listener with the entry and its data index.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.ResData;

public class MainFunctionAdapter extends RecyclerViewAdapter<ResData> {

    public MainFunctionAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.main_function_grid_item;
    }

    @Override
    protected ViewHolderBase getViewHolder(View v, int viewType) {
        return new FunctionHolder(v);
    }

    @Override
    protected void refreshView(RecyclerView.ViewHolder viewHolder, final int position, final ResData resData) {
        ((FunctionHolder) viewHolder).txt.setText(resData.resStringId);
        ((FunctionHolder) viewHolder).iv.setImageResource(resData.resIconId);
        ((FunctionHolder) viewHolder).ivDot.setVisibility(resData.isClicked ? View.INVISIBLE : View.VISIBLE);

        ((FunctionHolder) viewHolder).layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // clicks; with none set, the tap does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(resData, position);
                }
            }
        });

    }

    /**
     * Holds the tile's views; refreshView casts every data holder to this type, which holds
     * because getViewHolder only ever creates FunctionHolder.
     */
    private static class FunctionHolder extends ViewHolderBase {
        ImageView iv;
        ImageView ivDot;
        TextView txt;
        RelativeLayout layout;

        FunctionHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViewById(View view) {
            iv = view.findViewById(R.id.iv);
            ivDot = view.findViewById(R.id.iv_dot);
            txt = view.findViewById(R.id.txt);
            layout = view.findViewById(R.id.layout);
        }
    }

}
