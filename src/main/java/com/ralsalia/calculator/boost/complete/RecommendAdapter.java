/*
 * Adapts the fragment's list of RecommendItem entries to RecyclerView by passing each row to an
 * ItemBinder chosen by the item's type. The type's enum ordinal serves as the view type, and
 * onCreateViewHolder turns it back into the enum to find the binder. The ad binder is rebuilt
 * whenever setAdData or refreshData supplies a new ad.
 */
package com.ralsalia.calculator.boost.complete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.ad.AdData;
import com.ralsalia.calculator.boost.complete.model.ItemBinder;
import com.ralsalia.calculator.boost.complete.model.RecommendItem;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RecommendItem> mData;
    /**
     * One binder per item type; every type that can appear in the list needs an entry here.
     */
    private HashMap<RecommendItem.ItemType, ItemBinder> mHashMap = new HashMap<>();
    private Context context;
    private LayoutInflater inflater;
    private AdData.AdInfo mAdData;

    RecommendAdapter(Context context, List<RecommendItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mData = data;
        mHashMap.put(RecommendItem.ItemType.HEAD_ITEM, new HeadItemBinder(context));
        // The ad binder starts with the field's current value, which is null in a new adapter;
        // setAdData replaces it once an ad is known.
        mHashMap.put(RecommendItem.ItemType.HKAD_ITEM, new AdItemBinder(context, mAdData));
    }


    @Override
    public int getItemCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The enum ordinal doubles as the view type, and onCreateViewHolder maps it back through
        // values().
        return mData.get(position).type.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        RecommendItem.ItemType type = mData.get(i).type;
        RecommendItem item = mData.get(i);
        mHashMap.get(type).bindViewHolder(holder, item, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecommendItem.ItemType type = RecommendItem.ItemType.values()[viewType];
        return mHashMap.get(type).createViewHolder(inflater, viewGroup);
    }

    /**
     * Replaces the list reference and the ad binder; callers still have to notify the adapter of
     * the changes.
     */
    public void refreshData(List<RecommendItem> data, AdData.AdInfo adData) {
        mData = data;
        setAdData(adData);
    }

    public void setAdData(AdData.AdInfo adData) {
        // A new binder affects rows bound after this call; rows already bound keep their content
        // until they are bound again.
        mHashMap.put(RecommendItem.ItemType.HKAD_ITEM, new AdItemBinder(context, adData));
    }
}
