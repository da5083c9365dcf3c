/*
 * Event model for re-engagement notification analytics, built through its nested Builder, which
 * only adds a build method on top of EventProperties.Builder.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import com.cyratra.android.plus.common.EventProperties;

public class TBReEngagedNotificationEventProperties extends EventProperties {

    public TBReEngagedNotificationEventProperties(Builder eventIdentifierBuilder) {
        super(eventIdentifierBuilder);
    }

    /**
     * The self-type parameter lets chained base-builder calls return this Builder, so build can
     * follow them.
     */
    public static class Builder extends EventProperties.Builder<Builder> {

        public Builder(String eventName, boolean isGDPRRelated) {
            super(eventName, isGDPRRelated);
        }

        public TBReEngagedNotificationEventProperties build() {
            return new TBReEngagedNotificationEventProperties(this);
        }
    }
}
