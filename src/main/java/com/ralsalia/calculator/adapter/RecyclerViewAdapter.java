/*
 * Base adapter that lays out one flat list as header views, then data items, then footer views,
 * and maps each adapter position to one of the three. Subclasses supply the item layout, the
 * holder and refreshView. onCreateViewHolder inflates data rows and wraps header and footer views
 * directly, while onBindViewHolder only binds data rows and stretches the others across a
 * staggered grid. An optional no-data view is kept as an extra header while the data list is
 * empty. Methods that change the data offset data indices by the header count when notifying
 * RecyclerView.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsalia.calculator.listener.OnCustomClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter {
    /**
     * Data items; index 0 sits at adapter position viewHeaders.size().
     */
    private List<T> list = new ArrayList<>();
    private List<View> viewHeaders = new ArrayList<>();
    private List<View> viewFooters = new ArrayList<>();
    /**
     * Every header view that has ever been given a view type, in first-seen order. Entries are
     * never removed, so a view's type stays the same after headers are removed or reordered, and
     * onCreateViewHolder maps a type back to its view through this list.
     */
    private List<View> headerTypeViews = new ArrayList<>();
    private Context context;
    /**
     * Package-private so subclasses such as MainFunctionAdapter can call it from their click
     * handlers; it may be null.
     */
    OnItemClickListener<T> onItemClickListener;
    OnCustomClickListener<T> onCustomClickListener;

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnCustomClickListener(OnCustomClickListener<T> onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }

    /**
     * 显示无数据时候的界面
     */
    private View noDataView;

    public View getNoDataView() {
        return noDataView;
    }

    public void setNoDataView(View noDataView) {
        this.noDataView = noDataView;
    }

    /**
     * 添加无数据的界面到Header
     */
    private void addNoDataViewToHeader() {
        if (noDataView != null && !viewHeaders.contains(noDataView)) {
            viewHeaders.add(noDataView);
        }
    }

    /**
     * 从Header移除无数据界面
     */
    private void removeNoDataViewFromHeader() {
        if (noDataView != null && viewHeaders.contains(noDataView)) {
            viewHeaders.remove(noDataView);
        }
    }

    /**
     * Replaces the list and shows the no-data header but sends no notification, so the screen
     * changes on the next notify from another method.
     */
    public void clearData() {
        list = new ArrayList<>();
        addNoDataViewToHeader();// 数据全部移除，显示没有数据的界面
    }

    public void addData(List<T> datas) {
        // Null or empty input adds nothing but still re-checks the no-data header and refreshes;
        // for example, addData(null) on an empty adapter shows the no-data view.
        if (datas != null && datas.size() > 0) {
            list.addAll(datas);
        }
        if (list.size() > 0) {
            removeNoDataViewFromHeader();
        } else {
            addNoDataViewToHeader();
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return list;
    }

    /**
     * Removes only when the element at position equals t. Notifications use adapter positions:
     * with 2 headers and 5 items, removing index 1 notifies a removal at 3 and a change of 3 rows
     * from 3, so the following rows rebind and refreshView sees their new indices.
     */
    public void remove(int position, T t) {
        if (list.get(position).equals(t)) {
            list.remove(position);
            notifyItemRemoved(position + viewHeaders.size());
            notifyItemRangeChanged(position + viewHeaders.size(), list.size() - position);
        }
        // When the last item goes, the no-data header is added, which shifts positions, so a full
        // refresh is sent.
        if (list.size() == 0 && noDataView != null) {
            addNoDataViewToHeader();// 数据全部移除，显示没有数据的界面
            notifyDataSetChanged();
        }
    }

    public void insert(int postion, T t) {
        // Dropping the no-data header shifts every later position by one, so partial notifications
        // would be wrong and the whole list is refreshed instead.
        if (list.size() == 0 && noDataView != null) {
            removeNoDataViewFromHeader();// 显示数据后，移除没有数据的界面
            list.add(postion, t);
            notifyDataSetChanged();
        } else {
            list.add(postion, t);
            notifyItemInserted(postion + viewHeaders.size());
            // Rebinds the rows after the insert so each one receives its new data index.
            notifyItemRangeChanged(postion + viewHeaders.size(), list.size() - postion);
        }
    }

    public void addHeader(View header) {
        if (header != null) {
            viewHeaders.add(header);
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View header) {
        if (header != null) {
            if (viewHeaders.contains(header)) {
                viewHeaders.remove(header);
            }
            notifyDataSetChanged();
        }
    }

    public void addFooter(View footerView) {
        if (footerView != null) {
            viewFooters.add(footerView);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View footer) {
        if (footer != null) {
            if (viewFooters.contains(footer)) {
                viewFooters.remove(footer);
            }
            notifyDataSetChanged();
        }
    }

    public void removeAllHeader() {
        viewHeaders = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void removeAllFooter() {
        viewFooters = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Base values of the negative type ranges; data types from getType stay at or above 0.
     */
    private class VIEW_TYPES {
        public static final int Header = -1000;
        public static final int Footer = -2000;

    }

    @Override
    public int getItemViewType(int position) {
        // Each header view keeps its own type -1000, -999, ... in order of first appearance;
        // footers get -2000, -1999, ...; data items use
        // getType, which must stay non-negative so they never collide with these ranges. With 2
        // headers and 3 items, position 4 is data index 2 and position 5 is footer type -2000.
        return position < viewHeaders.size() ? getHeaderType(viewHeaders.get(position)) :
                position < viewHeaders.size() + list.size() ? getType(list.get(position - viewHeaders.size())) :
                        position + VIEW_TYPES.Footer - viewHeaders.size() - list.size();
    }

    /**
     * Assigns types lazily: the first call for a view appends it, so the second distinct header
     * seen gets -999.
     */
    private int getHeaderType(View header) {
        int index = headerTypeViews.indexOf(header);
        if (index < 0) {
            headerTypeViews.add(header);
            index = headerTypeViews.size() - 1;
        }
        return index + VIEW_TYPES.Header;
    }

    /**
     * The default gives every data item type 0; override it to return other non-negative values
     * for several layouts.
     */
    protected int getType(T t) {
        return 0;
    }

    protected abstract int getItemLayoutId(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Header types lie in [-1000, -1), footer types in [-2000, -1000); the type minus its base
        // recovers the header type index or footer index. More than 1000 distinct header views
        // would overflow into the footer range.
        if (viewType < 0 && viewType >= VIEW_TYPES.Header) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header view itself.
            viewHolder = new RecyclerView.ViewHolder(headerTypeViews.get(viewType - VIEW_TYPES.Header)) {
            };
        } else if (viewType < VIEW_TYPES.Header && viewType >= VIEW_TYPES.Footer) {
            // Footer types index the current viewFooters list directly, unlike header types.
            viewHolder = new RecyclerView.ViewHolder(viewFooters.get(viewType - VIEW_TYPES.Footer)) {
            };
        } else {
            // Remaining types are data rows: the subclass picks the layout and builds its holder
            // from the inflated view.
            int layoutId = getItemLayoutId(viewType);
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            viewHolder = getViewHolder(v, viewType);
        }

        return viewHolder;
    }

    protected abstract ViewHolderBase getViewHolder(View v, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer rows have nothing to bind; they only get a full-width span.
        if (position < viewHeaders.size()) {
            setFullSpan(viewHolder);
        } else if (position < viewHeaders.size() + list.size()) {
            refreshView(viewHolder, position - viewHeaders.size(), getItem(position - viewHeaders.size()));
        } else {
            setFullSpan(viewHolder);
        }
    }

    protected abstract void refreshView(RecyclerView.ViewHolder holder, int position, T t);

    private void setFullSpan(RecyclerView.ViewHolder viewHolder) {
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // Only staggered grid params have a span flag; under other layout managers these rows are
        // left untouched.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the no-data view too while it sits in viewHeaders.
        return viewHeaders.size() + list.size() + viewFooters.size();
    }

    public T getItem(int itemPosition) {
        return list.get(itemPosition);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }
}
