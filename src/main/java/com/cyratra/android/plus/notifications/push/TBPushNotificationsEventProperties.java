/*
 * Holds the data for one push-notification event (title, description, image, URL, brand, custom
 * data, message id, push type and channel id) on top of the EventProperties base. Instances can
 * only be made through the nested Builder, whose constructor is package-private: callers chain its
 * setters and then call build(). build() copies each builder field into the fields here. Fields
 * left unset stay null, except customData, which defaults to an empty string, and channelId, which
 * defaults to "Breaking News".
 */
package com.cyratra.android.plus.notifications.push;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.plus.common.EventProperties;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class TBPushNotificationsEventProperties extends EventProperties {
    @Nullable private final String notificationTitle;
    @Nullable private final String notificationDescription;
    @Nullable private final String notificationImage;
    @Nullable private final String notificationUrl;
    @Nullable private final String notificationBrand;
    @Nullable private final String customData;
    @Nullable private final String messageId;
    @Nullable private final String pushType;
    /**
     * Unlike the other fields, channelId is not final, but nothing shown here changes it after
     * construction.
     */
    @Nullable private String channelId;

    @Nullable
    String getChannelId() {
        return channelId;
    }

    @Nullable
    String getCustomData() {
        return customData;
    }

    @Nullable
    String getMessageId() {
        return messageId;
    }

    @Nullable
    String getNotificationBrand() {
        return notificationBrand;
    }

    @Nullable
    String getNotificationDescription() {
        return notificationDescription;
    }

    @Nullable
    String getNotificationImage() {
        return notificationImage;
    }

    @Nullable
    String getNotificationTitle() {
        return notificationTitle;
    }

    @Nullable
    String getNotificationUrl() {
        return notificationUrl;
    }

    @Nullable
    String getPushType() {
        return pushType;
    }

    /**
     * The constructor is private, so Builder.build is the only way to create an instance.
     * super(builder) lets the base class read its own builder state, such as the event name and
     * recordable flag.
     */
    private TBPushNotificationsEventProperties(Builder builder) {
        super(builder);
        notificationTitle = builder.notificationTitle;
        notificationDescription = builder.notificationDescription;
        notificationImage = builder.notificationImage;
        notificationUrl = builder.notificationUrl;
        notificationBrand = builder.notificationBrand;
        customData = builder.customData;
        messageId = builder.messageId;
        pushType = builder.pushType;
        channelId = builder.channelId;
    }

    public static class Builder extends EventProperties.Builder<Builder> {
        private String notificationTitle = null;
        private String notificationDescription = null;
        private String notificationImage = null;
        private String notificationUrl = null;
        private String notificationBrand = null;
        /**
         * customData starts as an empty string rather than null, so getCustomData returns null
         * only if setCustomData(null) was called.
         */
        private String customData = "";
        private String messageId = null;
        private String pushType = null;

        // Default channel id
        private String channelId = "Breaking News";

        /**
         * The event name and recordable flag go straight to the base builder; the push-specific
         * fields start at their defaults above.
         */
        Builder(String eventName, boolean eventRecordable) {
            super(eventName, eventRecordable);
        }

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several instances.
         */
        public TBPushNotificationsEventProperties build() {
            return new TBPushNotificationsEventProperties(this);
        }

        /**
         * Each setter returns this so calls can be chained. Passing null replaces the default, so
         * the getter then returns null.
         */
        Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        Builder setNotificationBrand(String notificationBrand) {
            this.notificationBrand = notificationBrand;
            return this;
        }

        Builder setNotificationDescription(String notificationDescription) {
            this.notificationDescription = notificationDescription;
            return this;
        }

        Builder setNotificationImage(String notificationImage) {
            this.notificationImage = notificationImage;
            return this;
        }

        Builder setNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        Builder setNotificationUrl(String notificationUrl) {
            this.notificationUrl = notificationUrl;
            return this;
        }

        Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }
    }
}
