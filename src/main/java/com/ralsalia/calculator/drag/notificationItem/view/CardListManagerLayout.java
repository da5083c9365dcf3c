/*
 * Lays out adapter-supplied card views as one vertical column of full-width rows, each as tall as
 * the card_manage_item_height dimension. setAdapter registers the layout as the adapter's listener
 * and rebuilds every child. After that, the adapter drives incremental changes through addItem and
 * removeItem. Each measure pass writes a row's size and offset into its CardListLayoutParams, and
 * onLayout places children purely from those stored values.
 */
package com.ralsalia.calculator.drag.notificationItem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.drag.card.adapter.ListAdapter;
import com.ralsalia.calculator.entity.ResData;

public class CardListManagerLayout extends ViewGroup implements ListAdapter.ListAdapterListener {
    private ListAdapter adapter;

    public CardListManagerLayout(Context context) {
        super(context);
    }

    public CardListManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addItem(int index) {
        addView(createView(index));
    }

    @Override
    public void removeItem(ResData item) {
        View child = null;
        int find = getChildCount();
        int i = 0;
        while (i < find) {
            View childAt = getChildAt(i);
            if (childAt.getTag() == item) {
                child = childAt;
                break;
            } else {
                i++;
            }
        }
        if (child != null) {
            removeView(child);
        }
    }

    protected View createView(int index) {
        // Passing null as convertView makes the adapter build a fresh view each time, and adapter
        // must already be set. The returned view must carry CardListLayoutParams, because
        // onMeasure and onLayout cast to that type.
        View view = adapter.getView(index, null, this);
        return view;
    }

    public void reloadItems() {
        removeAllViews();
        // With no adapter the layout is simply left empty.
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                this.addView(createView(i));
            }
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            CardListLayoutParams pran = (CardListLayoutParams) child.getLayoutParams();
            int x = pran.x;
            int y = pran.y;

            child.layout(x, y, x + pran.width, y + pran.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int height = getResources().getDimensionPixelOffset(R.dimen.card_manage_item_height);

        int find = getChildCount();
        int sumH = 0;
        for (int i = 0; i < find; i++) {
            View v = getChildAt(i);
            CardListLayoutParams pran = (CardListLayoutParams) v.getLayoutParams();
            pran.configure(widthSize, height, i);

            int childW = MeasureSpec.makeMeasureSpec(pran.width, modeWidth);
            int childH = MeasureSpec.makeMeasureSpec(pran.height, modeWidth);
            v.measure(childW, childH);
            sumH += pran.height;
        }

        setMeasuredDimension(widthSize, sumH);
    }

    public void setAdapter(ListAdapter adapter) {
        // The adapter must be non-null, because the listener is registered on it before the
        // reload.
        this.adapter = adapter;
        adapter.setListener(this);
        this.reloadItems();
    }

    public static class CardListLayoutParams extends ViewGroup.LayoutParams {
        private int index;
        // Position before the last reorder, used to animate the move
        public int prevX = -1;
        public int prevY = -1;

        public int x;
        public int y;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public CardListLayoutParams() {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * prevX and prevY are seeded only on the first call, while they are still -1; later calls
         * leave them to whoever sets them before reconfiguring.
         */
        public void configure(int w, int h, int index) {
            this.index = index;
            this.width = w;
            this.height = h;
            this.x = 0;
            this.y = index * h;
            if (prevX == -1)
                prevX = 0;
            if (prevY == -1)
                prevY = this.y;
        }
    }

}
