package com.ralsalia.calculator.boost.complete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.ad.AdData;
import com.ralsalia.calculator.boost.complete.model.ItemBinder;
import com.ralsalia.calculator.boost.complete.model.RecommendItem;

/**
 * A row that shows the ad's view; empty when there is no ad.
 */
public class AdItemBinder implements ItemBinder {
    private final AdData.AdInfo mAdInfo;

    public AdItemBinder(Context context, AdData.AdInfo adInfo) {
        mAdInfo = adInfo;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.result_item_ad, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, RecommendItem item, int position) {
        FrameLayout container = (FrameLayout) holder.itemView.findViewById(R.id.ad_container);
        container.removeAllViews();
        if (mAdInfo == null || mAdInfo.adView == null) {
            return;
        }
        View adView = mAdInfo.adView;
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }
}
