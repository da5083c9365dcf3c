// Stand-in for the content SDK's parent SDK recommendation API (not served): one request to the
// recommendation server, for the page it is shown on and one or more placements. TaboolaApi sends
// it as JSON (its fields by name).
package com.cyratra.android.api;

import java.util.ArrayList;
import java.util.List;

public class TBRecommendationsRequest {

    private final String pageUrl;
    private final String sourceType;
    private String userUnifiedId;
    private String viewId;
    private final List<TBPlacementRequest> placements = new ArrayList<>();

    public TBRecommendationsRequest(String pageUrl, String sourceType) {
        this.pageUrl = pageUrl;
        this.sourceType = sourceType;
    }

    public void setUserUnifiedId(String userUnifiedId) {
        this.userUnifiedId = userUnifiedId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void addPlacementRequest(TBPlacementRequest placementRequest) {
        placements.add(placementRequest);
    }
}
