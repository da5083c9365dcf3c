package com.cyratra.android.plus.notifications.scheduled.content;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBPlacementTypeAdapter;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.notifications.scheduled.TBScheduledNotificationAnalyticsManager;
import com.cyratra.android.plus.notifications.scheduled.util.PlacementValidationUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the content of several categories at once: one recommendations request per placement
 * name (and one single-item request for the read-more placement), then hands back the valid items
 * of each placement, one item per {@link TBPlacement} as the notifications show them, under the
 * placement name (the read-more item under {@link NotificationRemoteRepository#READ_MORE_PLACEMENT_KEY}).
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class GetMultipleCategoriesInteractor {

    private static final String TAG = GetMultipleCategoriesInteractor.class.getSimpleName();
    private static final String PAGE_URL_DEF = "http://www.cyratra.com";
    private static final String SRC_TYPE = "text";
    private static final String TABOOLA_API_NOT_INITIALIZED = "TaboolaApi not initialized";

    private final Gson gson = new GsonBuilder().registerTypeAdapter(TBPlacement.class, new TBPlacementTypeAdapter()).create();
    private final Object resultLock = new Object();
    private final Map<String, List<TBPlacement>> result = new LinkedHashMap<>();
    private int pendingRequests;
    private boolean hasFailed;

    public void execute(@NonNull TBScheduledNotificationAnalyticsManager analyticsManager,
                        @NonNull List<String> placementNames,
                        @Nullable String readMorePlacementName,
                        @Nullable String userUnifiedId,
                        int itemsAmount,
                        @NonNull GetNewNotificationContentCallback callback) {
        if (!TaboolaApi.getInstance().isInitialized()) {
            Log.e(TAG, "execute: " + TABOOLA_API_NOT_INITIALIZED);
            analyticsManager.sendTaboolaApiNotInitializedEvent("GetMultipleCategoriesInteractor: execute()");
            callback.onContentFailed(new Throwable(TABOOLA_API_NOT_INITIALIZED));
            return;
        }

        Map<String, Integer> requests = new LinkedHashMap<>();
        for (String placementName : placementNames) {
            requests.put(placementName, itemsAmount);
        }
        if (readMorePlacementName != null) {
            requests.put(NotificationRemoteRepository.READ_MORE_PLACEMENT_KEY, 1);
        }
        synchronized (resultLock) {
            pendingRequests = requests.size();
            for (String key : requests.keySet()) {
                result.put(key, new ArrayList<>());
            }
        }

        for (Map.Entry<String, Integer> request : requests.entrySet()) {
            String key = request.getKey();
            String placementName = NotificationRemoteRepository.READ_MORE_PLACEMENT_KEY.equals(key) ? readMorePlacementName : key;
            fetch(analyticsManager, key, placementName, userUnifiedId, request.getValue(), callback);
        }
    }

    private void fetch(final TBScheduledNotificationAnalyticsManager analyticsManager, final String key, String placementName,
                       @Nullable String userUnifiedId, int itemsAmount, final GetNewNotificationContentCallback callback) {
        TBRecommendationsRequest request = new TBRecommendationsRequest(PAGE_URL_DEF, SRC_TYPE);
        if (!TextUtils.isEmpty(userUnifiedId)) {
            request.setUserUnifiedId(userUnifiedId);
        }
        request.addPlacementRequest(new TBPlacementRequest(placementName, itemsAmount));
        request.setViewId(String.valueOf(System.currentTimeMillis()));

        TaboolaApi.getInstance().fetchRecommendations(request, new TBRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBRecommendationsResponse response) {
                List<TBPlacement> placements = new ArrayList<>();
                for (TBPlacement placement : response.getPlacementsMap().values()) {
                    if (placement == null || placement.getItems() == null) {
                        continue;
                    }
                    for (int i = 0; i < placement.getItems().size(); i++) {
                        TBPlacement single = singleItemPlacement(placement, i);
                        if (PlacementValidationUtil.isPlacementValid(single, analyticsManager)) {
                            placements.add(single);
                        }
                    }
                }
                synchronized (resultLock) {
                    if (hasFailed) {
                        return;
                    }
                    result.get(key).addAll(placements);
                    if (--pendingRequests == 0) {
                        callback.onContentFetched(result);
                    }
                }
            }

            @Override
            public void onRecommendationsFailed(Throwable error) {
                Log.e(TAG, "onRecommendationsFailed: ", error);
                synchronized (resultLock) {
                    if (!hasFailed) {
                        hasFailed = true;
                        callback.onContentFailed(error);
                    }
                }
            }
        });
    }

    /**
     * A copy of the placement holding only its item at the given index, linked back to the copy.
     */
    private TBPlacement singleItemPlacement(TBPlacement placement, int index) {
        TBPlacement copy = gson.fromJson(gson.toJsonTree(placement), TBPlacement.class);
        TBRecommendationItem item = copy.getItems().get(index);
        copy.getItems().clear();
        copy.getItems().add(item);
        return copy;
    }

    public interface GetNewNotificationContentCallback {
        void onContentFailed(Throwable e);

        void onContentFetched(@NonNull Map<String, List<TBPlacement>> placements);
    }
}
