/*
 * Arranges adapter-supplied cells in a grid whose row and column counts are static, so every
 * instance and the layout params share them. Measuring divides the available space evenly into
 * cells and records each child's row, column and pixel offset, keeping its previous offset as
 * well. Layout places children at those offsets and slides any visible child whose offset changed.
 * After the children are drawn, divider lines are stroked around every cell, and the adapter
 * drives rebuilds and single changes through the listener interface.
 */
package com.ralsalia.calculator.drag.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.drag.manager.GridAdapter;
import com.ralsalia.calculator.entity.ResData;

public class GridItemManagerLayout extends ViewGroup implements GridAdapter.GridAdapterListener {
    /**
     * Both counts are set through setGridSize and must be nonzero before measuring or drawing,
     * since both divide by them.
     */
    public static int columns;
    public static int rows;

    private GridAdapter adapter;
    private int pageIndex;

    public GridItemManagerLayout(Context context) {
        super(context);
    }

    public GridItemManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addItem(int index) {
        // The view is appended as the last cell; its grid position is computed on the next measure
        // pass.
        View view = createView(index);
        addView(view);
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

    /**
     * The point must be in this layout's own coordinates, because child bounds are relative to it.
     * The method returns the first child that strictly contains the point, or null on an edge or
     * an empty area.
     */
    public View findChildAt(int x, int y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    protected View createView(int index) {
        // Passing null as convertView makes the adapter build a fresh view; each view must carry
        // GridItemLayoutParams for the casts in measure and layout.
        View view = adapter.getView(index, null, this);
        return view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after super so they sit on top of the cells.
        super.dispatchDraw(canvas);

        int count = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(getContext().getResources().getColor(R.color.center_item_divide));

        // Draw the grid lines around every cell
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int left = childView.getLeft();
            int top = childView.getTop();
            int right = childView.getRight();
            int bottom = childView.getBottom();
            // Only the first row draws a top edge and only the first column draws a left edge,
            // while every cell draws its right and bottom edges, so shared edges are stroked once.
            // With 6 cells in 4 columns, cells 0 to 3 get a top line and cells 0 and 4 get a left
            // line.
            if (i < columns) {
                canvas.drawLine(left, top, right, top, paint);
            }
            if (i % columns == 0) {
                canvas.drawLine(left, top, left, bottom, paint);
            }

            if ((i + 1) % columns == 0) {
                canvas.drawLine(left, bottom, right, bottom, paint);
                canvas.drawLine(right, top, right, bottom, paint);
            } else if (i + 1 > count - count % columns) {
                canvas.drawLine(right, top, right, bottom, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
            } else {
                canvas.drawLine(right, top, right, bottom, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }
    }

    public void reloadItems() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = createView(i);
                // addView throws if the view already has a parent, so a returned view that is
                // still attached elsewhere is detached first.
                if (view.getParent() != null) {
                    ViewGroup viewParent = (ViewGroup) view.getParent();
                    viewParent.removeView(view);
                }
                addView(view);
            }
        }
    }

    public void setGridSize(int rows, int columns) {
        // These are static fields, so the new size applies to every instance at once.
        this.rows = rows;
        this.columns = columns;
    }

    public GridAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            GridItemLayoutParams pran = (GridItemLayoutParams) child.getLayoutParams();
            int x = pran.x;
            int y = pran.y;
            child.layout(x, y, x + pran.width, y + pran.height);
            // With 270 px cells, a child moving from index 1 to index 0 has prevX 270 and x 0, so
            // it starts 270 px right of its new slot and slides left over 250 ms.
            int offsetX = pran.prevX + pageIndex * columns - (pran.x + pageIndex * columns);
            int offsetY = pran.prevY - pran.y;

            // Animate visible cells from their previous position
            if ((offsetX != 0 || offsetY != 0) && child.getVisibility() == View.VISIBLE) {
                TranslateAnimation ani = new TranslateAnimation(offsetX, 0, offsetY, 0);
                ani.setDuration(250);
                child.startAnimation(ani);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // A 1080 by 800 space with 4 columns and 2 rows gives 270 by 400 cells, which puts child 5
        // at row 1, column 1, that is (270, 400).
        int width = widthSize / columns;
        int height = heightSize / rows;

        int find = getChildCount();
        int sumW = 0, sumH = 0;
        for (int i = 0; i < find; i++) {
            View v = getChildAt(i);
            GridItemLayoutParams pran = (GridItemLayoutParams) v.getLayoutParams();
            pran.configure(width, height, i);

            int childW = MeasureSpec.makeMeasureSpec(pran.width, modeWidth);
            int childH = MeasureSpec.makeMeasureSpec(pran.height, modeHeight);
            v.measure(childW, childH);
            // The measured size is the furthest cell edge: 6 cells in 4 columns measure 1080 by
            // 800, while 3 cells measure only 810 wide.
            sumW = Math.max(sumW, pran.x + pran.width);
            sumH = Math.max(sumH, pran.y + pran.height);
        }

        setMeasuredDimension(sumW, sumH);
    }

    public void setAdapter(GridAdapter adapter) {
        // The adapter must be non-null, because the listener is registered on it before the
        // reload.
        this.adapter = adapter;
        adapter.setListener(this);
        this.reloadItems();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public static class GridItemLayoutParams extends ViewGroup.LayoutParams {
        private int index;
        public int row;
        public int column;
        // Position before the last configure, used to animate the move
        public int prevX = -1;
        public int prevY = -1;

        public int x;
        public int y;

        public GridItemLayoutParams() {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        /**
         * This runs on every measure pass, so prevX and prevY become the offset from the previous
         * pass. On a view's first call x and y are still 0, so its previous offset starts at the
         * origin.
         */
        public void configure(int w, int h, int index) {
            this.index = index;
            this.width = w;
            this.height = h;
            prevX = x;
            prevY = y;
            // Row and column follow from the shared static column count; with 4 columns, index 6
            // is row 1, column 2.
            row = index / columns;
            column = index % columns;
            this.x = column * w;
            this.y = row * h;
            if (prevX == -1)
                prevX = x;
            if (prevY == -1)
                prevY = y;
        }
    }

}
