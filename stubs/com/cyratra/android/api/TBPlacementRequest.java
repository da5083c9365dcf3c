// Stand-in for the content SDK's parent SDK recommendation API (not served): asks for a number of
// items of one placement.
package com.cyratra.android.api;

public class TBPlacementRequest {

    private final String name;
    private final int recCount;
    private boolean available = true;

    public TBPlacementRequest(String name, int recCount) {
        this.name = name;
        this.recCount = recCount;
    }

    /**
     * Whether the items are reported as available (on screen) once fetched.
     */
    public TBPlacementRequest setAvailable(boolean available) {
        this.available = available;
        return this;
    }
}
