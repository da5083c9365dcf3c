package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.entity.CurrencyPrefix;
import com.ralsalia.calculator.view.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * The currency picker's right list: every group's currencies in one list under sticky group
 * headers. Tapping a currency adds it to the converter (at the end) or takes it off.
 */
public class CurrencyAndHeaderAdapter extends RecyclerView.Adapter<CurrencyAndHeaderAdapter.CurrencyHolder>
        implements StickyRecyclerHeadersAdapter<CurrencyAndHeaderAdapter.HeaderHolder> {

    private final Context mContext;
    private final List<CurrencyPrefix> mList;

    public CurrencyAndHeaderAdapter(Context context, List<CurrencyPrefix> list) {
        mContext = context;
        mList = list;
    }

    public List<CurrencyPrefix> getCurrencyPrefixList() {
        return mList;
    }

    /**
     * The index of the group that the row at position belongs to, or -1.
     */
    public int getSortType(int position) {
        if (position < 0) {
            return -1;
        }
        for (int i = 0; i < mList.size(); i++) {
            int size = mList.get(i).getCurrencyItemBeanList().size();
            if (position < size) {
                return i;
            }
            position -= size;
        }
        return -1;
    }

    private CurrencyItemBean getItem(int position) {
        int sort = getSortType(position);
        for (int i = 0; i < sort; i++) {
            position -= mList.get(i).getCurrencyItemBeanList().size();
        }
        return mList.get(sort).getCurrencyItemBeanList().get(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (CurrencyPrefix prefix : mList) {
            count += prefix.getCurrencyItemBeanList().size();
        }
        return count;
    }

    @Override
    public CurrencyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CurrencyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_currency_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final CurrencyHolder holder, int position) {
        final CurrencyItemBean bean = getItem(position);
        // The empty "already added" group holds one placeholder bean with no code.
        if (bean.getShortedform() == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.tvShort.setText(bean.getShortedform());
        holder.tvName.setText(bean.getCurrencyName());
        int flag = bean.getCurrencyFlag() == null ? 0
                : mContext.getResources().getIdentifier(bean.getCurrencyFlag(), "drawable", mContext.getPackageName());
        holder.ivFlag.setImageResource(flag);
        holder.ivCheck.setVisibility(bean.getCurrencyIsSelected() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = bean.getCurrencyIsSelected() != 1;
                int position = select ? DBOperation.getInstance(mContext.getApplicationContext()).queryCurrencyItemIsSelected().size() : -1;
                DBOperation.getInstance(mContext.getApplicationContext()).updateCurrencyIsSelected(select ? 1 : 0, position, bean.getShortedform());
                bean.setCurrencyIsSelected(select ? 1 : 0);
                holder.ivCheck.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        return getSortType(position);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_currency_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        holder.tvHeader.setText(mList.get(getSortType(position)).getSortName());
    }

    static class CurrencyHolder extends RecyclerView.ViewHolder {
        final ImageView ivFlag;
        final ImageView ivCheck;
        final TextView tvShort;
        final TextView tvName;

        CurrencyHolder(View itemView) {
            super(itemView);
            ivFlag = itemView.findViewById(R.id.iv_flag);
            ivCheck = itemView.findViewById(R.id.iv_check);
            tvShort = itemView.findViewById(R.id.tv_short);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView tvHeader;

        HeaderHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header);
        }
    }
}
