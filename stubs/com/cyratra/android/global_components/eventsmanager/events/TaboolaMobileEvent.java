// Stand-in for the content SDK's parent SDK (not served): one event for its tracking service.
package com.cyratra.android.global_components.eventsmanager.events;

import java.util.Map;

public class TaboolaMobileEvent {

    private final String type;
    private final Map<String, String> data;

    public TaboolaMobileEvent(String type, Map<String, String> data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "TaboolaMobileEvent{type=" + type + ", data=" + data + "}";
    }
}
