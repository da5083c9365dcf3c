/*
 * Fetches recommendations for several widget categories in parallel and hands them back in one map
 * once every category has answered. execute resets the shared counters and result map, then sends
 * one request per category through getContentFromTrc. Each response drops empty or invalid
 * placements and stores the rest under its category. The first failure is reported once, and after
 * it no success is delivered. Each execute call resets the state left by the previous one, so
 * calls that overlap share one counter and one map.
 */
package com.cyratra.android.plus.home.screen.widget.content;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.home.screen.widget.TBWidgetAnalyticsManager;
import com.cyratra.android.plus.home.screen.widget.WidgetConfig;
import com.cyratra.android.plus.notifications.scheduled.util.PlacementValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WidgetContentRepository {

  private static final String TAG = WidgetContentRepository.class.getSimpleName();
  private static final String PAGE_URL_DEF = "http://www.cyratra.com";
  private static final String SRC_TYPE = "text";
  private static final String TABOOLA_API_NOT_INITIALIZED = "TaboolaApi not initialized";
  /**
   * Number of category responses the current execute call waits for; it is set from the size of
   * the category map.
   */
  private int requestsToComplete;
  private int completedRequests;
  private final Object resultLock = new Object();
  /**
   * Maps each category name to its valid placements; a new map is made on each execute, and that
   * same instance is passed to onContentFetched.
   */
  private volatile Map<String, List<TBPlacement>> requestsResult;
  /**
   * Set by the first failure; once it is true, completion no longer calls onContentFetched, even
   * when every response has arrived.
   */
  volatile boolean hasFailed;

  public void execute(
      @NonNull TBWidgetAnalyticsManager tbWidgetAnalyticsManager,
      @NonNull Map<String, WidgetConfig.WidgetContentConfig.CategoryToPlacementItem> categoryToPlacementMap,
      @Nullable String userUnifiedId,
      String viewId,
      @NonNull OnContentFetchCallback callback) {

    // An empty map sends no requests, so neither callback method is ever called.
    requestsToComplete = categoryToPlacementMap.size();
    completedRequests = 0;
    requestsResult = new HashMap<>();
    hasFailed = false;

    for (Map.Entry<String, WidgetConfig.WidgetContentConfig.CategoryToPlacementItem> categoryToPlacementNameAndBatchSizeEntry : categoryToPlacementMap.entrySet()) {
      String categoryName = categoryToPlacementNameAndBatchSizeEntry.getKey();
      // When the API is not initialized, the failure callback runs inside this call on the current
      // thread, before the remaining categories are requested.
      getContentFromTrc(
          tbWidgetAnalyticsManager,
          categoryToPlacementNameAndBatchSizeEntry.getValue().getPlacementName(),
          userUnifiedId,
          categoryToPlacementNameAndBatchSizeEntry.getValue().getItemsBatchSize(),
          viewId,
          new TBRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBRecommendationsResponse TBRecommendationsResponse) {
              List<TBPlacement> validPlacements = new ArrayList<>();
              for (Map.Entry<String, TBPlacement> placementEntry : TBRecommendationsResponse.getPlacementsMap().entrySet()) {
                // A placement counts only if it is non-null, has at least one item and passes the
                // validation check; any other placement is logged and dropped.
                if (placementEntry.getValue() != null && placementEntry.getValue().getItems() != null && !placementEntry.getValue().getItems().isEmpty()) {
                  if (PlacementValidationUtil.isPlacementValid(placementEntry.getValue(), tbWidgetAnalyticsManager)) {
                    validPlacements.add(placementEntry.getValue());
                  } else {
                    Log.w(TAG, "onRecommendationsFetched: invalid placement");
                  }
                } else {
                  // A placement with no items or a null value adds nothing.
                  Log.w(TAG, "onRecommendationsFetched: placement has no items or null");
                }
              }
              // Callbacks may run on different threads, so the counter, the result map and the
              // completion check are updated together under one lock. Each category's response
              // counts once toward completion, however many placements it holds.
              synchronized (resultLock) {
                requestsResult.put(categoryName, validPlacements);
                completedRequests++;

                // Example: three categories give requestsToComplete 3, and the third response to
                // arrive delivers the map unless a failure came first.
                if ((completedRequests == requestsToComplete) && !hasFailed) {
                  callback.onContentFetched(requestsResult);
                }
              }
            }

            @Override
            public void onRecommendationsFailed(Throwable error) {
              synchronized (resultLock) {
                // Only the first failure reaches the callback; later failures are only logged.
                if (!hasFailed) {
                  hasFailed = true;
                  callback.onContentFetchFailed(error);
                }
                Log.e(TAG, "onContentFailed: ", error);
              }
            }
          }
      );
    }
  }

  public interface OnContentFetchCallback {
    void onContentFetched(Map<String, List<TBPlacement>> response);

    void onContentFetchFailed(Throwable error);
  }

  public void getContentFromTrc(
      TBWidgetAnalyticsManager tbWidgetAnalyticsManager,
      String placementName,
      String userUnifiedId,
      int itemsBatchSize,
      String viewId,
      TBRecommendationRequestCallback callback) {

    if (itemsBatchSize <= 0) {
      // default batch size when the config gives none
      itemsBatchSize = 5;
    }
    TBRecommendationsRequest request = new TBRecommendationsRequest(PAGE_URL_DEF, SRC_TYPE);
    if (!TextUtils.isEmpty(userUnifiedId)) {
      request.setUserUnifiedId(userUnifiedId);
    }
    // Each request holds exactly one placement, so every category costs one fetch.
    request.addPlacementRequest(new TBPlacementRequest(placementName, itemsBatchSize).setAvailable(false));
    request.setViewId(viewId);
    // When the API is not ready, the caller's failure callback runs first and the analytics event
    // is sent afterwards.
    if (TaboolaApi.getInstance().isInitialized()) {
      TaboolaApi.getInstance().fetchRecommendations(
          request,
          callback
      );
    } else {
      Log.e(TAG, "getContentFromTrc: " + TABOOLA_API_NOT_INITIALIZED);
      callback.onRecommendationsFailed(new Throwable(TABOOLA_API_NOT_INITIALIZED));
      tbWidgetAnalyticsManager.sendTaboolaApiNotInitializedEvent(TABOOLA_API_NOT_INITIALIZED);
    }
  }
}
