/*
 * Event properties for core analytics that add an exception count and a counting period, built
 * through a Builder whose extra setters are package-private.
 */
package com.cyratra.android.plus.core;

import com.cyratra.android.plus.common.EventProperties;

public class CoreEventProperties extends EventProperties {

    /**
     * Both values are -1 unless set, and CoreAnalyticsManager treats -1 as absent and leaves it
     * out of reports.
     */
    private final int exceptionCount;
    private final long exceptionCountPeriodMs;

    int getExceptionCount() {
        return exceptionCount;
    }

    long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }

    private CoreEventProperties(Builder builder) {
        super(builder);
        this.exceptionCount = builder.exceptionCount;
        this.exceptionCountPeriodMs = builder.exceptionCountPeriodMs;
    }

    /**
     * The self-typed generic lets inherited base setters return this Builder, so core and base
     * setters chain in one expression, as CoreAnalyticsManager does.
     */
    public static class Builder extends EventProperties.Builder<Builder> {

        private int exceptionCount = -1;
        private long exceptionCountPeriodMs = -1;

        public Builder(String eventName, boolean isBlocked) {
            super(eventName, isBlocked);
        }

        public CoreEventProperties build() {
            return new CoreEventProperties(this);
        }

        Builder setExceptionCount(int exceptionCount) {
            this.exceptionCount = exceptionCount;
            return this;
        }

        Builder setExceptionCountPeriodMs(long exceptionCountPeriodMs) {
            this.exceptionCountPeriodMs = exceptionCountPeriodMs;
            return this;
        }
    }
}
