package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.StringUtils;

/**
 * The unit picker's rows, the current unit highlighted.
 */
public class SelectUnitAdapter extends RecyclerViewAdapter<Unit> {
    private final Context mContext;
    private int mSelectIndex;

    public SelectUnitAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setSelectIndex(int selectIndex) {
        mSelectIndex = selectIndex;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_select_unit;
    }

    @Override
    protected ViewHolderBase getViewHolder(View v, int viewType) {
        return new SelectHolder(v);
    }

    @Override
    protected void refreshView(RecyclerView.ViewHolder holder, final int position, final Unit unit) {
        SelectHolder h = (SelectHolder) holder;
        h.txtName.setText(unit.getFullName() + " (" + StringUtils.getMathSymbolString(unit.getAbbreviation()) + ")");
        h.txtName.setTextColor(ContextCompat.getColor(mContext, position == mSelectIndex ? R.color.green_00b46c : R.color.black_txt));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(unit, position);
                }
            }
        });
    }

    private static class SelectHolder extends ViewHolderBase {
        TextView txtName;

        SelectHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViewById(View view) {
            txtName = view.findViewById(R.id.txt_unit_name);
        }
    }
}
