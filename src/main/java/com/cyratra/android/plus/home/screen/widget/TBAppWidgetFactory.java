/*
 * Supplies the rows of a home screen collection widget from recommendation items fetched through
 * the widget manager. onCreate starts a fetch when the network is available; the fetch callback
 * appends the items of the first placement in each returned entry, records whether any content
 * arrived and broadcasts a widget refresh, after which onDataSetChanged may clear stale items and
 * fetch again. A static flag shared by all instances records whether no fetch is pending.
 * getViewAt renders position 0 with the big layout and every other position with the small one,
 * loading rounded thumbnails synchronously.
 */
package com.cyratra.android.plus.home.screen.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.squareup.picasso.Picasso;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.PlacementSharedUtil;
import com.cyratra.android.plus.home.screen.widget.content.WidgetContentRepository;
import com.cyratra.android.plus.home.screen.widget.util.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBAppWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private final static String TAG = TBAppWidgetFactory.class.getSimpleName();

    /**
     * Two layouts are used, matching getViewAt: the big row for position 0 and the small row for
     * all others.
     */
    private final static int VIEW_TYPE_COUNT = 2;

    /**
     * Static, so every factory instance in the process sees the same value. It is set to false
     * only when onCreate starts a fetch, and to true when the network is unavailable or a fetch
     * ends, including empty results and failures.
     */
    private static boolean isContentFetchFinished = false;


    private Context context;
    /**
     * Backs getCount and getViewAt; the fetch callback appends to it and onDataSetChanged clears
     * it once the refresh interval has passed.
     */
    private List<TBRecommendationItem> recommendationItems;

    public TBAppWidgetFactory(Context context) {
        this.recommendationItems = new ArrayList<>();
        this.context = context;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view while rows are built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        // Without network the flag is still marked finished, so a later onDataSetChanged that
        // finds the list empty is allowed to try the fetch.
        if (ConditionCheckUtil.isNetworkAvailable(context)) {
            isContentFetchFinished = false;
            fetchContent();
        } else {
            isContentFetchFinished = true;
            Log.i(TAG, "onCreate: network connection unavailable, cannot fetch the content");
        }

    }

    @Override
    public void onDataSetChanged() {
        Log.i(TAG, "onDataSetChanged");
        final long identityToken = Binder.clearCallingIdentity();
        Binder.restoreCallingIdentity(identityToken);
        // The staleness check and any refetch run inside the callback, whenever the bridge
        // delivers the manager; if retrieval fails the list is left as it is.
        WidgetBridgeInternal.getWidgetManagerAsync(new IWidgetManager.WidgetManagerInternalCallback() {
            @Override
            public void onManagerRetrieved(IWidgetManager widgetManager) {
                WidgetLocalStorage tbLocalStorage = widgetManager.getWidgetLocalStorage();
                WidgetConfig widgetConfig = widgetManager.widgetConfig();
                long lastWidgetRefreshTimestamp = tbLocalStorage.getLastWidgetRefreshTimestamp();
                long refreshIntervalMs = widgetConfig.getWidgetRefreshIntervalMs();
                long now = System.currentTimeMillis();
                // Example: last refresh at 1,000 ms, interval 60,000 ms and now 61,500 ms give a
                // difference of 60,500, so the items are cleared; at now 61,000 the difference
                // equals the interval and they are kept.
                if (didIntervalPass(lastWidgetRefreshTimestamp, refreshIntervalMs, now)) {
                    recommendationItems.clear();
                }
                // A refetch needs both no pending fetch and an empty list, which covers items just
                // cleared above and earlier fetches that returned nothing or failed.
                if (isContentFetchFinished && recommendationItems.isEmpty()) {
                    if (ConditionCheckUtil.isNetworkAvailable(context)) {
                        fetchContent();
                    } else {
                        Log.i(TAG, "onCreate: network connection unavailable, cannot fetch the content");
                    }
                }
            }
            @Override
            public void onManagerRetrieveFailed(Throwable error) {
                Log.e(TAG, "onManagerRetrieveFailed: cannot handle intent, failed to get widget manager");
            }
        });
    }

    private boolean didIntervalPass(long lastWidgetRefreshTimestamp, long refreshIntervalMs, long now) {
        long diff = now - lastWidgetRefreshTimestamp;
        return diff > refreshIntervalMs;
    }

    @Override
    public int getCount() {
        return recommendationItems.size();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returns null for INVALID_POSITION, an empty list or a position past the last index; with
        // three items, position 3 fails because 3 < 4.
        if (position == AdapterView.INVALID_POSITION || recommendationItems.isEmpty() ||
                recommendationItems.size() < position + 1) {
            return null;
        }

        TBRecommendationItem item = recommendationItems.get(position);
        HashMap<String, String> extraDataMap = item.getExtraDataMap();

        return position == 0 ?
                getBigItemRemoteView(position, item, extraDataMap) :
                getSmallItemRemoteView(position, item, extraDataMap);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id is its index in recommendationItems.
        return position;
    }

    private void fetchContent() {
        WidgetBridgeInternal.getWidgetManagerAsync(new IWidgetManager.WidgetManagerInternalCallback() {
            @Override
            public void onManagerRetrieved(IWidgetManager widgetManager) {
                widgetManager.fetchContent(new WidgetContentRepository.OnContentFetchCallback() {
                    @Override
                    public void onContentFetched(Map<String, List<TBPlacement>> tbPlacement) {
                        // On an empty or null result the flag is reset to finished, so
                        // onDataSetChanged can fetch again.
                        if (tbPlacement == null || tbPlacement.isEmpty()) {
                            isContentFetchFinished = true;
                            return;
                        }

                        tbPlacement.entrySet().iterator().next().getValue();

                        // Only the first placement of each entry contributes items; a category
                        // whose placements were all rejected adds none. Items are appended, not
                        // replaced, so the list must be cleared before refetching.
                        for (Map.Entry<String, List<TBPlacement>> entry : tbPlacement.entrySet()) {
                            if (!entry.getValue().isEmpty()) {
                                recommendationItems.addAll(entry.getValue().get(0).getItems());
                            }
                        }

                        // The no-content state reflects the whole list after appending, so items
                        // kept from before still count; it is set before the refresh broadcast is
                        // sent.
                        TBHomeScreenWidget.isNoContentState = recommendationItems.size() < 1;
                        TBHomeScreenWidget.sendRefreshBroadcast(context);
                        isContentFetchFinished = true;
                    }

                    @Override
                    public void onContentFetchFailed(Throwable error) {
                        isContentFetchFinished = true;
                        Log.e(TAG, "onContentFetchFailed: " , error);
                    }
                });
            }

            @Override
            public void onManagerRetrieveFailed(Throwable error) {
                isContentFetchFinished = true;
                Log.e(TAG, "onManagerRetrieveFailed: ", error);
            }
        });
    }

    private RemoteViews getBigItemRemoteView(int position, TBRecommendationItem item, Map<String, String> extraDataMap) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_item_big);

        setItemMainData(item, extraDataMap, remoteViews, R.id.brandingTv, R.id.timeTv, R.id.titleTv);

        // The big thumbnail is requested at the full display width and the big image height
        // dimension, in pixels.
        int imageViewTargetHeight = (int) context.getResources().getDimension(R.dimen.tbn_widget_item_image_big_height);
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(20, 7);

        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        String thumbnailUrl = PlacementSharedUtil.getItemThumbnailUrlWithSizes(item, displayWidth, imageViewTargetHeight);

        try {
            // Picasso's get() loads the bitmap synchronously on the calling thread; if loading or
            // transforming throws, the trace is printed and the row is returned without a bitmap.
            Bitmap thumbnailBitmap = Picasso.get().load(thumbnailUrl)
                    .transform(roundedCornersTransformation)
                    .get();
            remoteViews.setImageViewBitmap(R.id.widget_itemIv, thumbnailBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent fillInIntentWithWebUrl = getIntent(position, item);

        remoteViews.setOnClickFillInIntent(R.id.widget_item_bigContainer, fillInIntentWithWebUrl);

        return remoteViews;
    }

    @NonNull
    private Intent getIntent(int position, TBRecommendationItem item) {
        Intent fillInIntentWithWebUrl = new Intent();

        fillInIntentWithWebUrl.putExtra("widget_placement", item.getPlacement());
        fillInIntentWithWebUrl.putExtra("widget_clicked_item_position", position);
        return fillInIntentWithWebUrl;
    }

    private RemoteViews getSmallItemRemoteView(int position, TBRecommendationItem item, Map<String, String> extraDataMap) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_item_small);

        setItemMainData(item, extraDataMap, remoteViews, R.id.brandingTv, R.id.timeTv, R.id.titleTv);

        // Width and height both read the small image height dimension, so the small thumbnail is
        // requested square.
        int imageViewTargetWidth = (int) context.getResources().getDimension(R.dimen.tbn_widget_item_image_small_height);
        int imageViewTargetHeight = (int) context.getResources().getDimension(R.dimen.tbn_widget_item_image_small_height);
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(15, 2);

        String thumbnailUrl = PlacementSharedUtil.getItemThumbnailUrlWithSizes(item, imageViewTargetWidth, imageViewTargetHeight);

        try {
            Bitmap thumbnailBitmap = Picasso.get().load(thumbnailUrl)
                    .transform(roundedCornersTransformation)
                    .get();
            remoteViews.setImageViewBitmap(R.id.widget_itemIv, thumbnailBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent fillInIntentWithWebUrl = getIntent(position, item);

        remoteViews.setOnClickFillInIntent(R.id.widget_item_smallContainer, fillInIntentWithWebUrl);

        return remoteViews;
    }

    /**
     * The extra data's "name" value serves both as the title text and as an input to getItemDate;
     * the branding text comes from "branding".
     */
    private void setItemMainData(TBRecommendationItem item, Map<String, String> extraDataMap, RemoteViews remoteViews, int brandingTvId, int timeTvId, int titleTvId) {
        remoteViews.setTextViewText(brandingTvId, extraDataMap.get("branding"));
        remoteViews.setTextViewText(timeTvId, PlacementSharedUtil.getItemDate(item, extraDataMap.get("name")));
        remoteViews.setTextViewText(titleTvId, extraDataMap.get("name"));
    }

}
