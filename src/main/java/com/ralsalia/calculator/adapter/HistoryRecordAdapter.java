package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.HistoryItem;

/**
 * The history drawer's rows: formula above, "= result" below; a tap hands the row on.
 */
public class HistoryRecordAdapter extends RecyclerViewAdapter<HistoryItem> {

    public interface onHistoryItemClickListener {
        void onClick(HistoryItem historyItem, int position);
    }

    private onHistoryItemClickListener mListener;

    public HistoryRecordAdapter(Context context) {
        super(context);
    }

    public void setOnHistoryItemClickListener(onHistoryItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_history;
    }

    @Override
    protected ViewHolderBase getViewHolder(View v, int viewType) {
        return new HistoryHolder(v);
    }

    @Override
    protected void refreshView(RecyclerView.ViewHolder holder, final int position, final HistoryItem item) {
        HistoryHolder h = (HistoryHolder) holder;
        h.txtFormula.setText(item.formula);
        h.txtResult.setText("= " + item.result);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(item, position);
                }
            }
        });
    }

    private static class HistoryHolder extends ViewHolderBase {
        TextView txtFormula;
        TextView txtResult;

        HistoryHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViewById(View view) {
            txtFormula = view.findViewById(R.id.txt_formula);
            txtResult = view.findViewById(R.id.txt_result);
        }
    }
}
