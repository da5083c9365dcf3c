/*
 * Event property type for home screen news analytics. Its package-private Builder only fixes the
 * type that build returns. The event name, the flag and every other field are left to the
 * EventProperties base builder.
 */
package com.cyratra.android.plus.home.screen.news;

import com.cyratra.android.plus.common.EventProperties;

public class HomeScreenNewsEventProperties extends EventProperties {

    public HomeScreenNewsEventProperties(Builder builder) {
        super(builder);
    }

    static class Builder extends EventProperties.Builder<Builder> {
        Builder(String eventName, boolean withoutSdkCoreEventName) {
            super(eventName, withoutSdkCoreEventName);
        }

        HomeScreenNewsEventProperties build() {
            return new HomeScreenNewsEventProperties(this);
        }
    }
}
