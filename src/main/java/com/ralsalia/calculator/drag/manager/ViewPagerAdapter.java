/*
 * Splits a flat list of ResData into pages of rows×cols grids. It builds one GridItemManagerLayout
 * per page, with a GridItemAdapter for that page's slice and the stored click and long-click
 * listeners. setParameter must run before the pager queries pages, because getCount returns the
 * page count given there. change moves one item, saves the whole list through ResDataStore and
 * forces every page to be rebuilt. setPrimaryItem tracks the page on screen, which DragViewPager
 * uses for hit testing.
 */
package com.ralsalia.calculator.drag.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralsalia.calculator.drag.store.ResDataStore;
import com.ralsalia.calculator.drag.view.GridItemManagerLayout;
import com.ralsalia.calculator.entity.ResData;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The caller's list reference is kept, so reorders made by change are visible to whoever
     * passed it in.
     */
    private ArrayList<ResData> mItems;
    /**
     * How many upcoming getItemPosition calls should still answer POSITION_NONE after a data
     * change.
     */
    private int mChildCount = 0;
    private Context mContext;
    private int mRows;
    private int mCols;
    private int mPages;
    private GridItemManagerLayout mCurrentView;

    private View.OnLongClickListener mOnItemLongClick;
    private GridItemAdapter.OnItemClickListener onItemClick;

    public ViewPagerAdapter(Context context, ArrayList<ResData> items) {
        mContext = context;
        mItems = items;
    }

    public void change(ResData data, int index) {
        // Removal shifts later items down by one before the insert at index.
        mItems.remove(data);
        mItems.add(index, data);
        ResDataStore.getInstance().save(mItems, ResDataStore.KEY_ITEMS);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPages;
    }

    public ArrayList<ResData> getCurrentPageData(int position) {
        ArrayList<ResData> currentPageData = new ArrayList<>();
        if (!mItems.isEmpty()) {
            // With 3 rows, 4 columns and position 1, the slice is items 12 to 23. The last page
            // runs from its start to the end of the list, so with 20 items it takes items 12 to
            // 19. An empty list gives an empty page.
            if (position != mPages - 1) {
                int start = mRows * mCols * position;
                int finish = mRows * mCols + start;
                for (int i = start; i < finish; i++) {
                    currentPageData.add(mItems.get(i));
                }
            } else {
                int start = mRows * mCols * position;
                for (int i = start; i < mItems.size(); i++) {
                    currentPageData.add(mItems.get(i));
                }
            }
        }
        return currentPageData;
    }

    public GridItemManagerLayout getCurrentView() {
        return mCurrentView;
    }

    public int getIndex(ResData data) {
        return mItems.indexOf(data);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, the first getCount calls return POSITION_NONE, so ViewPager
        // destroys and re-creates each page with a fresh slice. Later calls fall back to the
        // default answer.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridItemManagerLayout view = new GridItemManagerLayout(mContext);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGridSize(mRows, mCols);
        ArrayList<ResData> currentPageData = getCurrentPageData(position);
        GridItemAdapter gridItemAdapter = new GridItemAdapter(mContext, currentPageData);
        // Listeners are copied into each page's adapter when it is created, so they must be set on
        // this adapter first.
        gridItemAdapter.setOnItemLongClick(mOnItemLongClick);
        gridItemAdapter.setOnItemClick(onItemClick);
        view.setAdapter(gridItemAdapter);
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The countdown is set before super runs, because the base call is what makes ViewPager
        // query getItemPosition.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    public void setOnItemClick(GridItemAdapter.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(View.OnLongClickListener listener) {
        mOnItemLongClick = listener;
    }

    public void setParameter(int rows, int cols, int pages) {
        mRows = rows;
        mCols = cols;
        mPages = pages;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position,
                               @NonNull Object object) {
        // Called by ViewPager with the page being shown; getCurrentView returns null until then.
        mCurrentView = (GridItemManagerLayout) object;
    }
}
