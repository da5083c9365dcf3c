/*
 * Shows a breaking-news push as one system notification with custom collapsed and expanded
 * layouts. renderNotification asks the push manager whether the user blocked notifications, checks
 * that the layouts and the app icon load, builds the notification and posts it under a fixed id.
 * It reports the outcome as a RenderResult and does not throw out of the build step. Building
 * fills both RemoteViews with the same content, attaches dismiss and click broadcasts to
 * PushNotificationsStateReceiver that carry the content, then has Picasso load size-adjusted
 * thumbnails into both views. The channel is created once, in the constructor.
 */
package com.cyratra.android.plus.notifications.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.utils.UrlUtils;

/**
 * Instances need a context whose resources hold the breaking-news layouts and dimensions, since
 * the constructor reads the dimensions right away.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class TBPushNotificationRenderer {

    private static final String TAG = "TBPushNotificationRenderer";
    /**
     * Extra that carries the request code that fired, so the receiver gets the same code the
     * PendingIntent was registered with.
     */
    private static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    /**
     * Used as both the channel id and the channel name the user sees in system settings.
     */
    static final String BREAKING_NEWS_CHANNEL_ID = "Breaking News";
    static final String NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT = "com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT";
    /**
     * The two codes must differ: both intents target the same receiver, and extras do not count
     * when Android matches intents. Equal codes would make the dismiss and click PendingIntents
     * one entry, with the later call's extras overwriting the earlier.
     */
    public static final int PUSH_BREAKING_REQUEST_CODE_DISMISSED = 4100;
    public static final int PUSH_BREAKING_REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK = 5300;
    /**
     * Every breaking push uses this id, so a new push replaces the shown one and Picasso reposts
     * thumbnails under it.
     */
    private static final int NOTIFICATION_ID = 3335996;
    private final NotificationManager notificationManager;
    private final PushNotificationsUtil utils;
    private final Context appContext;
    /**
     * Dimension resources come back in pixels and the int cast truncates, for example 56.7 becomes
     * 56.
     */
    private final int collapsedThumbnailHeight;
    private final int collapsedThumbnailWidth;
    private final int expandedThumbnailHeight;
    private final int expandedThumbnailWidth;
    /**
     * Consulted for the user's block state and for the localized breaking label strings.
     */
    private final IPushNotificationsInternal tbPushNotificationsManager;

    TBPushNotificationRenderer(@NonNull Context context,
                               @NonNull IPushNotificationsInternal tbPushNotificationsManager,
                               @NonNull PushNotificationsUtil utils) {
        appContext = context;
        this.tbPushNotificationsManager = tbPushNotificationsManager;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run after notificationManager is set, because channel creation goes through it.
        createNotificationChannelIfNeeded();
        this.utils = utils;
        Resources resources = appContext.getResources();
        collapsedThumbnailHeight = (int) resources.getDimension(R.dimen.tbn_collapsed_stream_image_height);
        collapsedThumbnailWidth = (int) resources.getDimension(R.dimen.tbn_collapsed_stream_image_width);
        expandedThumbnailHeight = (int) resources.getDimension(R.dimen.tbn_expanded_img_height);
        // Full width of the system display in pixels, read once here, so a later rotation does not
        // change the expanded image size.
        expandedThumbnailWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Because the id is fixed, this removes whichever breaking notification was posted last.
     */
    void dismissNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The block check runs before the try, so only failures from the resource check and the build
     * are turned into a failed RenderResult.
     */
    RenderResult renderNotification(BreakingNotificationContent breakingNotificationContent,
                                    PushNotificationsConfig pushNotificationsConfig) {
        if (tbPushNotificationsManager.handleNotificationBlockByUser()) {
            return new RenderResult(false, "User has blocked notifications for app or channel");
        }
        try {
            // A missing layout or icon is thrown here, so it reaches the catch below and is
            // reported with this message.
            if (!doAllResourcesExist(appContext, utils.getNotificationAppIconId())) {
                throw new IllegalStateException(
                        "Not all resource files exist (is the app being updated?)");
            } else {
                Notification builtNotification = buildNotification(breakingNotificationContent,
                        pushNotificationsConfig);
                if (builtNotification != null) {
                    notificationManager.notify(NOTIFICATION_ID, builtNotification);
                    return new RenderResult(true, null);
                } else {
                    return new RenderResult(false, "Failed to build Notification with error: " +
                            "missing data for creating notification");
                }
            }
        } catch (Exception ex) {
            return new RenderResult(false,
                    "Failed to build Notification with error: " + ex.getLocalizedMessage());
        }
    }

    private Notification buildNotification(
            BreakingNotificationContent breakingNotificationContent,
            PushNotificationsConfig pushNotificationsConfig) {
        // The app label shown in both views depends on the configured layout.
        String appName = utils.getNotificationAppNameLabel(pushNotificationsConfig.getPushNotificationsLayout());
        PushNotificationsConfig.LayoutSpecificConfigs layoutSpecificConfigs = pushNotificationsConfig.getPushNotificationsLayout().getSpecificConfigs();
        RemoteViews collapsedView = buildCollapsedView(breakingNotificationContent, appName,
                tbPushNotificationsManager.getLocalizationStrings(),
                layoutSpecificConfigs.getCollapsedBreaking().getBreakingLabelStringId());
        RemoteViews expandedView = buildExpandedView(breakingNotificationContent, appName,
                tbPushNotificationsManager.getLocalizationStrings(),
                layoutSpecificConfigs.getExpandedBreaking().getBreakingLabelStringId());
        PendingIntent dismissNotificationPendingIntent = getPendingIntentForAction(appContext,
                PUSH_BREAKING_REQUEST_CODE_DISMISSED, breakingNotificationContent);
        // clickId is 0, so the click intent registers under 5300 + 0 = 5300.
        PendingIntent contentClickPendingIntent = getPendingIntentForClick(appContext,
                PUSH_BREAKING_REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, 0, breakingNotificationContent);

        // Auto-cancel is off, so a tap leaves the notification up. Only-alert-once keeps later
        // re-posts under the same id, such as Picasso's thumbnail updates, from sounding again.
        // High priority applies before channels; the channel's importance applies after.
        Notification notification = new NotificationCompat.Builder(appContext, BREAKING_NEWS_CHANNEL_ID)
                .setSmallIcon(utils.getNotificationAppIconId())
                .setAutoCancel(false)
                .setContentTitle(breakingNotificationContent.getTitle())
                .setContentText(breakingNotificationContent.getDescription())
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(dismissNotificationPendingIntent)
                .setContentIntent(contentClickPendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
        // Runs after build so Picasso gets the finished Notification to repost when each image
        // arrives; the loads are asynchronous.
        loadNotificationThumbnails(notification, expandedView, collapsedView, breakingNotificationContent.getImage());
        return notification;
    }

    private RemoteViews buildCollapsedView(BreakingNotificationContent breakingNotificationContent,
                                           String appName,
                                           LocalizationStrings localizationStrings,
                                           String breakingStringId) {
        RemoteViews collapsedView = new RemoteViews(appContext.getPackageName(), R.layout.layout_breaking_news_collapsed);
        collapsedView.setTextViewText(R.id.title, breakingNotificationContent.getTitle());
        collapsedView.setTextViewText(R.id.application_name, appName);
        collapsedView.setTextViewText(R.id.description, breakingNotificationContent.getDescription());
        collapsedView.setImageViewResource(R.id.application_icon, utils.getNotificationAppIconId());
        collapsedView.setTextViewText(R.id.brand, breakingNotificationContent.getBrand());
        // The label is looked up by the config's string id; an id missing from the map falls back
        // to the default breaking text.
        String breakingNewsText = localizationStrings.getLocalizationStringsMap().get(breakingStringId);
        if (breakingNewsText == null) {
            breakingNewsText = localizationStrings.getDefaultPushNotificationBreakingText();
        }
        collapsedView.setTextViewText(R.id.breaking_title, breakingNewsText);
        return collapsedView;
    }


    /**
     * Mirrors the collapsed view field for field on the expanded layout, so both layouts must
     * define the same view ids.
     */
    private RemoteViews buildExpandedView(BreakingNotificationContent breakingNotificationContent,
                                          String appName,
                                          LocalizationStrings localizationStrings,
                                          String breakingStringId) {
        RemoteViews expandedView = new RemoteViews(appContext.getPackageName(), R.layout.layout_breaking_news_expanded);
        expandedView.setTextViewText(R.id.title, breakingNotificationContent.getTitle());
        expandedView.setTextViewText(R.id.application_name, appName);
        expandedView.setTextViewText(R.id.description, breakingNotificationContent.getDescription());
        expandedView.setImageViewResource(R.id.application_icon, utils.getNotificationAppIconId());
        expandedView.setTextViewText(R.id.brand, breakingNotificationContent.getBrand());
        String breakingNewsText = localizationStrings.getLocalizationStringsMap().get(breakingStringId);
        if (breakingNewsText == null) {
            breakingNewsText = localizationStrings.getDefaultPushNotificationBreakingText();
        }
        expandedView.setTextViewText(R.id.breaking_title, breakingNewsText);
        return expandedView;
    }

    private PendingIntent getPendingIntentForClick(@NonNull Context context, int requestCode, int clickId, BreakingNotificationContent breakingNotificationContent) {
        // Base code plus click id gives each click kind its own PendingIntent, for example 5300 +
        // 2 = 5302 for click id 2.
        int finalRequestCode = requestCode + clickId;
        Intent targetIntent = new Intent(context, PushNotificationsStateReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_REQUEST_CODE, finalRequestCode);
        bundle.putParcelable(NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT, breakingNotificationContent);
        targetIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT swaps in the new extras on an existing PendingIntent with this code,
        // so a tap always carries the latest push content.
        return PendingIntent.getBroadcast(context, finalRequestCode, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the delete intent, which fires when the user swipes the notification away, with the
     * bare request code.
     */
    private PendingIntent getPendingIntentForAction(@NonNull Context context, int requestCode,
                                                    BreakingNotificationContent breakingNotificationContent) {
        Intent intent = new Intent(context, PushNotificationsStateReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_REQUEST_CODE, requestCode);
        bundle.putParcelable(NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT, breakingNotificationContent);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void createNotificationChannelIfNeeded() {
        // Channels exist only on newer platforms; creating a channel whose id already exists
        // leaves the user's settings for it unchanged.
        if (ConditionCheckUtil.areNotificationChannelsSupported()) {
            NotificationChannel channel = new NotificationChannel(BREAKING_NEWS_CHANNEL_ID,
                    BREAKING_NEWS_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void loadNotificationThumbnails(@NonNull Notification notification, @NonNull RemoteViews expandedRemoteViews,
                                            @NonNull RemoteViews collapsedRemoteViews, @NonNull String imageUrl) {
        // Each view gets a URL resized to its own box, passed as height then width, so the
        // collapsed and expanded images are fetched separately.
        String collapsedLoadUrl = UrlUtils.replaceImageSizeInUrl(imageUrl, collapsedThumbnailHeight, collapsedThumbnailWidth);
        String expandedLoadUrl = UrlUtils.replaceImageSizeInUrl(imageUrl, expandedThumbnailHeight, expandedThumbnailWidth);

        // Picasso takes no placeholder for RemoteViews: the views show it until the image arrives.
        collapsedRemoteViews.setImageViewResource(R.id.content_img, R.drawable.push_img_placeholder);
        expandedRemoteViews.setImageViewResource(R.id.content_img, R.drawable.push_img_placeholder);
        // Each completed load sets the bitmap on its RemoteViews and re-notifies NOTIFICATION_ID,
        // so the shown notification updates twice, once per image.
        Picasso.get()
                .load(collapsedLoadUrl)
                .into(collapsedRemoteViews, R.id.content_img, NOTIFICATION_ID, notification);

        Picasso.get()
                .load(expandedLoadUrl)
                .into(expandedRemoteViews, R.id.content_img, NOTIFICATION_ID, notification);
    }

    /**
     * This method will check whether all the resources for push notifications exist before handling
     * current push. In some cases the resources that make up the content of the push (icon, layouts)
     * can be removed (e.g., during app updates). Therefore, we should dismiss the push if they're not
     * found
     */
    private boolean doAllResourcesExist(@NonNull Context appContext, int collapsedAppIconId) {
        // Only the two custom layouts and the app icon are probed; loading each one throws
        // NotFoundException if it is absent.
        int[] allResources = {R.layout.layout_breaking_news_collapsed, R.layout.layout_breaking_news_expanded};
        try {
            for (int resourceId : allResources) {
                appContext.getResources().getLayout(resourceId);
            }
            // A null theme keeps this to a plain existence check of the icon drawable.
            appContext.getResources().getDrawable(collapsedAppIconId, null);
            return true;
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "doAllResourcesExist: " + e.getMessage());
            return false;
        }
    }

    /**
     * Immutable outcome of one render; a success built with the two-argument constructor carries a
     * null message.
     */
    static final class RenderResult {

		private final boolean isSuccessful;
		private final String errorMessage;

        RenderResult(boolean isSuccessful, String errorMessage) {
            this.isSuccessful = isSuccessful;
            this.errorMessage = errorMessage;
        }

        /**
         * Unlike the two-argument form, this stores an empty string rather than null as the
         * message.
         */
        public RenderResult(boolean isSuccessful) {
            this.isSuccessful = isSuccessful;
            this.errorMessage = "";
        }

        String getErrorMessage() {
            return errorMessage;
        }

        boolean isSuccessful() {
            return isSuccessful;
        }

    }
}
