// Stand-in for the content SDK's parent SDK recommendation API (not served): the server's answer,
// placements by name.
package com.cyratra.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class TBRecommendationsResponse {

    private Map<String, TBPlacement> placements = new LinkedHashMap<>();

    public Map<String, TBPlacement> getPlacementsMap() {
        return placements;
    }
}
