// Stand-in for the content SDK's parent SDK recommendation API (not served): the answer to
// TaboolaApi.fetchRecommendations, on the main thread.
package com.cyratra.android.api;

public interface TBRecommendationRequestCallback {
    void onRecommendationsFetched(TBRecommendationsResponse response);

    void onRecommendationsFailed(Throwable error);
}
