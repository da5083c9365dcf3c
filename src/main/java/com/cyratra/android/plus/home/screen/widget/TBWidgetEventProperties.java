/*
 * Carries the details of one widget event on top of the shared EventProperties fields: placement,
 * click URL, item id, article title, organic flag, widget layout title, timestamp and reason
 * message. An instance is made only through the nested Builder, which takes the widget UUID and
 * core-init flag, collects the optional values through chained setters and creates the object in
 * build(). The constructor copies each builder value into a final field once, so the object does
 * not change after it is built.
 */
package com.cyratra.android.plus.home.screen.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.plus.common.EventProperties;

/**
 * Class for widget event related details.
 * it extends the EventProperties class.
 *
 * @see EventProperties
 */

public class TBWidgetEventProperties extends EventProperties {
    @Nullable
    private final TBPlacement placement;
    @Nullable
    private final String clickUrl;
    @Nullable
    private final String itemId;
    @Nullable
    private final String articleTitle;
    private final Boolean isOrganic;
    @Nullable
    private final String widgetLayoutTitle;
    @Nullable
    final String timestamp;
    @Nullable
    private final String reasonMessage;


    /**
     * Each value is copied from the builder at this moment, so setter calls made on the builder
     * afterwards do not reach this instance.
     */
    public TBWidgetEventProperties(Builder builder) {
        super(builder);

        this.placement = builder.placement;
        this.clickUrl = builder.clickUrl;
        this.itemId = builder.itemId;
        this.articleTitle = builder.articleTitle;
        this.isOrganic = builder.isOrganic;
        widgetLayoutTitle = builder.widgetLayoutTitle;
        timestamp = builder.timestamp;
        reasonMessage = builder.reasonMessage;
    }

    @Nullable
    public String getArticleTitle() {
        return articleTitle;
    }

    @Nullable
    public String getClickUrl() {
        return clickUrl;
    }

    @Nullable
    public String getItemId() {
        return itemId;
    }

    @Nullable
    public TBPlacement getPlacement() {
        return placement;
    }

    @Nullable
    String getReasonMessage() {
        return reasonMessage;
    }

    @Nullable
    String getTimestamp() {
        return timestamp;
    }

    @Nullable
    String getWidgetLayoutTitle() {
        return widgetLayoutTitle;
    }

    public Boolean isOrganic() {
        return isOrganic;
    }

    /**
     * Passes itself as the type argument of the base builder so that the inherited setters also
     * return this Builder and calls can be chained. Every value defaults to null except isOrganic,
     * which defaults to false.
     */
    static class Builder extends EventProperties.Builder<Builder> {
        private TBPlacement placement = null;
        private String clickUrl = null;
        private String itemId = null;
        private String articleTitle = null;
        private Boolean isOrganic = false;
        private String widgetLayoutTitle = null;
        private String timestamp = null;
        private String reasonMessage = null;

        /**
         * Both arguments go only to the base builder; the widget-specific values start at their
         * defaults until a setter changes them.
         */
        Builder(@NonNull String widgetUuid, boolean isCoreInit) {
            super(widgetUuid, isCoreInit);
        }

        /**
         * Each call creates a new TBWidgetEventProperties from the builder's current values, so
         * one builder can produce several snapshots.
         */
        TBWidgetEventProperties build() {
            return new TBWidgetEventProperties(this);
        }

        public Builder isOrganic(Boolean isOrganic) {
            this.isOrganic = isOrganic;
            return this;
        }

        public Builder setArticleTitle(@Nullable String articleTitle) {
            this.articleTitle = articleTitle;
            return this;
        }

        public Builder setClickUrl(@Nullable String clickUrl) {
            this.clickUrl = clickUrl;
            return this;
        }

        public Builder setItemId(@Nullable String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setPlacement(TBPlacement placement) {
            this.placement = placement;
            return this;
        }

        public Builder setReasonMessage(String reasonMessage) {
            this.reasonMessage = reasonMessage;
            return this;
        }

        public Builder setTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setWidgetLayoutTitle(@Nullable String widgetLayoutTitle) {
            this.widgetLayoutTitle = widgetLayoutTitle;
            return this;
        }
    }

}
