package com.cyratra.android.hotkeywords;

import com.cyratra.android.plus.common.EventProperties;

/**
 * The TBHotKeywordsEventProperties class holds the properties related to events triggered by user interactions with the Hot Keywords feature.
 * It extends the base EventProperties class and adds specific fields related to hot keywords and their associated placements.
 */
class TBHotKeywordsEventProperties extends EventProperties {

    /**
     * Both fields are fixed at build time and may be null when the builder setter was not called.
     */
    private final String keywordName;
    private final String placement;

    /**
     * Constructor for the TBHotKeywordsEventProperties class.
     * This constructor is used by the Builder class to initialize the event properties.
     *
     * @param builder The builder object that contains the raw values for the event properties.
     */
    public TBHotKeywordsEventProperties(TBHotKeywordsEventProperties.Builder builder) {
        // The base constructor takes the event name and the resendable flag from the same builder.
        super(builder);
        this.keywordName = builder.keywordName;
        // The builder's placementName is stored here under the name placement.
        this.placement = builder.placementName;
    }

    /**
     * Gets the name of the keyword related to the hot keyword-related event.
     *
     * @return The keyword name associated with the event.
     */
    public String getKeywordName() {
        return keywordName;
    }

    /**
     * Gets the placement name associated with the hot keyword-related event.
     *
     * @return The placement name associated with the event.
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * Builder class for creating a TBHotKeywordsEventProperties instance.
     * This builder provides a fluent API for constructing the event properties object step-by-step.
     */
    static class Builder extends EventProperties.Builder<TBHotKeywordsEventProperties.Builder> {
        /**
         * Both fields stay null unless their setters are called.
         */
        private String keywordName;
        private String placementName;

        /**
         * Constructor for the Builder class.
         *
         * @param eventName  The name of the event.
         * @param resendable Whether the event is re-sendable.
         */
        public Builder(String eventName, boolean resendable) {
            // The event name and resendable flag are held by the base builder.
            super(eventName, resendable);
        }

        /**
         * Sets the name of the hot keyword related to the event.
         *
         * @param keywordName The name of the hot keyword.
         * @return The Builder instance for method chaining.
         */
        public TBHotKeywordsEventProperties.Builder setHotKeywordName(String keywordName) {
            // No validation happens here; an empty name is later treated like a missing one when
            // broadcasting.
            this.keywordName = keywordName;
            return this;
        }

        /**
         * Sets the placement name associated with the hot keyword.
         *
         * @param placementName The placement name.
         * @return The Builder instance for method chaining.
         */
        public TBHotKeywordsEventProperties.Builder setPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        /**
         * Builds and returns an instance of TBHotKeywordsEventProperties with the properties set in the builder.
         *
         * @return A new instance of TBHotKeywordsEventProperties.
         */
        public TBHotKeywordsEventProperties build() {
            // Each call creates a new instance, so one builder can produce several event objects
            // with the same values.
            return new TBHotKeywordsEventProperties(this);
        }
    }
}
