/*
 * Maps selected category ids to placement names and fetches those placements through
 * GetMultipleCategoriesInteractor. It then assembles the result into a TBContent. When the result
 * also holds read-more placements, the last placement of one category list is removed and paired
 * with the first read-more placement into a read-more item. Every remaining placement becomes a
 * NotificationItem, in the map's iteration order. An empty mapping and interactor failures both
 * end in the callback's failure method.
 */
package com.cyratra.android.plus.notifications.scheduled.content;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.Size;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.plus.notifications.scheduled.NotificationItem;
import com.cyratra.android.plus.notifications.scheduled.TBContent;
import com.cyratra.android.plus.notifications.scheduled.TBScheduledNotificationAnalyticsManager;
import com.cyratra.android.plus.notifications.scheduled.read_more.ReadMoreNotificationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationRemoteRepository {
    private static final String TAG = NotificationRemoteRepository.class.getSimpleName();

    /**
     * The key under which read-more placements arrive in the fetched map, kept separate from the
     * category placements.
     */
    static final String READ_MORE_PLACEMENT_KEY = "read_more";
    private final TBScheduledNotificationAnalyticsManager analyticsManager;

    public NotificationRemoteRepository(@NonNull TBScheduledNotificationAnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    void getNotificationContent(@NonNull NotificationContentConfig notificationContentConfig,
                                @NonNull @Size(min = 1) List<String> selectedCategoriesIds,
                                @Nullable String readMorePlacementName,
                                @Nullable String userUnifiedId,
                                int itemsAmount,
                                @NonNull final OnNotificationContentFetchedCallback callback) {
        // iterate on selected categories, and get the placement name for each category that we want to fetch
        List<String> categoryPlacementNames  = new ArrayList<>();
        // Ids with no mapping or an empty placement name are skipped; two ids that map to the same
        // name add that name twice.
        Map<String, String> categoryToPlacement = notificationContentConfig.getCategoryToPlacement();
        for (String categoryItem: selectedCategoriesIds) {
            String placementName = categoryToPlacement.get(categoryItem);
            if(!TextUtils.isEmpty(placementName)){
                categoryPlacementNames.add(placementName);
            }
        }

        // Fails before any interactor is created, so no request is made when no selected id maps
        // to a placement.
        if (categoryPlacementNames.isEmpty()) {
            callback.onNotificationContentFailed(new Throwable("No valid categories selected"));
            Log.e(TAG, "getNewContent: no valid categories were selected");
            return;
        }

        GetMultipleCategoriesInteractor getMultipleCategoriesInteractor = new GetMultipleCategoriesInteractor();
        // A new interactor is used for each request; its result is routed into onContentFetched,
        // which assembles the content.
        getMultipleCategoriesInteractor.execute(analyticsManager, categoryPlacementNames, readMorePlacementName, userUnifiedId, itemsAmount, new GetMultipleCategoriesInteractor.GetNewNotificationContentCallback() {
            @Override
            public void onContentFailed(Throwable e) {
                callback.onNotificationContentFailed(e);
            }

            @Override
            public void onContentFetched(@NonNull Map<String, List<TBPlacement>> tbPlacements) {
                NotificationRemoteRepository.this.onContentFetched(tbPlacements, callback);
            }
        });



    }

    private void onContentFetched(@NonNull Map<String, List<TBPlacement>> tbPlacements, @NonNull final OnNotificationContentFetchedCallback callback) {

        // get read more placement
        List<TBPlacement> readMorePlacements = tbPlacements.get(READ_MORE_PLACEMENT_KEY);

        ReadMoreNotificationItem readMoreNotificationItem = null;
        if (readMorePlacements != null) {
            // Removed from the map so that read-more placements are not added to the regular items
            // below.
            tbPlacements.remove(READ_MORE_PLACEMENT_KEY);

            // get any single category placement from remaining (we are going to override the last item, so we can take any single category)
            List<TBPlacement> singleCategoryPlacements = tbPlacements.entrySet().iterator().next().getValue();

            if (readMorePlacements.size() > 0 && singleCategoryPlacements.size() > 0) {
                TBPlacement readMorePlacement = readMorePlacements.get(0);
                if (readMorePlacement != null) {
                    // For example, a category list of five placements keeps four as regular items,
                    // and the fifth goes into the read-more item.
                    TBPlacement overriddenPlacement = singleCategoryPlacements.get(singleCategoryPlacements.size() - 1);
                    singleCategoryPlacements.remove(overriddenPlacement);
                    readMoreNotificationItem = new ReadMoreNotificationItem(overriddenPlacement, readMorePlacement);
                }
            }
        }

        List<TBPlacement> allContentTbPlacements = new ArrayList<>();

        // Flattens every category list into one list; the order between categories follows the
        // map's iteration order.
        for (Map.Entry<String, List<TBPlacement>> placementEntry : tbPlacements.entrySet()) {
            allContentTbPlacements.addAll(placementEntry.getValue());
        }

        ArrayList<NotificationItem> allNotificationItems = new ArrayList<>();
        for (TBPlacement tbPlacement : allContentTbPlacements) {

            allNotificationItems.add(new NotificationItem(tbPlacement));
        }

        // The read-more item stays null when no read-more list came back, when either list was
        // empty, or when its first placement was null.
        TBContent tbContent = new TBContent(allNotificationItems, readMoreNotificationItem);


        callback.onNotificationContentFetched(tbContent);
    }



    /**
     * Receives either the assembled content or the failure; getNotificationContent calls only one
     * of the two per request.
     */
    public interface OnNotificationContentFetchedCallback {
        void onNotificationContentFetched(@NonNull TBContent tbContent);

        void onNotificationContentFailed(Throwable e);
    }

}
