/*
 * Holds the analytics data for one scheduled-notification event as values copied once from a
 * Builder. A caller creates a Builder with a session id and a new-session flag, chains the setters
 * that apply to the event, and calls build(). build() passes the builder to the constructor, which
 * hands it to EventProperties for the shared fields and then copies each of its own fields. The
 * getters return the copied values unchanged, so any field that was never set keeps the Builder's
 * default: null for strings and the placement, -1 for the counts and the period, and false for the
 * click-ignored flag.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.plus.common.EventProperties;

/**
 * Callers must run on API 21 or later, which is the same requirement as the manager class.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class TBScheduledNotificationEventProperties extends EventProperties {

    String getCollapsedNotificationLayout() {
        return collapsedNotificationLayout;
    }

    /**
     * Returns -1 when setExceptionCount was never called, so an unset count stays distinct from a
     * real count of zero.
     */
    int getExceptionCount() {
        return exceptionCount;
    }

    /**
     * Uses the same -1 sentinel as the exception count when the period was never given.
     */
    long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }

    String getExpandedNotificationLayout() {
        return expandedNotificationLayout;
    }

    String getNewNotificationEngagementGroupName() {
        return newNotificationEngagementGroupName;
    }

    @Nullable
    String getNotificationType() {
        return notificationType;
    }

    @Nullable
    public TBPlacement getPlacement() {
        return placement;
    }

    String getPreviousNotificationEngagementGroupName() {
        return previousNotificationEngagementGroupName;
    }

    @Nullable
    String getRandomCounter() {
        return randomCounter;
    }

    String getRecommendationItemId() {
        return recommendationItemId;
    }

    /**
     * -1 means no response item count was supplied, so a real zero is not confused with an unset
     * value.
     */
    int getResponseItemCount() {
        return responseItemCount;
    }

    @Nullable
    String getUiMode() {
        return uiMode;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    String getChannelId() {
        return channelId;
    }

    /**
     * Boxed so that three states survive: null when setIsHotItem was never called, and otherwise
     * the true or false that was passed in.
     */
    Boolean isHotItem() {
        return isHotItem;
    }

    @Nullable
    String getNotificationLayoutConfig(){
        return notificationLayoutConfig;
    }

    /**
     * Reads the flag stored by setIsClickIgnored, which is false unless the builder was told
     * otherwise.
     */
    boolean isclickIgnored(){
        return isClickIgnored;
    }


    @Nullable private final TBPlacement placement;
    @Nullable private final String url;
    @Nullable private final String uiMode;
    @Nullable private final String randomCounter;
    @Nullable private final String notificationType;
    /**
     * Unlike its neighbours, this field is not final, but the constructor still assigns it only
     * once. The builder starts it at "Scheduled News" and has no setter for it, so instances built
     * here carry that value.
     */
    @Nullable private String channelId;
    @Nullable private final String notificationLayoutConfig;

    private final String collapsedNotificationLayout;
    private final String expandedNotificationLayout;
    private final String previousNotificationEngagementGroupName;
    private final String newNotificationEngagementGroupName;
    private final int responseItemCount;
    private final String recommendationItemId;
    private final int exceptionCount;
    private final long exceptionCountPeriodMs;
    private final Boolean isHotItem;
    private final boolean isClickIgnored;

    /**
     * Package-private and reached through Builder.build(). super(builder) must come first, as Java
     * requires, so EventProperties reads its own fields from the same builder before the fields
     * below are copied.
     */
    TBScheduledNotificationEventProperties(TBScheduledNotificationEventProperties.Builder builder) {
        super(builder);
        placement = builder.placement;
        responseItemCount = builder.responseItemCount;
        url = builder.url;
        isClickIgnored = builder.isClickIgnored;
        collapsedNotificationLayout = builder.collapsedNotificationLayout;
        expandedNotificationLayout = builder.expandedNotificationLayout;
        uiMode = builder.uiMode;
        isHotItem = builder.isHotItem;
        exceptionCount = builder.exceptionCount;
        exceptionCountPeriodMs = builder.exceptionCountPeriodMs;
        previousNotificationEngagementGroupName = builder.previousNotificationEngagementGroupName;
        newNotificationEngagementGroupName = builder.newNotificationEngagementGroupName;
        recommendationItemId = builder.recommendationItemId;
        randomCounter = builder.randomCounter;
        notificationType = builder.notificationType;
        notificationLayoutConfig = builder.notificationLayoutConfig;
        channelId = builder.channelId;

    }

    /**
     * A mutable collector for the fields above. Each setter stores its argument and returns this,
     * so calls can be chained before build(). build() copies the current values into a new object,
     * so setter calls made after it do not alter an instance that was already built.
     */
    static class Builder extends EventProperties.Builder<TBScheduledNotificationEventProperties.Builder> {

        Builder(String sessionId, boolean isNewSession) {
            super(sessionId, isNewSession);
        }

        /**
         * Can be called more than once; each call produces a separate instance that reflects the
         * builder's values at that moment.
         */
        TBScheduledNotificationEventProperties build() {
            return new TBScheduledNotificationEventProperties(this);
        }

        TBScheduledNotificationEventProperties.Builder setPlacement(TBPlacement placement) {
            this.placement = placement;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setCollapsedNotificationLayout(String collapsedNotificationLayout) {
            this.collapsedNotificationLayout = collapsedNotificationLayout;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setExpandedNotificationLayout(String expandedNotificationLayout) {
            this.expandedNotificationLayout = expandedNotificationLayout;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setUiMode(String uiMode) {
            this.uiMode = uiMode;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setPreviousNotificationEngagementGroupName(String previousNotificationEngagementGroupName) {
            this.previousNotificationEngagementGroupName = previousNotificationEngagementGroupName;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setNewNotificationEngagementGroupName(String newNotificationEngagementGroupName) {
            this.newNotificationEngagementGroupName = newNotificationEngagementGroupName;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setResponseItemCount(int responseItemCount) {
            this.responseItemCount = responseItemCount;
            return this;
        }

        public TBScheduledNotificationEventProperties.Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setIsClickIgnored(boolean isClickIgnored) {
            this.isClickIgnored = isClickIgnored;
            return this;
        }

        /**
         * Takes a primitive that is boxed on assignment, so once this setter is called the stored
         * Boolean is never null.
         */
        TBScheduledNotificationEventProperties.Builder setIsHotItem(boolean isHotItem) {
            this.isHotItem = isHotItem;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setExceptionCount(int exceptionCount) {
            this.exceptionCount = exceptionCount;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setExceptionCountPeriodMs(long exceptionCountPeriodMs) {
            this.exceptionCountPeriodMs = exceptionCountPeriodMs;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setRecommendationItemId(String recommendationItemId) {
            this.recommendationItemId = recommendationItemId;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setRandomCounter(String randomCounter) {
            this.randomCounter = randomCounter;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setNotificationType(String notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        TBScheduledNotificationEventProperties.Builder setNotificationLayoutConfig(String notificationLayoutConfig) {
            this.notificationLayoutConfig = notificationLayoutConfig;
            return this;
        }

        private TBPlacement placement = null;
        /**
         * -1 marks an unset value, and exceptionCount and exceptionCountPeriodMs below use the
         * same sentinel.
         */
        private int responseItemCount = -1;
        private String url = null;
        private boolean isClickIgnored = false;
        private String collapsedNotificationLayout = null;
        private String expandedNotificationLayout = null;
        /**
         * Left null rather than false so the built object can tell an unset hot-item flag from an
         * explicit false.
         */
        private Boolean isHotItem = null;
        private String uiMode = null;
        private int exceptionCount = -1;
        private long exceptionCountPeriodMs = -1;
        private String newNotificationEngagementGroupName = null;
        private String previousNotificationEngagementGroupName = null;
        private String recommendationItemId = null;
        private String randomCounter = null;
        private String notificationType = null;
        private String notificationLayoutConfig = null;
        private String channelId = "Scheduled News";
    }
}
