package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.StringUtils;

/**
 * A unit page's list of converted values. A row tap makes that unit the source; a tap on the
 * value also opens the keypad (custom click).
 */
public class ConvertUnitAdapter extends RecyclerViewAdapter<Unit> {

    public ConvertUnitAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_convert_unit;
    }

    @Override
    protected ViewHolderBase getViewHolder(View v, int viewType) {
        return new UnitHolder(v);
    }

    @Override
    protected void refreshView(RecyclerView.ViewHolder holder, final int position, final Unit unit) {
        UnitHolder h = (UnitHolder) holder;
        h.txtFullName.setText(unit.getFullName());
        h.txtUnit.setText(StringUtils.getMathSymbolString(unit.getAbbreviation()));
        h.txtValue.setText(StringUtils.getCommaString(unit.getUnitValue()));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(unit, position);
                }
            }
        });
        h.txtValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCustomClickListener != null) {
                    onCustomClickListener.onClick(v, unit, position);
                }
            }
        });
    }

    private static class UnitHolder extends ViewHolderBase {
        TextView txtFullName;
        TextView txtUnit;
        TextView txtValue;

        UnitHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViewById(View view) {
            txtFullName = view.findViewById(R.id.txt_unit_full_name);
            txtUnit = view.findViewById(R.id.txt_unit);
            txtValue = view.findViewById(R.id.txt_unit_value);
        }
    }
}
