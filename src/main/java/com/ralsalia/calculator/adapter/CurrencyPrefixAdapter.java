package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.CurrencyPrefix;

import java.util.List;

/**
 * The currency picker's left list: one row per group, the selected group highlighted.
 */
public class CurrencyPrefixAdapter extends RecyclerView.Adapter<CurrencyPrefixAdapter.PrefixHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private final List<CurrencyPrefix> mList;
    private OnItemClickListener mListener;

    public CurrencyPrefixAdapter(Context context, List<CurrencyPrefix> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public PrefixHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrefixHolder(LayoutInflater.from(mContext).inflate(R.layout.item_currency_prefix, parent, false));
    }

    /**
     * A "playload" payload, like a full bind, only redraws the selection.
     */
    @Override
    public void onBindViewHolder(final PrefixHolder holder, int position) {
        CurrencyPrefix prefix = mList.get(position);
        holder.tvPrefix.setText(prefix.getSortName());
        holder.tvPrefix.setTextColor(ContextCompat.getColor(mContext, prefix.isSeleted() ? R.color.green_00b46c : R.color.black_txt));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class PrefixHolder extends RecyclerView.ViewHolder {
        final TextView tvPrefix;

        PrefixHolder(View itemView) {
            super(itemView);
            tvPrefix = itemView.findViewById(R.id.tv_prefix);
        }
    }
}
