/*
 * Turns scheduled content placements into a posted Android notification. It supports a trending
 * single item, a sponsored single item, a grid of several thumbnails, a read-more pair, and a
 * native big-picture notification. Each render entry point first checks that the user has not
 * blocked notifications and that every layout resource exists. It then stores the ui mode, sends a
 * before-render analytics event, builds collapsed and expanded RemoteViews with broadcast
 * PendingIntents aimed at ScheduledNotificationStateReceiver, and posts everything under one fixed
 * notification id. Thumbnails load afterwards through Picasso, which re-posts the same
 * Notification as each image arrives. Two lazily built Picasso instances and a list of strong
 * image targets are the state kept between calls.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.PlacementSharedUtil;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties.LayoutCollapsedSingleDefault;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties.LayoutCollapsedSingleItemV1;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties.LayoutCollapsedSingleItemV2;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig.ScheduledNotificationsLayout.SingleItemNotificationsLayout.TrendingNotificationsLayout.LayoutSpecificProperties.LayoutExpandedSingleDefault;
import com.cyratra.android.plus.notifications.scheduled.layout_model.MultipleNotificationsLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.layout_model.ReadMoreLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.layout_model.SingleNotificationLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and renders scheduled notifications according to the selected layout model.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduledNotificationsRenderer {

    private static final String TAG = ScheduledNotificationsRenderer.class.getSimpleName();

    /**
     * Serves as both the channel id and the user-visible channel name in
     * createNotificationChannelIfNeeded, and every NotificationCompat.Builder here posts to it.
     */
    public static final String CHANNEL_ID = "Scheduled News";
    /**
     * Every render, and every Picasso image update, posts under this single id. A new render
     * therefore replaces whatever scheduled notification is already shown, and dismissNotification
     * cancels it whatever its style.
     */
    public static final int NOTIFICATION_ID = 64879717;
    /**
     * Used as the PendingIntent request code for every delete intent, and written into the extras
     * under INTENT_KEY_REQUEST_CODE so the receiver can tell a dismissal from the other actions.
     */
    public static final int REQUEST_CODE_DISMISSED = 4000;
    /**
     * The collapsed and expanded layout keys travel with every broadcast built here. The receiver
     * can then tell which layout pair produced the action.
     */
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ";
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ";
    /**
     * Collapsed and expanded variants of the same action differ in the hundreds digit (2100
     * against 2200, 3100 against 3200). They therefore get separate PendingIntents even when their
     * intents are otherwise equal.
     */
    public static final int REQUEST_CODE_COLLAPSED_PREV = 2100;
    public static final int REQUEST_CODE_EXPANDED_PREV = 2200;
    public static final int REQUEST_CODE_AUTO_SWITCH = 3500;
    public static final int REQUEST_CODE_COLLAPSED_NEXT = 3100;
    public static final int REQUEST_CODE_EXPANDED_NEXT = 3200;
    /**
     * Every broadcast built here stores its request code under this key. For click intents the
     * stored value already includes the item position offset, for example 5102 for the third
     * collapsed grid item.
     */
    public static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    /**
     * Base code for the notification body click. It is used with position 0, so the content intent
     * is always 5000.
     */
    public static final int REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK = 5000;
    public static final int REQUEST_CODE_COLLAPSED_ATTRIBUTION_CLICK = 6100;
    /**
     * Base code for grid item clicks. The item position is added to it, giving 5100, 5101 and so
     * on for collapsed items and 5200 upward for expanded ones.
     */
    public static final int REQUEST_CODE_COLLAPSED_ITEM_CLICK = 5100;

    public static final int REQUEST_CODE_EXPANDED_ATTRIBUTION_CLICK = 6200;
    public static final int REQUEST_CODE_EXPANDED_ITEM_CLICK = 5200;
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_IS_READ_MORE = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_READ_MORE";
    /**
     * Holds an ArrayList of TBPlacement parcelables. Depending on the builder, it is the full
     * placement list, only the displayed ones, or just the read-more target.
     */
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST";
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM";
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT";
    /**
     * Carries the read-more counter string shown in the layout, so the receiver gets back the same
     * value that was displayed.
     */
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_READ_MORE_RANDOM_COUNTER = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_READ_MORE_RANDOM_COUNTER";
    /**
     * Sent by both Picasso failure listeners instead of a user action. The failed URI and the
     * exception ride along under the two keys below.
     */
    public static final int REQUEST_CODE_IMAGE_LOAD_FAILED = 3600;
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI";
    public static final String NOTIFICATION_INTENT_EXTRA_KEY_EXCEPTION = "com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_INTENT_EXTRA_KEY_EXCEPTION";

    /**
     * Application context used to inflate RemoteViews by package name, read dimensions, build
     * intents and create the Picasso instances.
     */
    @NonNull
    private final Context appContext;

    private final ScheduledNotificationsLocalStorage localStorage;
    private final ScheduledNotificationRenderingRestrictionsUtil scheduledNotificationRenderingRestrictionsUtil;

    private final ScheduledNotificationUtil utils;
    @NonNull
    private final TBScheduledNotificationAnalyticsManager analyticsManager;

    /**
     * Obtained once in the constructor from the system service. It is used for channel creation,
     * posting, and cancelling under NOTIFICATION_ID.
     */
    private final NotificationManager androidNotificationManager;

    /**
     * Built on first use by getPicasso with a failure listener. onNotificationsDisabled shuts it
     * down and resets it to null, so the next use rebuilds it.
     */
    @Nullable
    private Picasso picasso;

    /**
     * Separate instance for read-more notifications, so its failure broadcasts can carry the
     * read-more flag.
     */
    @Nullable
    private Picasso picassoReadMore;

    /**
     * Strong references to the image loading targets, kept until their bitmap load finishes.
     */
    private final ArrayList<Target> targets = new ArrayList<>(1);
    /**
     * Passed as both the collapsed and the expanded layout key for the native notification's
     * intents, because that path uses no custom layouts.
     */
    private static final String NATIVE_NOTIFICATIONS_LAYOUT = "native";
    /**
     * Glued around the localized sponsored label, for example getSponsored() + "  " +
     * LEFT_DIVIDER, to draw a separator next to the brand text.
     */
    private static final String LEFT_DIVIDER = "| ";
    private static final String RIGHT_DIVIDER = " |";
    private final LocalizationStrings localizationStrings;


    /**
     * All collaborators are injected, and only the notification manager is derived from the
     * context. The channel is created here, so it exists before any render call posts to it.
     */
    public ScheduledNotificationsRenderer(@NonNull TBScheduledNotificationAnalyticsManager analyticsManager, @NonNull ScheduledNotificationsLocalStorage localStorage, @NonNull ScheduledNotificationUtil utils, @NonNull ScheduledNotificationRenderingRestrictionsUtil scheduledNotificationRenderingRestrictionsUtil, @NonNull Context appContext, @NonNull LocalizationStrings localizationStrings) {
        this.analyticsManager = analyticsManager;
        this.localStorage = localStorage;
        this.utils = utils;
        this.appContext = appContext;
        this.localizationStrings = localizationStrings;
        this.scheduledNotificationRenderingRestrictionsUtil = scheduledNotificationRenderingRestrictionsUtil;
        this.androidNotificationManager = (NotificationManager) appContext.getSystemService( Context.NOTIFICATION_SERVICE );
        // Runs on every construction. Creating a channel whose id already exists does not reset
        // the importance or sound settings the user changed, so repeating it is harmless.
        createNotificationChannelIfNeeded();
    }

    /**
     * Backs the SingleTestInvalid collapsed variant. Only the first placement's thumbnail,
     * requested at 64 by 64 pixels, is bound into content_img_right at high priority, and no text
     * or click intents are set.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildBrokenNotification(@NonNull NotificationContent notificationContent) {
        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.broken_notification_layout );
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, 0 );
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img_right,
                PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, 64, 64 ),
                Picasso.Priority.HIGH );
        return new Pair<>( views, thumbnailLoadingInfo );
    }

    /**
     * Builds the default trending collapsed view from the first placement's first item: title,
     * brand, app label and icon, the hot-item fire icon, and one image container placed left or
     * right according to the layout config.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildDefaultCollapsedView(@NonNull NotificationContent notificationContent, SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        LayoutCollapsedSingleDefault layoutCollapsedSingle = layoutModel.getTrendingLayoutSpecificProperties().getLayoutCollapsedSingleDefault();

        TBRecommendationItem item = getTbRecommendationItem( notificationContent, 0 );

        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_notification_hint_collapsed );
        views.setTextViewText( R.id.title, PlacementSharedUtil.getItemTitle( item ) );
        views.setTextViewText( R.id.brand, PlacementSharedUtil.getItemBrand( item ) );
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        // Both branches set fire_icon explicitly, so the result does not depend on the visibility
        // declared in the layout file.
        if (notificationContent.isHotItem()) {
            views.setViewVisibility(R.id.fire_icon, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.fire_icon, View.GONE);
        }


        // getDimension returns pixels as a float, and the int cast truncates, so for example
        // 63.75f becomes 63.
        int desiredWidth = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_width );
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_height );
        ThumbnailLoadingInfo thumbnailLoadingInfo;
        // Only one of the two image containers is made visible. The ThumbnailLoadingInfo must
        // point at the image view inside that visible container, otherwise the loaded bitmap would
        // land in a hidden view.
        if(layoutCollapsedSingle.getShouldImagePlacedRight()){
            views.setViewVisibility(R.id.content_image_container,View.GONE);
            views.setViewVisibility(R.id.content_image_container_right,View.VISIBLE);
            thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img_right, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ), Picasso.Priority.HIGH );
        }else{
            views.setViewVisibility(R.id.content_image_container,View.VISIBLE);
            views.setViewVisibility(R.id.content_image_container_right,View.GONE);
            thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ), Picasso.Priority.HIGH );
        }
        return new Pair<>( views, thumbnailLoadingInfo );
    }

    /**
     * Builds the trending expanded view from the first placement's item. Time and description rows
     * are optional via the layout config, and prev/next arrows are wired only when the content has
     * several pages.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildDefaultExpandedView(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, 0 );

        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_notification_expanded );
        views.setTextViewText( R.id.title, PlacementSharedUtil.getItemTitle( item ) );
        views.setTextViewText( R.id.brand, PlacementSharedUtil.getItemBrand( item ) );
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        LayoutExpandedSingleDefault layoutExpandedSingle = layoutModel.getTrendingLayoutSpecificProperties().getLayoutExpandedSingleDefault();
        // Hiding the time hides its divider and icon too. Showing it fills time_txt from the item
        // date, with the localized now label as the fallback wording passed in.
        if(layoutExpandedSingle.getShouldHideTime()){
            views.setViewVisibility(R.id.time_divider, View.GONE);
            views.setViewVisibility(R.id.time_img, View.GONE);
            views.setViewVisibility(R.id.time_txt, View.GONE);
        }else {
            views.setTextViewText( R.id.time_txt, PlacementSharedUtil.getItemDate( item, localizationStrings.getNowLabel() ) );
            views.setViewVisibility(R.id.time_divider, View.VISIBLE);
            views.setViewVisibility(R.id.time_img, View.VISIBLE);
            views.setViewVisibility(R.id.time_txt, View.VISIBLE);
        }
        // Only the hide branch changes visibility. In the other branch the text is set and
        // visibility is left as the layout declares it.
        if(layoutExpandedSingle.getShouldHideDescription()){
            views.setViewVisibility(R.id.description, View.GONE);
        }else{
            views.setTextViewText( R.id.description, PlacementSharedUtil.getItemDescription( item ) );
        }
        if (notificationContent.isHotItem()) {
            views.setViewVisibility(R.id.fire_icon, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.fire_icon, View.GONE);
        }

        // The prev and next broadcasts carry the full placement list, both layout keys and the hot
        // flag, so the receiver has everything needed to rebuild the notification on another page.
        // Without multiple pages the arrows are made INVISIBLE rather than GONE, so they keep
        // their space and the layout does not shift.
        if (notificationContent.hasMultiplePages()) {
            PendingIntent prevIntent = getPendingIntentForTrendingAction( appContext, REQUEST_CODE_EXPANDED_PREV, notificationContent.getPlacements(), layoutModel.getTrendingCollapsedLayout().getLayoutStringKey(), layoutModel.getTrendingExpandedLayout().getLayoutStringKey(),notificationContent.isHotItem()  );
            PendingIntent nextIntent = getPendingIntentForTrendingAction( appContext, REQUEST_CODE_EXPANDED_NEXT, notificationContent.getPlacements(), layoutModel.getTrendingCollapsedLayout().getLayoutStringKey(), layoutModel.getTrendingExpandedLayout().getLayoutStringKey(),notificationContent.isHotItem()  );
            views.setOnClickPendingIntent( R.id.prev_layout, prevIntent );
            views.setOnClickPendingIntent( R.id.next_layout, nextIntent );
        } else {
            views.setViewVisibility( R.id.prev_layout, View.INVISIBLE );
            views.setViewVisibility( R.id.next_layout, View.INVISIBLE );
        }

        // The expanded image is requested at full screen width and the expanded height. The
        // three-argument constructor leaves the priority at NORMAL and the error image at the
        // default placeholder.
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_expanded_img_height );
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, utils.getScreenWidth(), desiredHeight ) );
        return new Pair<>( views, thumbnailLoadingInfo );
    }

    /**
     * Builds the collapsed grid: one item view per placement, up to the layout's maximum, added to
     * items_container. One ThumbnailLoadingInfo per item is returned in the same order.
     */
    @NonNull
    private Pair<RemoteViews, List<ThumbnailLoadingInfo>> buildMultipleThumbnailsCollapsedView(NotificationContent notificationContent, MultipleNotificationsLayoutModel layoutModel) {
        // Caps the grid at the configured maximum. For example, 5 placements with a maximum of 3
        // give 3 items, and 2 placements with a maximum of 3 give 2.
        int totalNumOfItems = Math.min( notificationContent.getPlacements().size(), layoutModel.getMultipleCollapsedLayout().getMaxNumberOfItems() );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_multiple_notification_collapsed );
        // Removes any children the inflated layout already had, so the container ends up holding
        // exactly the item views added in the loop.
        views.removeAllViews( R.id.items_container );
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        List<ThumbnailLoadingInfo> thumbnailUrls = new ArrayList<>( totalNumOfItems );
        // Copies the first totalNumOfItems placements into a new ArrayList. The subList view
        // cannot be handed to putParcelableArrayList, and the collapsed item intents then carry
        // only the placements actually displayed.
        ArrayList<TBPlacement> truncatedPlacements = new ArrayList<>(notificationContent.getPlacements().subList(0, totalNumOfItems));
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_height );
        for (int i = 0; i < totalNumOfItems; ++i) {
            // Passing totalNumOfItems as the item count makes every cell's thumbnail width the
            // screen width divided by the number of items shown.
            Pair<RemoteViews, ThumbnailLoadingInfo> itemViewInfoPair = buildMultipleThumbnailsItem( notificationContent.getPlacements().get( i ), truncatedPlacements, i, totalNumOfItems, desiredHeight, false,layoutModel );
            views.addView( R.id.items_container, itemViewInfoPair.first );
            thumbnailUrls.add( itemViewInfoPair.second );
        }
        return new Pair<>( views, thumbnailUrls );
    }

    /**
     * Builds the expanded grid across two rows, using the split from getItemCountInRows. Top-row
     * items go into top_notification_container and the rest into bottom_notification_container.
     */
    @NonNull
    private Pair<RemoteViews, List<ThumbnailLoadingInfo>> buildMultipleThumbnailsExpandedView(NotificationContent notificationContent, MultipleNotificationsLayoutModel layoutModel) {

        ArrayList<TBPlacement> placements = notificationContent.getPlacements();
        int totalNumOfItems = Math.min( placements.size(), layoutModel.getMultipleExpandedLayout().getMaxNumberOfItems() );
        // For example, 5 items split into a top row of 2 and a bottom row of 3. Any count outside
        // 2 to 6 yields 0 and 0, which leaves the top row empty and hides the bottom row.
        Pair<Integer, Integer> itemsInRows = getItemCountInRows( totalNumOfItems );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_multiple_notification_expanded );
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        // Both row containers are cleared first, so only the item views added below are shown.
        views.removeAllViews( R.id.top_notification_container );
        views.removeAllViews( R.id.bottom_notification_container );
        List<ThumbnailLoadingInfo> thumbnailUrls = new ArrayList<>();
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.row_height_expanded_multiple_thumbnails );
        // Top-row items use indices 0 to first-1. Their width divisor is the top-row count, so
        // with 5 items on a 1080 px screen each top image is requested at 540 px wide.
        for (int i = 0; i < itemsInRows.first; ++i) {
            Pair<RemoteViews, ThumbnailLoadingInfo> itemViewInfoPair = buildMultipleThumbnailsItem( placements.get( i ), placements, i, itemsInRows.first, desiredHeight, true, layoutModel );
            views.addView( R.id.top_notification_container, itemViewInfoPair.first );
            thumbnailUrls.add( itemViewInfoPair.second );
        }

        // With no second row, for example 2 items, the bottom container is hidden, so no empty row
        // takes up space.
        if (itemsInRows.second == 0) {
            views.setViewVisibility( R.id.bottom_notification_container, View.GONE );
        } else {
            // Bottom-row indices continue after the top row, so index labels and click request
            // codes stay unique. The width divisor is the bottom-row count, so with 5 items each
            // bottom image is 1080 / 3 = 360 px wide.
            for (int i = itemsInRows.first; i < totalNumOfItems; ++i) {
                Pair<RemoteViews, ThumbnailLoadingInfo> itemViewInfoPair = buildMultipleThumbnailsItem( placements.get( i ), placements, i, itemsInRows.second, desiredHeight, true, layoutModel );
                views.addView( R.id.bottom_notification_container, itemViewInfoPair.first );
                thumbnailUrls.add( itemViewInfoPair.second );
            }
        }
        return new Pair<>( views, thumbnailUrls );
    }

    /**
     * Builds one grid cell from a placement's first item: title, brand, a 1-based index label, an
     * optional sponsored label, and a click intent for the whole cell. It also returns the cell's
     * thumbnail request.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildMultipleThumbnailsItem(TBPlacement tbPlacement, ArrayList<TBPlacement> notificationContent, int itemPosition, int totalNumOfItems, int desiredHeight, boolean isExpandedView,MultipleNotificationsLayoutModel layoutModel) {

        TBRecommendationItem item = tbPlacement.getItems().get( 0 );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_notification_item );
        views.setTextViewText( R.id.content_title, PlacementSharedUtil.getItemTitle( item ) );
        views.setTextViewText( R.id.branding, PlacementSharedUtil.getItemBrand( item ) );
        // Displays the position 1-based, so position 0 shows as "1".
        views.setTextViewText( R.id.notification_index, String.valueOf( itemPosition + 1 ) );
        // Collapsed cells use 6100 and 5100. Expanded cells switch to 6200 and 5200, so the two
        // views never share a PendingIntent.
        int attributionClickRequestCode = REQUEST_CODE_COLLAPSED_ATTRIBUTION_CLICK;
        int itemClickCode = REQUEST_CODE_COLLAPSED_ITEM_CLICK;
        if (isExpandedView) {
            attributionClickRequestCode = REQUEST_CODE_EXPANDED_ATTRIBUTION_CLICK;
            itemClickCode = REQUEST_CODE_EXPANDED_ITEM_CLICK;
        }
        // Only sponsored items get the attribution label. Its intent carries the list and layout
        // keys but not the tapped placement, and all cells of the same view share that one request
        // code.
        if (ScheduledNotificationUtil.isSponsoredItem( item )) {
            PendingIntent sponsoredIntent = getPendingIntentForAction( appContext, attributionClickRequestCode, notificationContent, layoutModel.getMultipleCollapsedLayout().getLayoutStringKey(), layoutModel.getMultipleExpandedLayout().getLayoutStringKey() );
            views.setViewVisibility( R.id.sponsored_content_title, View.VISIBLE );
            views.setTextViewText( R.id.sponsored_content_title, localizationStrings.getSponsored() );
            views.setOnClickPendingIntent( R.id.sponsored_content_title, sponsoredIntent );
        } else {
            views.setViewVisibility( R.id.sponsored_content_title, View.GONE );
        }
        // The item position is added to the base code (for example 5200 + 2 = 5202), so each cell
        // gets its own PendingIntent and its own placement extra instead of overwriting the
        // others.
        PendingIntent itemClickIntent = getPendingIntentForClick( appContext, itemClickCode, tbPlacement, itemPosition, notificationContent, layoutModel.getMultipleCollapsedLayout().getLayoutStringKey(), layoutModel.getMultipleExpandedLayout().getLayoutStringKey() );
        views.setOnClickPendingIntent( R.id.item_root, itemClickIntent );
        // Integer division: for example, a 1080 px screen split across 3 cells requests 360 px
        // wide thumbnails.
        int desiredWidth = utils.getScreenWidth() / totalNumOfItems;
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_image, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ), Picasso.Priority.HIGH );
        return new Pair<>( views, thumbnailLoadingInfo );
    }

    /**
     * Native path. The dismiss and body-click intents are created first, then the big picture
     * loads asynchronously. When the flag is set and a logo URL exists, the logo is loaded next as
     * the large icon. The result or the failure reaches the caller only through the callback.
     */
    private void buildNotification(@NonNull NotificationContent notificationContent, @NonNull NativeNotificationBuiltCallback callback, boolean rplScheduledNotificationImageWithLogo) {
        // The native layout key is used for both layout slots because this notification has no
        // custom collapsed or expanded layout.
        PendingIntent deleteIntent = getPendingIntentForAction( appContext, REQUEST_CODE_DISMISSED, notificationContent.getPlacements(), NATIVE_NOTIFICATIONS_LAYOUT, NATIVE_NOTIFICATIONS_LAYOUT );
        PendingIntent contentIntent = getPendingIntentForClick( appContext, REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, notificationContent.getPlacements().get( 0 ), 0, notificationContent.getPlacements(), NATIVE_NOTIFICATIONS_LAYOUT, NATIVE_NOTIFICATIONS_LAYOUT );
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_native_expanded_img_height );
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, 0 );
        // The big picture is requested at screen width by the native expanded image height. The
        // callbacks below run later, when Picasso delivers the bitmap or reports a failure.
        loadNativeNotificationBitmap( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, utils.getScreenWidth(), desiredHeight ), new OnBitmapLoadedCallback() {
            @Override
            public void onBitmapLoadedCallback(Bitmap bitmap) {
                String logoUrl = PlacementSharedUtil.getItemBrandingLogo( item );
                // The logo is used only when the flag is on and the item has a non-empty branding
                // logo URL. Otherwise the notification is built straight away from the big
                // picture.
                if (rplScheduledNotificationImageWithLogo && !TextUtils.isEmpty( logoUrl )) {
                    displayNotificationWithLogo( notificationContent, callback, bitmap, deleteIntent, contentIntent, logoUrl );
                } else {
                    // This log line appears only when the logo was wanted but the item had no logo
                    // URL.
                    if (rplScheduledNotificationImageWithLogo) {
                        Log.i( TAG, "Impossible to load logo for native notification (logoUrl is empty or null), typical native notification will be rendered." );
                    }
                    // without a logo the big picture also serves as the large icon
                    Notification notification = buildNotification( notificationContent, bitmap, deleteIntent, contentIntent, bitmap );
                    // A null result means a bitmap was null or the title was empty, and this is
                    // reported as an IllegalStateException through the failure callback.
                    if (notification != null) {
                        callback.nativeNotificationWasBuiltSuccessfully( notification );
                    } else {
                        callback.nativeNotificationBuiltFailed( new IllegalStateException( "Failed to build Notification" ) );
                    }
                }
            }

            @Override
            public void failedToLoadBitmap(Exception exception) {
                callback.nativeNotificationBuiltFailed( exception );
            }
        } );
    }

    /**
     * Needs at least two placements. The text and the button target come from placement 1, while
     * the thumbnail comes from placement 0, so fewer than two placements throw
     * IndexOutOfBoundsException, which the render method's try turns into a failed result.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildReadMoreCollapsedView(@NonNull NotificationContent notificationContent, ReadMoreLayoutModel layoutModel, String randomCounter) {
        TBRecommendationItem itemToRead = getTbRecommendationItem(notificationContent, 1);
        TBRecommendationItem itemThumbnail = getTbRecommendationItem(notificationContent, 0);
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.layout_notification_read_more_collapsed);
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource(R.id.application_icon, notificationContent.getApplicationIconId());
        views.setTextViewText(R.id.content_title, PlacementSharedUtil.getItemTitle(itemToRead));
        views.setTextViewText(R.id.content_description, PlacementSharedUtil.getItemDescription(itemToRead));
        views.setTextViewText(R.id.random_number_tv, randomCounter);
        String actionTextStringId = layoutModel.getLayoutSpecificConfigs().getLayoutCollapsedReadMore().getActionReadMoreTextStringId();
        // Resolves the configured string id through the localization map. When the id is absent,
        // or maps to null, the default read-more action text is used instead.
        String actionReadMoreText = localizationStrings.getLocalizationStringsMap().get(actionTextStringId);
        if(actionReadMoreText == null){
            actionReadMoreText = localizationStrings.getDefaultNotificationActionReadMoreText();
        }
        views.setTextViewText(R.id.action_next_button,actionReadMoreText );
        int desiredWidth = (int) appContext.getResources().getDimension(R.dimen.img_single_collapsed_read_more_widht);
        int desiredHeight = (int) appContext.getResources().getDimension(R.dimen.img_single_collapsed_read_more_widht);
        // The five-argument constructor swaps the generic error image for the read-more collapsed
        // default drawable. That drawable also shows when the thumbnail URL is empty.
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes(itemThumbnail, desiredWidth, desiredHeight), Picasso.Priority.HIGH, R.drawable.thumbnail_read_more_collapsed_default);
        // This single-element list is what the click intent carries, so the receiver sees only the
        // item to be read.
        ArrayList<TBPlacement> list = new ArrayList<>();
        list.add(notificationContent.getPlacements().get(1));
        // The collapsed read-more button uses request code 5100 + 0 and carries placement 1, the
        // read-more layout keys, the counter and the read-more flag.
        PendingIntent pendingIntent = getPendingIntentForClick(appContext, REQUEST_CODE_COLLAPSED_ITEM_CLICK, notificationContent.getPlacements().get(1), 0, list, layoutModel, randomCounter);
        views.setOnClickPendingIntent(R.id.action_next_button, pendingIntent);
        return new Pair<>( views, thumbnailLoadingInfo );
    }

    /**
     * Same split as the collapsed view: text and button from placement 1, and the full-width image
     * from placement 0, with the read-more expanded default drawable as the fallback image.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildReadMoreExpandedView(@NonNull NotificationContent notificationContent, @NonNull ReadMoreLayoutModel layoutModel, String randomCounter) {
        TBRecommendationItem itemToRead = getTbRecommendationItem(notificationContent, 1);
        TBRecommendationItem itemThumbnail = getTbRecommendationItem(notificationContent, 0);
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.layout_notification_read_more_expanded);
        views.setTextViewText( R.id.title, PlacementSharedUtil.getItemTitle(itemToRead));
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setTextViewText( R.id.description, PlacementSharedUtil.getItemDescription(itemToRead));
        views.setImageViewResource(R.id.application_icon, notificationContent.getApplicationIconId());
        views.setTextViewText(R.id.random_number_tv, randomCounter);
        String actionTextStringId = layoutModel.getLayoutSpecificConfigs().getLayoutExpandedReadMore().getActionReadMoreTextStringId();
        String actionReadMoreText = localizationStrings.getLocalizationStringsMap().get(actionTextStringId);
        if(actionReadMoreText == null){
            actionReadMoreText = localizationStrings.getDefaultNotificationActionReadMoreText();
        }
        views.setTextViewText(R.id.action_next_button,actionReadMoreText );
        ArrayList<TBPlacement> list = new ArrayList<>();
        list.add(notificationContent.getPlacements().get(1));
        // The expanded button uses the default click code 5000, with placement 0 as the placement
        // extra and the one-item list holding placement 1.
        PendingIntent pendingIntent = getPendingIntentForClick(appContext, REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, notificationContent.getPlacements().get(0), 0, list, layoutModel, randomCounter);
        views.setOnClickPendingIntent(R.id.action_next_button, pendingIntent);
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_expanded_img_height );
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( itemThumbnail, utils.getScreenWidth(), desiredHeight ),Picasso.Priority.HIGH, R.drawable.thumbnail_read_more_expanded_default);
        return new Pair<>( views, thumbnailLoadingInfo );
    }

    /**
     * Builds both read-more views, collecting the collapsed thumbnail first and then the expanded
     * one. It then creates the dismiss and body-click intents carrying placement 1 and the
     * counter, and hands off with isReadMore set, so images load through the read-more Picasso
     * instance.
     */
    @Nullable
    private Notification buildReadMoreNotification(@NonNull NotificationContent notificationContent, @NonNull ReadMoreLayoutModel layoutModel, String readMoreRandomNumber) {
        List<ThumbnailLoadingInfo> thumbnailLoadingInfoList = new ArrayList<>();

        Pair<RemoteViews, ThumbnailLoadingInfo> collapsedViewInfoPair = buildReadMoreCollapsedView(notificationContent, layoutModel, readMoreRandomNumber);
        RemoteViews collapsedViews = collapsedViewInfoPair.first;
        thumbnailLoadingInfoList.add(collapsedViewInfoPair.second);

        Pair<RemoteViews, ThumbnailLoadingInfo> expandedViewInfoPair = buildReadMoreExpandedView(notificationContent, layoutModel, readMoreRandomNumber);
        RemoteViews expandedViews = expandedViewInfoPair.first;
        thumbnailLoadingInfoList.add(expandedViewInfoPair.second);

        ArrayList<TBPlacement> list = new ArrayList<>();
        list.add(notificationContent.getPlacements().get(1));
        // The dismiss intent uses the read-more variant, so the counter travels with it alongside
        // the one-item list.
        PendingIntent deleteIntent = getPendingIntentForReadMoreAction(appContext, REQUEST_CODE_DISMISSED, list, layoutModel, readMoreRandomNumber);
        PendingIntent contentIntent = getPendingIntentForClick(appContext, REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, notificationContent.getPlacements().get(1), 0, list, layoutModel, readMoreRandomNumber);

        return buildNotification(thumbnailLoadingInfoList, collapsedViews, expandedViews, notificationContent, deleteIntent, contentIntent, true);
    }

    /**
     * Builds the V1 collapsed trending view. It returns two image requests: the content thumbnail
     * and the next-action icon, whose URL comes from the layout config.
     */
    @NonNull
    private Pair<RemoteViews, List<ThumbnailLoadingInfo>> buildSingleItemV1CollapsedView(NotificationContent notificationContent, SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        LayoutCollapsedSingleItemV1 layoutCollapsedSingle = layoutModel.getTrendingLayoutSpecificProperties().getLayoutCollapsedSingleItemV1();
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, 0 );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_notification_collapsed_v1 );
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        String actionTextStringId = layoutCollapsedSingle.getActionNextTextStringId();
        // A missing or null localization entry falls back to the default next-action text.
        String actionNext = localizationStrings.getLocalizationStringsMap().get(actionTextStringId);
        if(actionNext == null){
            actionNext = localizationStrings.getDefaultNotificationActionNextText();
        }
        views.setTextViewText(R.id.action_next_text,actionNext);
        if(layoutCollapsedSingle.getShouldHideTime()){
            views.setViewVisibility(R.id.time_divider,View.GONE);
            views.setViewVisibility(R.id.time,View.GONE);
        }else{
            views.setTextViewText( R.id.time, PlacementSharedUtil.getItemDate( item, localizationStrings.getNowLabel() ) );
            views.setViewVisibility(R.id.time_divider,View.VISIBLE);
            views.setViewVisibility(R.id.time,View.VISIBLE);
        }
        if(notificationContent.isHotItem()){
            views.setViewVisibility(R.id.fire_icon,View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.fire_icon,View.GONE);
        }

        // This variant never shows the brand line.
        views.setViewVisibility(R.id.brand,View.GONE);
        // Hiding the description swaps the single-line title for the two-line title view, letting
        // the title use the freed room. Otherwise the description and the single-line title are
        // shown, and each branch sets the text only on the title view it makes visible.
        if(layoutCollapsedSingle.getShouldHideDescription()){
            views.setViewVisibility(R.id.description,View.GONE);
            views.setViewVisibility(R.id.title_single_line,View.GONE);
            views.setViewVisibility(R.id.title_two_lines,View.VISIBLE);
            views.setTextViewText( R.id.title_two_lines, PlacementSharedUtil.getItemTitle( item ) );
        }else{
            views.setViewVisibility(R.id.description,View.VISIBLE);
            views.setTextViewText( R.id.description, PlacementSharedUtil.getItemDescription( item ) );
            views.setViewVisibility(R.id.title_single_line,View.VISIBLE);
            views.setViewVisibility(R.id.title_two_lines,View.GONE);
            views.setTextViewText( R.id.title_single_line, PlacementSharedUtil.getItemTitle( item ) );
        }
        // The next action is wired only when there are several pages. Otherwise its whole
        // container is removed with GONE.
        if (notificationContent.hasMultiplePages()) {
            PendingIntent nextIntent = getPendingIntentForTrendingAction( appContext, REQUEST_CODE_COLLAPSED_NEXT, notificationContent.getPlacements(),  layoutModel.getTrendingCollapsedLayout().getLayoutStringKey(), layoutModel.getTrendingExpandedLayout().getLayoutStringKey(),notificationContent.isHotItem()  );
            views.setOnClickPendingIntent( R.id.action_next_container, nextIntent );
        }else{
            views.setViewVisibility( R.id.action_next_container, View.GONE );
        }

        // The thumbnail is square, since the same dimension is used for width and height.
        int desiredWidth = (int) appContext.getResources().getDimension( R.dimen.single_collapsed_v1_thumbnail_size );
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.single_collapsed_v1_thumbnail_size );

        ThumbnailLoadingInfo imageLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ), Picasso.Priority.HIGH );
        // If the configured icon URL is empty, requestThumbnailLoading loads the bundled mipmap
        // directly. If it is non-empty but fails to load, the same mipmap is shown as the error
        // image.
        ThumbnailLoadingInfo iconLoadingInfo = new ThumbnailLoadingInfo( views, R.id.action_next_icon, layoutCollapsedSingle.getActionNextIconUrl(), Picasso.Priority.HIGH, R.mipmap.ic_notification_action_change );
        List<ThumbnailLoadingInfo> thumbnails = new ArrayList<>( 2 );
        thumbnails.add( imageLoadingInfo );
        thumbnails.add( iconLoadingInfo );
        return new Pair<>( views, thumbnails );
    }

    /**
     * Builds the V2 collapsed trending view with brand, optional time and description, the
     * hot-item icon, a localized open button, and a full-width thumbnail.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildSingleItemV2CollapsedView(NotificationContent notificationContent, SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        LayoutCollapsedSingleItemV2 layoutCollapsedSingle = layoutModel.getTrendingLayoutSpecificProperties().getLayoutCollapsedSingleItemV2();
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, 0 );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), R.layout.layout_notification_collapserd_v2 );

        views.setTextViewText( R.id.branding, PlacementSharedUtil.getItemBrand( item ) );
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        if(layoutCollapsedSingle.getShouldHideTime()){
            views.setViewVisibility(R.id.time,View.GONE);
            views.setViewVisibility(R.id.time_divider,View.GONE);
        }else{
            views.setTextViewText( R.id.time, PlacementSharedUtil.getItemDate( item, localizationStrings.getNowLabel() ) );
            views.setViewVisibility(R.id.time_divider,View.VISIBLE);
            views.setViewVisibility(R.id.time,View.VISIBLE);
        }
        // As in V1, hiding the description moves the title into its multi-line view. Otherwise the
        // single-line title and the description are shown.
        if(layoutCollapsedSingle.getShouldHideDescription()){
            views.setViewVisibility(R.id.description,View.GONE);
            views.setViewVisibility(R.id.title_single_line,View.GONE);
            views.setViewVisibility(R.id.title_multi_line,View.VISIBLE);
            views.setTextViewText( R.id.title_multi_line, PlacementSharedUtil.getItemTitle( item ) );
        }else{
            views.setViewVisibility(R.id.description,View.VISIBLE);
            views.setViewVisibility(R.id.title_single_line,View.VISIBLE);
            views.setViewVisibility(R.id.title_multi_line,View.GONE);
            views.setTextViewText( R.id.description, PlacementSharedUtil.getItemDescription( item ) );
            views.setTextViewText( R.id.title_single_line, PlacementSharedUtil.getItemTitle( item ) );

        }
        if(notificationContent.isHotItem()){
            views.setViewVisibility(R.id.fire_icon,View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.fire_icon,View.GONE);
        }

        // The open button's text id resolves through the localization map, falling back to the
        // default open text when missing.
        String actionTextStringId = layoutCollapsedSingle.getOpenButtonTextStringId();
        String openText = this.localizationStrings.getLocalizationStringsMap().get(actionTextStringId);
        if(openText == null){
            openText = localizationStrings.getDefaultNotificationActionOpenText();
        }
        views.setTextViewText(R.id.action_tv,openText);
        // Only the button's background drawable changes here. The label text is set above,
        // whichever background is chosen.
        if(layoutCollapsedSingle.getShouldActionButtonBeTransparent()){
            views.setImageViewResource(R.id.action_iv, R.drawable.round_corners_transparent);
        }else{
            views.setImageViewResource(R.id.action_iv, R.drawable.round_corners_blue);
        }

        // The thumbnail is requested at full screen width by the V2 thumbnail size.
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.single_collapsed_v2_thumbnail_size );
        ThumbnailLoadingInfo imageLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, utils.getScreenWidth(), desiredHeight ), Picasso.Priority.HIGH );
        return new Pair<>( views, imageLoadingInfo );
    }

    /**
     * Picks the sponsored collapsed layout file by variant. setContentForCollapsedView fills the
     * shared fields and hides the optional labels, and each case then reveals its own label or
     * brand view.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildSponsoredCollapsedView(@NonNull NotificationContent notificationContent, SingleNotificationLayoutModel.SponsoredNotificationLayoutModel layoutModel) {
        Pair<RemoteViews, ThumbnailLoadingInfo> collapsedViewInfoPair;
        switch (layoutModel.getSponsoredCollapsedLayout()) {
            // The default variant shows the gray label. If getSponsored() returned "Sponsored",
            // the label would read "Sponsored  | ".
            case SponsoredCollapsedLayoutDefault: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_default );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                collapsedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_blue, View.GONE );
                collapsedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_gray, View.VISIBLE );
                collapsedViewInfoPair.first.setTextViewText( R.id.sponsored_content_title_gray, localizationStrings.getSponsored() + "  " + LEFT_DIVIDER );
                break;
            }
            // Variants 1 to 3 replace the brand view with the brand_with_margin view, using the
            // same brand text.
            case SponsoredCollapsedLayout_1: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_1 );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                useShortBrandView( notificationContent, 0, collapsedViewInfoPair.first, R.id.brand, R.id.brand_with_margin );
                break;
            }
            case SponsoredCollapsedLayout_2: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_2 );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                useShortBrandView( notificationContent, 0, collapsedViewInfoPair.first, R.id.brand, R.id.brand_with_margin );
                break;
            }
            case SponsoredCollapsedLayout_3: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_3 );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                useShortBrandView( notificationContent, 0, collapsedViewInfoPair.first, R.id.brand, R.id.brand_with_margin );
                break;
            }
            // Variant 4 mirrors the default, but in blue.
            case SponsoredCollapsedLayout_4: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_4 );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                collapsedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_gray, View.GONE );
                collapsedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_blue, View.VISIBLE );
                collapsedViewInfoPair.first.setTextViewText( R.id.sponsored_content_title_blue, localizationStrings.getSponsored() + "  " + LEFT_DIVIDER );
                break;
            }
            // Variant 5 adds nothing beyond the shared content.
            case SponsoredCollapsedLayout_5: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_5 );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                break;
            }
            // Variant 6 shows the label below the content, as plain text with no divider.
            case SponsoredCollapsedLayout_6: {
                RemoteViews views = setContentForCollapsedView( notificationContent, layoutModel, 0, R.layout.layout_sponsored_content_collapsed_6 );
                collapsedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredCollapsed( notificationContent, 0, views ) );
                collapsedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_bottom, View.VISIBLE );
                collapsedViewInfoPair.first.setTextViewText( R.id.sponsored_content_title_bottom, localizationStrings.getSponsored());
                break;
            }
                // An unknown variant throws. The calling render method's try converts it into a
                // failed RenderResult.
                default:
                    throw new IllegalArgumentException( "Invalid sponsored collapsed layout variant" );
        }
        return collapsedViewInfoPair;
    }

    /**
     * Picks the sponsored expanded layout file by variant. setContentForExpandedView fills the
     * text, the attribution intent and the prev/next arrows, and the default and fourth variants
     * then set a sponsored label.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildSponsoredExpandedView(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.SponsoredNotificationLayoutModel layoutModel) {
        Pair<RemoteViews, ThumbnailLoadingInfo> expandedViewInfoPair;
        switch (layoutModel.getSponsoredExpandedLayout()) {
            // The default variant hides the blue title and shows the gray label.
            case SponsoredExpandedLayoutDefault: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_default, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                expandedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_blue, View.GONE );
                expandedViewInfoPair.first.setViewVisibility( R.id.sponsored_label_gray, View.VISIBLE );
                expandedViewInfoPair.first.setTextViewText( R.id.sponsored_label_gray, localizationStrings.getSponsored() + "  " + LEFT_DIVIDER );
                expandedViewInfoPair.first.setTextViewText( R.id.sponsored_label_gray, LEFT_DIVIDER + localizationStrings.getSponsored() );
                break;
            }
            case SponsoredExpandedLayout_1: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_1, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                break;
            }
            case SponsoredExpandedLayout_2: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_2, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                break;
            }
            case SponsoredExpandedLayout_3: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_3, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                break;
            }
            // Variant 4 hides the gray title and shows the blue label with the divider on its
            // left, for example "| Sponsored".
            case SponsoredExpandedLayout_4: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_4, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                expandedViewInfoPair.first.setViewVisibility( R.id.sponsored_content_title_gray, View.GONE );
                expandedViewInfoPair.first.setTextViewText( R.id.sponsored_label_blue, LEFT_DIVIDER + localizationStrings.getSponsored() );
                expandedViewInfoPair.first.setViewVisibility( R.id.sponsored_label_blue, View.VISIBLE );

                break;
            }
            case SponsoredExpandedLayout_5: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_5, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                break;
            }
            case SponsoredExpandedLayout_6: {
                RemoteViews views = setContentForExpandedView( notificationContent, layoutModel, R.layout.layout_sponsored_content_expanded_6, 0 );
                expandedViewInfoPair = new Pair<>( views, getThumbInfoForSponsoredExpanded( notificationContent, 0, views ) );
                break;
            }
            // An unknown variant throws, which the render method reports as a failure.
            default:
                throw new IllegalArgumentException( "Invalid sponsored expanded layout variant" );
        }
        return expandedViewInfoPair;
    }

    /**
     * Dispatches on the trending collapsed variant. It returns a list because V1 needs two image
     * loads while the others need one.
     */
    @NonNull
    private Pair<RemoteViews, List<ThumbnailLoadingInfo>> buildTrendingCollapsedView(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        RemoteViews views;
        List<ThumbnailLoadingInfo> loadingInfos = new ArrayList<>();
        switch (layoutModel.getTrendingCollapsedLayout()) {
            case SingleItemV1:
                Pair<RemoteViews, List<ThumbnailLoadingInfo>> collapsedV1ViewInfoPair = buildSingleItemV1CollapsedView( notificationContent, layoutModel );
                views = collapsedV1ViewInfoPair.first;
                loadingInfos.addAll( collapsedV1ViewInfoPair.second );
                break;
            case SingleItemV2:
                Pair<RemoteViews, ThumbnailLoadingInfo> collapsedV2ViewInfoPair = buildSingleItemV2CollapsedView( notificationContent, layoutModel );
                views = collapsedV2ViewInfoPair.first;
                loadingInfos.add( collapsedV2ViewInfoPair.second );
                break;
            case SingleDefault:
                Pair<RemoteViews, ThumbnailLoadingInfo> defaultViewInfoPair = buildDefaultCollapsedView( notificationContent, layoutModel );
                views = defaultViewInfoPair.first;
                loadingInfos.add( defaultViewInfoPair.second );
                break;
            // The test variant builds the broken layout instead of a real one.
            case SingleTestInvalid:
                Pair<RemoteViews, ThumbnailLoadingInfo> testNotificationView = buildBrokenNotification( notificationContent );
                views = testNotificationView.first;
                loadingInfos.add( testNotificationView.second );
                break;
            default:
                throw new IllegalArgumentException( "Invalid collapsed layout variant" );
        }
        return new Pair<RemoteViews, List<ThumbnailLoadingInfo>>( views, loadingInfos );
    }

    /**
     * The default expanded view is always used, whatever expanded variant the model holds. The
     * pair is rebuilt only so its shape matches the other view builders.
     */
    @NonNull
    private Pair<RemoteViews, ThumbnailLoadingInfo> buildTrendingExpandedView(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        Pair<RemoteViews, ThumbnailLoadingInfo> expandedViewInfoPair = buildDefaultExpandedView( notificationContent, layoutModel );
        RemoteViews views = expandedViewInfoPair.first;
        ThumbnailLoadingInfo loadingInfo = expandedViewInfoPair.second;
        return new Pair<>( views, loadingInfo );
    }

    /**
     * The channel is silent: no sound, vibration or lights. It is public on the lock screen at
     * default importance.
     */
    private void createNotificationChannelIfNeeded() {
        if (ConditionCheckUtil.areNotificationChannelsSupported()) {
            NotificationChannel channel = new NotificationChannel( CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT );
            channel.setLockscreenVisibility( Notification.VISIBILITY_PUBLIC );
            channel.setSound( null, null );
            channel.enableVibration( false );
            channel.enableLights( false );
            androidNotificationManager.createNotificationChannel( channel );
        }
    }

    /**
     * Second load of the native path. It fetches the brand logo and builds the notification with
     * the big picture captured from the first load and the logo as the large icon. A logo failure
     * fails the whole native render rather than falling back to no logo.
     */
    private void displayNotificationWithLogo(@NonNull NotificationContent notificationContent, @NonNull NativeNotificationBuiltCallback callback, Bitmap bigPicture, PendingIntent deleteIntent, PendingIntent contentIntent, String logoUrl) {
        loadNativeNotificationBitmap( logoUrl, new OnBitmapLoadedCallback() {
            @Override
            public void onBitmapLoadedCallback(Bitmap bitmap) {
                Notification notification = buildNotification( notificationContent, bigPicture, deleteIntent, contentIntent, bitmap );
                if (notification != null) {
                    callback.nativeNotificationWasBuiltSuccessfully( notification );
                } else {
                    callback.nativeNotificationBuiltFailed( new IllegalStateException( "Failed to build Notification" ) );
                }
            }

            @Override
            public void failedToLoadBitmap(Exception exception) {
                callback.nativeNotificationBuiltFailed( exception );
            }
        } );
    }

    /**
     * Fetches every custom layout the renderer can inflate, then the given icon drawable. A
     * missing id makes Resources throw NotFoundException, which is logged and turned into false.
     * Any other exception propagates to the caller's try.
     */
    private boolean doAllResourcesExist(@NonNull Context context, int resourceId) {
        final int[] layoutsId = {
                R.layout.layout_multiple_notification_collapsed,
                R.layout.layout_multiple_notification_expanded,
                R.layout.layout_notification_collapsed_v1,
                R.layout.layout_notification_expanded,
                R.layout.layout_notification_hint_collapsed,
                R.layout.layout_notification_item,
                R.layout.placeholder_notification_arrow,
                R.layout.layout_notification_read_more_collapsed,
                R.layout.layout_notification_read_more_expanded,
                R.layout.layout_sponsored_content_collapsed,
                R.layout.layout_sponsored_content_collapsed_default,
                R.layout.layout_sponsored_content_collapsed_1,
                R.layout.layout_sponsored_content_collapsed_2,
                R.layout.layout_sponsored_content_collapsed_3,
                R.layout.layout_sponsored_content_collapsed_4,
                R.layout.layout_sponsored_content_collapsed_5,
                R.layout.layout_sponsored_content_collapsed_6,
                R.layout.layout_sponsored_content_expanded,
                R.layout.layout_sponsored_content_expanded_default,
                R.layout.layout_sponsored_content_expanded_1,
                R.layout.layout_sponsored_content_expanded_2,
                R.layout.layout_sponsored_content_expanded_3,
                R.layout.layout_sponsored_content_expanded_4,
                R.layout.layout_sponsored_content_expanded_5,
                R.layout.layout_sponsored_content_expanded_6,
        };
        try {
            for (int layoutId : layoutsId) {
                context.getResources().getLayout( layoutId );
            }
            // The icon passed by the callers is the app icon used as the small icon, so a missing
            // icon is caught here before building.
            context.getResources().getDrawable( resourceId, null );
            return true;
        } catch (Resources.NotFoundException e) {
            Log.d( TAG, "doAllResourcesExist: " + e.getMessage() );
        }
        return false;
    }

    /**
     * Splits the expanded grid between two rows, putting the larger share on the bottom when the
     * count is odd: 2 gives 2 and 0, 3 gives 1 and 2, 4 gives 2 and 2, 5 gives 2 and 3, 6 gives 3
     * and 3. Other counts log an error and yield 0 and 0.
     */
    private Pair<Integer, Integer> getItemCountInRows(@IntRange(from = 2, to = 6) int totalNumOfItems) {
        int firstRowCount;
        int secondRowCount;
        switch (totalNumOfItems) {
            case 2:
                firstRowCount = 2;
                secondRowCount = 0;
                break;
            case 3:
                firstRowCount = 1;
                secondRowCount = 2;
                break;
            case 4:
                firstRowCount = 2;
                secondRowCount = 2;
                break;
            case 5:
                firstRowCount = 2;
                secondRowCount = 3;
                break;
            case 6:
                firstRowCount = 3;
                secondRowCount = 3;
                break;
            default:
                firstRowCount = 0;
                secondRowCount = 0;
                Log.e( TAG, "getItemCountInRows: totalItemCount is invalid :" + totalNumOfItems );
        }
        return new Pair<>( firstRowCount, secondRowCount );
    }

    /**
     * Creates a broadcast to the state receiver with the request code, the placement list and both
     * layout keys as extras. Extras do not take part in intent matching, so with
     * FLAG_UPDATE_CURRENT a second call with the same request code reuses the same PendingIntent
     * and replaces its extras.
     */
    private PendingIntent getPendingIntentForAction(@NonNull Context context, int requestCode, @NonNull ArrayList<TBPlacement> tbPlacements, @NonNull String collapsedLayoutStringKey, @NonNull String expandedLayoutStringKey) {
        Intent intent = new Intent( context, ScheduledNotificationStateReceiver.class );
        Bundle extrasProperties = setActionExtrasProperties( requestCode, tbPlacements, collapsedLayoutStringKey, expandedLayoutStringKey );
        intent.putExtras( extrasProperties );
        return PendingIntent.getBroadcast( context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Click intent that also records the hot flag. Its request code is offset by the item
     * position, so cells that share a base code do not share a PendingIntent.
     */
    private PendingIntent getPendingIntentForClick(@NonNull Context context, int requestCode, @NonNull TBPlacement tbPlacement, int itemPosition, @NonNull ArrayList<TBPlacement> placements, @NonNull String collapsedLayoutStringKey, @NonNull String expandedLayoutStringKey,@NonNull Boolean isHotItem) {
        Intent intent = new Intent( context, ScheduledNotificationStateReceiver.class );
        /* Since we are passing extra here we need a unique request code for every placement (and every set of placements) so that the extras will not be overriding on one another in the same PendingIntent. */
        int requestCodeForDataSet = requestCode + itemPosition;
        Bundle extrasProperties = setClickExtrasProperties( tbPlacement, requestCodeForDataSet, placements, collapsedLayoutStringKey, expandedLayoutStringKey );
        extrasProperties.putBoolean(NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM,isHotItem );
        intent.putExtras( extrasProperties );
        return PendingIntent.getBroadcast( context, requestCodeForDataSet, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Dismiss intent for read-more. The layout enums' toString values are used as the layout keys,
     * and the counter is added so the receiver can match it.
     */
    private PendingIntent getPendingIntentForReadMoreAction(@NonNull Context context, int requestCodeDismissed, @NonNull ArrayList<TBPlacement> list, @NonNull ReadMoreLayoutModel layoutModel, String readMoreRandomNumber) {
        Intent intent = new Intent( context, ScheduledNotificationStateReceiver.class );
        Bundle extrasProperties =  setActionExtrasProperties(requestCodeDismissed, list, layoutModel.getCollapsedLayout().toString(), layoutModel.getExpandedLayout().toString());
        extrasProperties.putString(NOTIFICATION_INTENT_EXTRA_KEY_READ_MORE_RANDOM_COUNTER, readMoreRandomNumber);
        intent.putExtras(extrasProperties);
        return PendingIntent.getBroadcast( context, requestCodeDismissed, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Action intent for trending prev, next and dismiss. It carries the hot flag in addition to
     * the usual action extras, and its request code is not offset.
     */
    private PendingIntent getPendingIntentForTrendingAction(@NonNull Context context, int requestCode, @NonNull ArrayList<TBPlacement> tbPlacements, @NonNull String collapsedLayoutStringKey, @NonNull String expandedLayoutStringKey, @NonNull Boolean isHotItem) {
        Intent intent = new Intent( context, ScheduledNotificationStateReceiver.class );
        Bundle extrasProperties = setActionExtrasProperties( requestCode, tbPlacements, collapsedLayoutStringKey, expandedLayoutStringKey );
        extrasProperties.putBoolean(NOTIFICATION_INTENT_EXTRA_KEY_IS_HOT_ITEM,isHotItem );
        intent.putExtras( extrasProperties );
        return PendingIntent.getBroadcast( context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Lazily builds this renderer's own Picasso instance. Its listener turns every failed image
     * load into a broadcast to the state receiver with the image-load-failed code.
     */
    @NonNull
    private Picasso getPicasso() {
        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder( appContext );
            builder.listener( new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception ex) {
                    Log.d( TAG, "onImageLoadFailed() called with: uri = [" + uri + "], exception = [" + ex.getMessage() + "]" );
                    ex.printStackTrace();
                    Intent intent = new Intent(appContext, ScheduledNotificationStateReceiver.class);
                    Bundle extras = new Bundle();
                    extras.putInt(INTENT_KEY_REQUEST_CODE, REQUEST_CODE_IMAGE_LOAD_FAILED);
                    // Picasso can report a failure with a null uri, and that case is sent as the
                    // literal string "null".
                    extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI, uri != null ? uri.toString() : "null");
                    // The exception is put in as a Serializable, since every Throwable implements
                    // Serializable.
                    extras.putSerializable(NOTIFICATION_INTENT_EXTRA_KEY_EXCEPTION, ex);
                    intent.putExtras(extras);
                    appContext.sendBroadcast(intent);
                }
            } );
            picasso = builder.build();
        }
        return picasso;
    }

    /**
     * Same lazy construction as getPicasso, but failures from this instance also set the read-more
     * flag, so the receiver can attribute them to read-more notifications.
     */
    @NonNull
    private Picasso getPicassoForReadMore() {
        if (picassoReadMore == null) {
            Picasso.Builder builder = new Picasso.Builder( appContext );
            builder.listener( new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception ex) {
                    Log.d( TAG, "onImageLoadFailed() called with: uri = [" + uri + "], exception = [" + ex.getMessage() + "]" );
                    ex.printStackTrace();
                    Intent intent = new Intent(appContext, ScheduledNotificationStateReceiver.class);
                    Bundle extras = new Bundle();
                    extras.putInt(INTENT_KEY_REQUEST_CODE, REQUEST_CODE_IMAGE_LOAD_FAILED);
                    extras.putBoolean(NOTIFICATION_INTENT_EXTRA_KEY_IS_READ_MORE, true);
                    extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI, uri != null ? uri.toString() : "null");
                    extras.putSerializable(NOTIFICATION_INTENT_EXTRA_KEY_EXCEPTION, ex);
                    intent.putExtras(extras);
                    appContext.sendBroadcast(intent);
                }
            } );
            picassoReadMore = builder.build();
        }
        return picassoReadMore;
    }

    /**
     * Returns the first item of the placement at index i. It throws IndexOutOfBoundsException when
     * there are too few placements or the item list is empty, and the render methods catch that
     * and report failure.
     */
    private TBRecommendationItem getTbRecommendationItem(NotificationContent notificationContent, int i) {
        TBPlacement tbPlacement = notificationContent.getPlacements().get( i );
        return tbPlacement.getItems().get( 0 );
    }

    /**
     * Collapsed sponsored thumbnail, requested at the collapsed stream width and height with high
     * priority.
     */
    private ThumbnailLoadingInfo getThumbInfoForSponsoredCollapsed(@NonNull NotificationContent notificationContent, int i, RemoteViews views) {
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, i );
        int desiredWidth = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_width );
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_height );
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ), Picasso.Priority.HIGH );
        return thumbnailLoadingInfo;
    }

    /**
     * Expanded sponsored thumbnail, requested at screen width by the expanded height. The
     * three-argument constructor gives it NORMAL priority.
     */
    private ThumbnailLoadingInfo getThumbInfoForSponsoredExpanded(NotificationContent notificationContent, int i, RemoteViews views) {
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, i );
        int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_expanded_img_height );
        ThumbnailLoadingInfo thumbnailLoadingInfo = new ThumbnailLoadingInfo( views, R.id.content_img, PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, utils.getScreenWidth(), desiredHeight ) );
        return thumbnailLoadingInfo;
    }

    /**
     * Loads a bitmap for the native path through the global Picasso.get() instance, so this
     * renderer's failure-broadcast listeners are not involved. Picasso keeps only a weak reference
     * to a Target, so the target is held in the targets list until it reports back, and both
     * outcomes clear the list.
     */
    private void loadNativeNotificationBitmap(String iconUrl, OnBitmapLoadedCallback callback) {
        Target target = new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.clear();
                Log.e( TAG, "onBitmapFailed: failed to load bitmap with: " + e.getMessage() );
                callback.failedToLoadBitmap( e );
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.clear();
                Log.i( TAG, "onBitmapLoaded: image loaded" );
                callback.onBitmapLoadedCallback( bitmap );
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d( TAG, "onPrepareLoad:" );
            }
        };
        targets.add( target );
        Picasso.get().load( iconUrl ).into( targets.get( 0 ) );
    }

    /**
     * Empty or null URLs are skipped. fetch() downloads with no target, warming this renderer's
     * main Picasso instance ahead of a later render.
     */
    private void prefetchThumbnail(String thumbUrl) {
        if (!TextUtils.isEmpty( thumbUrl )) {
            getPicasso().load( thumbUrl ).fetch();
        }
    }

    /**
     * Queues one image into a RemoteViews slot of an already built Notification. When the image
     * arrives, Picasso sets the bitmap on that RemoteViews and re-posts the Notification under
     * NOTIFICATION_ID, so the shown notification updates in place.
     */
    private void requestThumbnailLoading(ThumbnailLoadingInfo thumbnailLoadingInfo, Notification notification, boolean isReadMore) {
        Picasso picasso;
        if (isReadMore) {
            picasso = getPicassoForReadMore();
        } else {
            picasso = getPicasso();
        }
        // With an empty URL, the error placeholder resource is loaded directly, so the slot still
        // gets an image. Otherwise the URL is loaded at the stored priority, with the placeholder
        // as the error image.
        String thumbUrl = thumbnailLoadingInfo.getThumbnailUrl();

        (TextUtils.isEmpty( thumbUrl )
                ? picasso.load( thumbnailLoadingInfo.getErrorPlaceholder() ).priority( thumbnailLoadingInfo.getPriority() )
                : picasso.load( thumbUrl ).priority( thumbnailLoadingInfo.getPriority() ).error( thumbnailLoadingInfo.getErrorPlaceholder() ))
                .into( thumbnailLoadingInfo.getRemoteViews(), thumbnailLoadingInfo.getImageViewId(), NOTIFICATION_ID, notification );
    }

    /**
     * Builds the shared action extras: the request code, the placement list and both layout keys.
     * Callers add their own extra flags to the returned Bundle.
     */
    private Bundle setActionExtrasProperties(int requestCode, @NonNull ArrayList<TBPlacement> list, @NonNull String collapsedLayoutStringKey, @NonNull String expandedLayoutStringKey) {
        Bundle extras = new Bundle();
        extras.putInt( INTENT_KEY_REQUEST_CODE, requestCode );
        extras.putParcelableArrayList(NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST, list);
        extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT, collapsedLayoutStringKey);
        extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT, expandedLayoutStringKey);
        return extras;
    }

    /**
     * Same as the action extras, plus the single tapped placement. The request code passed in is
     * the position-adjusted one.
     */
    private Bundle setClickExtrasProperties(@NonNull TBPlacement tbPlacement, int requestCode, @NonNull ArrayList<TBPlacement> placements, @NonNull String collapsedLayoutStringKey, @NonNull String expandedLayoutStringKey) {
        Bundle extras = new Bundle();
        extras.putInt( INTENT_KEY_REQUEST_CODE, requestCode );
        extras.putParcelable(NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT, tbPlacement);
        extras.putParcelableArrayList(NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST, placements);
        extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT, collapsedLayoutStringKey);
        extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT, expandedLayoutStringKey);
        return extras;
    }

    /**
     * Fills the fields shared by all sponsored collapsed variants from item i, and hides the
     * brand_with_margin view and both colored labels, so each variant shows only what it needs.
     * All four label views share one attribution intent with request code 6100.
     */
    private RemoteViews setContentForCollapsedView(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.SponsoredNotificationLayoutModel layoutModel, int i, int id) {
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, i );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), id );
        views.setTextViewText( R.id.title, PlacementSharedUtil.getItemTitle( item ) );
        views.setTextViewText( R.id.brand, PlacementSharedUtil.getItemBrand( item ) );
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        views.setTextViewText( R.id.sponsored_content_title, localizationStrings.getSponsored() );
        views.setViewVisibility( R.id.brand_with_margin, View.GONE );
        views.setViewVisibility( R.id.sponsored_content_title_blue, View.GONE );
        views.setViewVisibility( R.id.sponsored_content_title_gray, View.GONE );
        // The full placement list and the sponsored layout keys go with the attribution tap.
        PendingIntent pendingIntent = getPendingIntentForAction( appContext, REQUEST_CODE_COLLAPSED_ATTRIBUTION_CLICK, notificationContent.getPlacements(), layoutModel.getSponsoredCollapsedLayout().getLayoutStringKey(), layoutModel.getSponsoredExpandedLayout().getLayoutStringKey() );
        views.setOnClickPendingIntent( R.id.sponsored_content_title, pendingIntent );
        views.setOnClickPendingIntent( R.id.sponsored_content_title_bottom, pendingIntent );
        views.setOnClickPendingIntent( R.id.sponsored_content_title_blue, pendingIntent );
        views.setOnClickPendingIntent( R.id.sponsored_content_title_gray, pendingIntent );
        return views;
    }

    /**
     * Expanded counterpart of setContentForCollapsedView. Note the parameter order: the layout id
     * comes before the item index here, the reverse of the collapsed helper.
     */
    private RemoteViews setContentForExpandedView(NotificationContent notificationContent, SingleNotificationLayoutModel.SponsoredNotificationLayoutModel layoutModel, int id, int i) {
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, i );
        RemoteViews views = new RemoteViews( appContext.getPackageName(), id );
        views.setTextViewText( R.id.title, PlacementSharedUtil.getItemTitle( item ) );
        views.setTextViewText( R.id.brand, PlacementSharedUtil.getItemBrand( item ) );
        views.setTextViewText( R.id.description, PlacementSharedUtil.getItemDescription( item ) );
        views.setTextViewText( R.id.application_name, notificationContent.getNotificationAppNameLabel());
        views.setImageViewResource( R.id.application_icon, notificationContent.getApplicationIconId() );
        views.setTextViewText( R.id.sponsored_content_title, localizationStrings.getSponsored() );
        // Adds a 1 pixel top padding to the brand view in every expanded sponsored layout.
        views.setViewPadding( R.id.brand, 0, 1, 0, 0 );
        String collapsedLayoutString = layoutModel.getSponsoredCollapsedLayout().getLayoutStringKey();
        String expandedLayoutString = layoutModel.getSponsoredExpandedLayout().getLayoutStringKey();
        // The attribution intent uses 6200, so it stays separate from the collapsed view's 6100
        // intent.
        PendingIntent pendingIntent = getPendingIntentForAction( appContext, REQUEST_CODE_EXPANDED_ATTRIBUTION_CLICK, notificationContent.getPlacements(), collapsedLayoutString, expandedLayoutString );
        views.setOnClickPendingIntent( R.id.sponsored_content_title, pendingIntent );
        views.setOnClickPendingIntent( R.id.sponsored_label_gray, pendingIntent );
        views.setOnClickPendingIntent( R.id.sponsored_label_blue, pendingIntent );
        // The arrows get plain action intents without the hot flag. Without several pages they
        // become INVISIBLE, keeping their layout space.
        if (notificationContent.hasMultiplePages()) {
            PendingIntent prevIntent = getPendingIntentForAction( appContext, REQUEST_CODE_EXPANDED_PREV, notificationContent.getPlacements(), collapsedLayoutString, expandedLayoutString );
            PendingIntent nextIntent = getPendingIntentForAction( appContext, REQUEST_CODE_EXPANDED_NEXT, notificationContent.getPlacements(), collapsedLayoutString, expandedLayoutString );
            views.setOnClickPendingIntent( R.id.prev_layout, prevIntent );
            views.setOnClickPendingIntent( R.id.next_layout, nextIntent );
        } else {
            views.setViewVisibility( R.id.prev_layout, View.INVISIBLE );
            views.setViewVisibility( R.id.next_layout, View.INVISIBLE );
        }
        return views;
    }

    /**
     * Hides the view id and shows id2 filled with the brand of item i. The sponsored variants use
     * it to switch to brand_with_margin.
     */
    private void useShortBrandView(@NonNull NotificationContent notificationContent, int i, RemoteViews views, int id, int id2) {
        TBRecommendationItem item = getTbRecommendationItem( notificationContent, i );
        views.setViewVisibility( id, View.GONE );
        views.setViewVisibility( id2, View.VISIBLE );
        views.setTextViewText( id2, PlacementSharedUtil.getItemBrand( item ) );
    }

    /**
     * Cancels whatever is posted under the shared id, which covers every style this class renders.
     */
    public void dismissNotification() {
        this.androidNotificationManager.cancel( ScheduledNotificationsRenderer.NOTIFICATION_ID );
    }

    /**
     * Shuts down only the main instance and clears the field, so a later getPicasso call builds a
     * fresh one.
     */
    void onNotificationsDisabled() {
        if (this.picasso != null) {
            this.picasso.shutdown();
            this.picasso = null;
        }
    }

    /**
     * Warms the image cache for every placement before a single-item render, computing each URL
     * with the dimensions the matching build method would use. Nothing is prefetched for fewer
     * than two placements.
     */
    void prefetchThumbnails(TBContent tbContent, final SingleNotificationLayoutModel singleNotificationLayoutModel) {
        ArrayList<TBPlacement> placements = tbContent.getPlacements();
        if (placements.size() > 1) {
            // collapsed
            for (TBPlacement tbPlacement : placements) {
                TBRecommendationItem item = tbPlacement.getItems().get( 0 );
                // Each placement chooses sponsored or trending sizing by its own first item.
                if (ScheduledNotificationUtil.isSponsoredItem( item )) {
                    // Only collapsed variants 1 to 6 are prefetched. Any other value returns from
                    // the method, so the placements after this one are not prefetched either.
                    switch (singleNotificationLayoutModel.getSponsoredNotificationLayoutModel().getSponsoredCollapsedLayout()) {
                        case SponsoredCollapsedLayout_1:
                        case SponsoredCollapsedLayout_2:
                        case SponsoredCollapsedLayout_3:
                        case SponsoredCollapsedLayout_4:
                        case SponsoredCollapsedLayout_5:
                        case SponsoredCollapsedLayout_6: {
                            int desiredWidth = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_width );
                            int desiredHeight = (int) this.appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_height );
                            prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ) );
                        }
                        break;
                        default:
                            return;
                    }
                    // Expanded sponsored variants 1 to 6 use screen width by the expanded height.
                    // Any other value also returns from the whole method.
                    switch (singleNotificationLayoutModel.getSponsoredNotificationLayoutModel().getSponsoredExpandedLayout()) {
                        case SponsoredExpandedLayout_1:
                        case SponsoredExpandedLayout_2:
                        case SponsoredExpandedLayout_3:
                        case SponsoredExpandedLayout_4:
                        case SponsoredExpandedLayout_5:
                        case SponsoredExpandedLayout_6: {
                            int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.tbn_expanded_img_height );
                            prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, this.utils.getScreenWidth(), desiredHeight ) );
                        }
                        break;
                        default:
                            return;
                    }
                } else {
                    // Trending collapsed sizes mirror the V1, V2 and default builders. The test
                    // variant, or any other value, returns from the method.
                    switch (singleNotificationLayoutModel.getTrendingNotificationLayoutModel().getTrendingCollapsedLayout()) {
                        case SingleItemV1:
                            int desiredWidth = (int) appContext.getResources().getDimension( R.dimen.single_collapsed_v1_thumbnail_size );
                            int desiredHeight = (int) appContext.getResources().getDimension( R.dimen.single_collapsed_v1_thumbnail_size );
                            prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ) );
                            break;
                        case SingleItemV2:
                            int desiredHeight1 = (int) appContext.getResources().getDimension( R.dimen.single_collapsed_v2_thumbnail_size );
                            prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, utils.getScreenWidth(), desiredHeight1 ) );
                            break;
                        case SingleDefault:
                            int desiredWidth2 = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_width );
                            int desiredHeight2 = (int) appContext.getResources().getDimension( R.dimen.tbn_collapsed_stream_image_height );
                            prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth2, desiredHeight2 ) );
                            break;
                        default:
                            return;
                    }
                    // expanded
                    if (singleNotificationLayoutModel.getTrendingNotificationLayoutModel().getTrendingExpandedLayout() == SingleNotificationLayoutModel.TrendingNotificationLayoutModel.TrendingExpandedLayout.SingleDefault) {
                        // Only the default trending expanded layout is prefetched. Any other value
                        // returns from the method.
                        int desiredHeight2 = (int) appContext.getResources().getDimension( R.dimen.tbn_expanded_img_height );
                        prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, utils.getScreenWidth(), desiredHeight2 ) );
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Renders Multiple Notification Style
     * <ol>
     *     <li>{@link TBScheduledNotificationAnalyticsManager#sendBeforeRenderEvent} - send before render analytics event</li>
     *     <li>{@link ScheduledNotificationsRenderer#buildNotification} - build the UI</li>
     * </ol>
     *
     * @param notificationContent    - Notification's content
     * @param layoutModel - Notification's specific layout to be rendered
     */
    @NonNull
    RenderResult renderMultipleNotification(@NonNull NotificationContent notificationContent, @NonNull MultipleNotificationsLayoutModel layoutModel) {
        // A blocked app or channel returns a failure before anything is stored, sent or built.
        if (scheduledNotificationRenderingRestrictionsUtil.isNotificationBlockedByUser()) {
            return new RenderResult( false, "User has blocked notifications for app or channel" );
        }
        try {
            // A missing layout or icon throws inside the try, which turns it into a failed result.
            if (!doAllResourcesExist( appContext, notificationContent.getApplicationIconId() )) {
                throw new IllegalStateException( "Not all resource files exist (is the app being updated?)" );
            }
            // The ui mode is stored and the analytics event sent before building. A later build
            // failure therefore still leaves both recorded.
            String uiMode = layoutModel.generateUiMode( layoutModel.getMultipleCollapsedLayout().getLayoutStringKey(), layoutModel.getMultipleExpandedLayout().getLayoutStringKey() );
            localStorage.setUiMode( uiMode );
            analyticsManager.sendBeforeRenderEvent( notificationContent, layoutModel.getModelString() );
            Notification notification = buildNotification( notificationContent, layoutModel );
            if (notification != null) {
                // Posts straight away with placeholder images. The thumbnail loads started inside
                // the build later re-post the same notification as they complete.
                androidNotificationManager.notify( ScheduledNotificationsRenderer.NOTIFICATION_ID, notification );
                return new RenderResult( true, null );
            } else {
                String errorMessage = "Failed to build Notification with error: missing data for creating notification";
                return new RenderResult( false, errorMessage );
            }
        } catch (Exception e) {
            // Any exception thrown while building, such as a bad layout variant or too few
            // placements, becomes a failed result carrying its localized message.
            String errorMessage = "Failed to build Notification with error: " + e.getLocalizedMessage();
            return new RenderResult( false, errorMessage );
        }
    }

    /**
     * Native render. The result arrives through the callback, either right away for blocked or
     * missing resources, or after the image loads finish.
     */
    void renderNotification(@NonNull NotificationContent notificationContent, @NonNull final NativeNotificationRenderResultCallback nativeNotificationRenderResultCallback, boolean rplScheduledNotificationImageWithLogo) {

        if (scheduledNotificationRenderingRestrictionsUtil.isNotificationBlockedByUser()) {
            nativeNotificationRenderResultCallback.notificationRenderResultCallback( new RenderResult( false, "User has blocked notification for app or channel" ) );
            return;
        }
        try {
            // Unlike the other render methods, this path does not store a ui mode or send a
            // before-render event.
            if (doAllResourcesExist( this.appContext, notificationContent.getApplicationIconId() )) {
                buildNotification( notificationContent, new NativeNotificationBuiltCallback() {
                    @Override
                    public void nativeNotificationBuiltFailed(Exception e) {
                        Log.e( TAG, "nativeNotificationBuiltFailed: failed" );
                        final RenderResult payloadInvalid = new RenderResult( false, e.getLocalizedMessage() );
                        nativeNotificationRenderResultCallback.notificationRenderResultCallback( payloadInvalid );
                    }

                    @Override
                    public void nativeNotificationWasBuiltSuccessfully(Notification notification) {
                        // Posts only a non-null notification. A null is reported as a missing-data
                        // failure.
                        if (notification != null) {
                            androidNotificationManager.notify( ScheduledNotificationsRenderer.NOTIFICATION_ID, notification );
                            nativeNotificationRenderResultCallback.notificationRenderResultCallback( new RenderResult( true, null ) );
                        } else {
                            final RenderResult payloadInvalid = new RenderResult( false, "Failed to build native notification with error, missing data for creating notification" );
                            nativeNotificationRenderResultCallback.notificationRenderResultCallback( payloadInvalid );
                        }
                    }
                }, rplScheduledNotificationImageWithLogo );
            } else {
                throw new IllegalStateException( "Not all resource files exist (is the app being updated?)" );
            }

        } catch (Exception e) {
            // The try covers only the synchronous setup. Failures after the image loads start
            // reach the caller through the built callback instead.
            final RenderResult payloadInvalid = new RenderResult( false, "Failed to build Native notification, with error " + e.getLocalizedMessage() );
            nativeNotificationRenderResultCallback.notificationRenderResultCallback( payloadInvalid );
        }

    }

    /**
     * Read-more render. Same order as the other custom-view renders, with the read-more counter
     * passed through to the view builders and intents.
     */
    RenderResult renderReadMoreNotification(@NonNull NotificationContent notificationContent, ReadMoreLayoutModel layoutModel, String readMoreRandomNumber) {
        if (scheduledNotificationRenderingRestrictionsUtil.isNotificationBlockedByUser()) {
            return new RenderResult( false, "User has blocked notifications for app or channel" );
        }
        try {
            if (!doAllResourcesExist( appContext, notificationContent.getApplicationIconId() )) {
                throw new IllegalStateException( "Not all resource files exist (is the app being updated?)" );
            }
            String uiMode = layoutModel.generateUiMode( layoutModel.getCollapsedLayout().getLayoutStringKey(), layoutModel.getExpandedLayout().getLayoutStringKey() );
            localStorage.setUiMode( uiMode );
            analyticsManager.sendBeforeRenderEvent( notificationContent, layoutModel.getModelString() );
            Notification notification = buildReadMoreNotification( notificationContent, layoutModel, readMoreRandomNumber );

            if (notification != null) {
                androidNotificationManager.notify( ScheduledNotificationsRenderer.NOTIFICATION_ID, notification );
                return new RenderResult( true, null );
            } else {
                String errorMessage = "Failed to build Read More Notification with error: missing data for creating notification";
                return new RenderResult( false, errorMessage );
            }
        } catch (Exception e) {
            String errorMessage = "Failed to build Notification with error: " + e.getLocalizedMessage();
            return new RenderResult( false, errorMessage );
        }
    }

    /**
     * Read-more click intent. It offsets the request code by the item position, uses the layout
     * enums' toString values as layout keys, and adds the counter and the read-more flag.
     */
    private PendingIntent getPendingIntentForClick(@NonNull Context context, int requestCode, @NonNull TBPlacement placement, int itemPosition, @NonNull ArrayList<TBPlacement> placements, @NonNull ReadMoreLayoutModel layoutModel, String readMoreRandomNumber) {
        Intent intent = new Intent( context, ScheduledNotificationStateReceiver.class );
        int requestCodeForDataSet = requestCode + itemPosition;
        Bundle extras = setClickExtrasProperties(placement, requestCodeForDataSet, placements, layoutModel.getCollapsedLayout().toString(), layoutModel.getExpandedLayout().toString());
        extras.putString(NOTIFICATION_INTENT_EXTRA_KEY_READ_MORE_RANDOM_COUNTER, readMoreRandomNumber);
        extras.putBoolean(NOTIFICATION_INTENT_EXTRA_KEY_IS_READ_MORE, true);
        intent.putExtras(extras);
        return PendingIntent.getBroadcast( context, requestCodeForDataSet, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Renders Sponsored Notification Style
     * <ol>
     *     <li>{@link TBScheduledNotificationAnalyticsManager#sendBeforeRenderEvent} - send before render analytics event</li>
     *     <li>{@link ScheduledNotificationsRenderer#buildNotification} - build the UI</li>
     * </ol>
     *
     * @param notificationContent    - Notification content
     * @param layoutModel    - Notification's specific layout to be rendered
     */
    RenderResult renderNotification(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.SponsoredNotificationLayoutModel layoutModel) {
        // Sponsored render: the blocked check, the resource check, storing the ui mode, the
        // analytics event, then build and post, with every failure turned into a RenderResult.
        if (scheduledNotificationRenderingRestrictionsUtil.isNotificationBlockedByUser()) {
            return new RenderResult( false, "User has blocked notifications for app or channel" );
        }
        try {
            if (!doAllResourcesExist( this.appContext, notificationContent.getApplicationIconId() )) {
                throw new IllegalStateException( "Not all resource files exist (is the app being updated?)" );
            }
            String uiMode = layoutModel.generateUiMode( layoutModel.getSponsoredCollapsedLayout().getLayoutStringKey(), layoutModel.getSponsoredExpandedLayout().getLayoutStringKey() );
            this.localStorage.setUiMode( uiMode );
            this.analyticsManager.sendBeforeRenderEvent( notificationContent, layoutModel.getModelString() );
            Notification notification = buildNotification( notificationContent, layoutModel );
            if (notification != null) {
                androidNotificationManager.notify( ScheduledNotificationsRenderer.NOTIFICATION_ID, notification );
                return new RenderResult( true, null );
            } else {
                String errorMessage = "Failed to build Sponsored notification with error: missing data for creating notification";
                return new RenderResult( false, errorMessage );
            }
        } catch (Exception e) {
            String errorMessage = "Failed to build Sponsored notification with error: " + e.getLocalizedMessage();
            return new RenderResult( false, errorMessage );
        }
    }

    /**
     * Builds the sponsored collapsed and expanded views, collecting one thumbnail request from
     * each in that order. It then creates the dismiss and body-click intents and delegates to the
     * shared custom-view builder with isReadMore false.
     */
    @Nullable
    private Notification buildNotification(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.SponsoredNotificationLayoutModel layoutModel) {

        List<ThumbnailLoadingInfo> thumbnails = new ArrayList<>();
        Pair<RemoteViews, ThumbnailLoadingInfo> collapsedViewInfoPair = buildSponsoredCollapsedView( notificationContent, layoutModel );
        RemoteViews collapsedViews = collapsedViewInfoPair.first;
        thumbnails.add( collapsedViewInfoPair.second );

        Pair<RemoteViews, ThumbnailLoadingInfo> expandedViewInfoPair = buildSponsoredExpandedView( notificationContent, layoutModel );
        RemoteViews expandedViews = expandedViewInfoPair.first;
        thumbnails.add( expandedViewInfoPair.second );

        PendingIntent deleteIntent = getPendingIntentForAction( appContext, REQUEST_CODE_DISMISSED, notificationContent.getPlacements(), layoutModel.getSponsoredCollapsedLayout().getLayoutStringKey(), layoutModel.getSponsoredExpandedLayout().getLayoutStringKey() );
        // The body click always targets the first placement at position 0, so its request code is
        // 5000.
        PendingIntent contentIntent = getPendingIntentForClick( appContext, REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, notificationContent.getPlacements().get( 0 ), 0, notificationContent.getPlacements(), layoutModel.getSponsoredCollapsedLayout().getLayoutStringKey(), layoutModel.getSponsoredExpandedLayout().getLayoutStringKey() );

        return buildNotification( thumbnails, collapsedViews, expandedViews, notificationContent, deleteIntent, contentIntent, false );
    }

    /**
     * Plain click intent without the hot flag. The request code is offset by the item position, as
     * in the other click builders.
     */
    private PendingIntent getPendingIntentForClick(@NonNull Context context, int requestCode, @NonNull TBPlacement tbPlacement, int itemPosition, @NonNull ArrayList<TBPlacement> tbPlacements, @NonNull String collapsedLayoutStringKey, @NonNull String expandedLayoutStringKey) {
        Intent intent = new Intent( context, ScheduledNotificationStateReceiver.class );
        /* Since we are passing extra here we need a unique request code for every placement (and every set of placements) so that the extras will not be overriding on one another in the same PendingIntent. */
        int requestCodeForDataSet = requestCode + itemPosition;
        Bundle extrasProperties = setClickExtrasProperties( tbPlacement, requestCodeForDataSet, tbPlacements, collapsedLayoutStringKey, expandedLayoutStringKey );
        intent.putExtras( extrasProperties );
        return PendingIntent.getBroadcast( context, requestCodeForDataSet, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    /**
     * Renders Trending Notification Style
     * <ol>
     *     <li>{@link TBScheduledNotificationAnalyticsManager#sendBeforeRenderEvent} - send before render analytics event</li>
     *     <li>{@link ScheduledNotificationsRenderer#buildNotification} - build the UI</li>
     * </ol>
     *
     * @param notificationContent    - Notification's content
     * @param layoutModel - Notification's specific layout to be rendered
     */
    RenderResult renderNotification(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {
        // Trending render, following the same steps as the sponsored one.
        if (scheduledNotificationRenderingRestrictionsUtil.isNotificationBlockedByUser()) {
            return new RenderResult( false, "User has blocked notifications for app or channel" );
        }
        try {
            if (!doAllResourcesExist( appContext, notificationContent.getApplicationIconId() )) {
                throw new IllegalStateException( "Not all resource files exist (is the app being updated?)" );
            }
            String uiMode = layoutModel.generateUiMode( layoutModel.getTrendingCollapsedLayout().getLayoutStringKey(), layoutModel.getTrendingExpandedLayout().getLayoutStringKey() );
            localStorage.setUiMode( uiMode );
            analyticsManager.sendBeforeRenderEvent( notificationContent, layoutModel.getModelString() );
            Notification notification = buildNotification( notificationContent, layoutModel );
            if (notification != null) {
                androidNotificationManager.notify( ScheduledNotificationsRenderer.NOTIFICATION_ID, notification );
                return new RenderResult( true, null );
            } else {
                String errorMessage = "Failed to build Trending notification with error: missing data for creating notification";
                return new RenderResult( false, errorMessage );
            }
        } catch (Exception e) {
            String errorMessage = "Failed to build Trending notification with error: " + e.getLocalizedMessage();
            return new RenderResult( false, errorMessage );
        }
    }

    /**
     * Trending build. The collapsed view's one or two image requests come first, then the expanded
     * one. Its dismiss and body-click intents also carry the hot flag.
     */
    @Nullable
    private Notification buildNotification(@NonNull NotificationContent notificationContent, @NonNull SingleNotificationLayoutModel.TrendingNotificationLayoutModel layoutModel) {

        Pair<RemoteViews, List<ThumbnailLoadingInfo>> collapsedViewInfoPair = buildTrendingCollapsedView( notificationContent, layoutModel );
        RemoteViews collapsedViews = collapsedViewInfoPair.first;
        List<ThumbnailLoadingInfo> thumbnails = new ArrayList<>( collapsedViewInfoPair.second );

        Pair<RemoteViews, ThumbnailLoadingInfo> expandedViewInfoPair = buildTrendingExpandedView( notificationContent, layoutModel );
        RemoteViews expandedViews = expandedViewInfoPair.first;
        thumbnails.add( expandedViewInfoPair.second );

        PendingIntent deleteIntent = getPendingIntentForTrendingAction( appContext, REQUEST_CODE_DISMISSED, notificationContent.getPlacements(), layoutModel.getTrendingCollapsedLayout().getLayoutStringKey(), layoutModel.getTrendingExpandedLayout().getLayoutStringKey(), notificationContent.isHotItem() );
        PendingIntent contentIntent = getPendingIntentForClick( appContext, REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, notificationContent.getPlacements().get( 0 ), 0, notificationContent.getPlacements(), layoutModel.getTrendingCollapsedLayout().getLayoutStringKey(), layoutModel.getTrendingExpandedLayout().getLayoutStringKey(),notificationContent.isHotItem() );

        return buildNotification( thumbnails, collapsedViews, expandedViews, notificationContent, deleteIntent, contentIntent, false );
    }

    /**
     * Read-more prefetch. For every placement, it warms the collapsed and expanded read-more
     * thumbnail sizes whose layouts the model selects. Nothing is prefetched for fewer than two
     * placements.
     */
    void prefetchThumbnails(TBContent tbResponse, ReadMoreLayoutModel layoutModel) {
        ArrayList<TBPlacement> placements = tbResponse.getPlacements();
        if (placements.size() > 1) {
            int desiredWidth;
            int desiredHeight;
            // collapsed
            for (TBPlacement tbPlacement : placements) {
                TBRecommendationItem item = tbPlacement.getItems().get( 0 );
                if (layoutModel.getCollapsedLayout() == ReadMoreLayoutModel.CollapsedLayout.ReadMoreCollapsed) {
                    desiredWidth = (int) appContext.getResources().getDimension(R.dimen.img_single_collapsed_read_more_widht);
                    desiredHeight = (int) this.appContext.getResources().getDimension(R.dimen.img_single_collapsed_read_more_height);
                    prefetchThumbnail( PlacementSharedUtil.getItemThumbnailUrlWithSizes( item, desiredWidth, desiredHeight ) );
                }
                if (layoutModel.getExpandedLayout() == ReadMoreLayoutModel.ExpandedLayout.ReadMoreExpanded) {
                    desiredHeight = (int) appContext.getResources().getDimension(R.dimen.img_single_expanded_read_more_height);
                    prefetchThumbnail(PlacementSharedUtil.getItemThumbnailUrlWithSizes(item, utils.getScreenWidth(), desiredHeight));
                }
            }
        }
    }

    /**
     * Grid build. It joins the collapsed and expanded image requests into one list and reuses the
     * same pair of layout keys for the dismiss and body-click intents.
     */
    @Nullable
    private Notification buildNotification(@NonNull NotificationContent notificationContent, @NonNull MultipleNotificationsLayoutModel layoutModel) {
        Pair<RemoteViews, List<ThumbnailLoadingInfo>> collapsedViewInfoPair = buildMultipleThumbnailsCollapsedView( notificationContent, layoutModel );
        RemoteViews collapsedViews = collapsedViewInfoPair.first;
        List<ThumbnailLoadingInfo> thumbnails = new ArrayList<>( collapsedViewInfoPair.second );

        Pair<RemoteViews, List<ThumbnailLoadingInfo>> expandedViewInfoPair = buildMultipleThumbnailsExpandedView( notificationContent, layoutModel );
        RemoteViews expandedViews = expandedViewInfoPair.first;
        thumbnails.addAll( expandedViewInfoPair.second );

        String collapsedLayoutStringKey = layoutModel.getMultipleCollapsedLayout().getLayoutStringKey();
        String expandedLayoutStringKey = layoutModel.getMultipleExpandedLayout().getLayoutStringKey();

        PendingIntent deleteIntent = getPendingIntentForAction( appContext, REQUEST_CODE_DISMISSED, notificationContent.getPlacements(), collapsedLayoutStringKey, expandedLayoutStringKey );
        PendingIntent contentIntent = getPendingIntentForClick( appContext, REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK, notificationContent.getPlacements().get( 0 ), 0, notificationContent.getPlacements(), collapsedLayoutStringKey, expandedLayoutStringKey );

        return buildNotification( thumbnails, collapsedViews, expandedViews, notificationContent, deleteIntent, contentIntent, false );
    }

    /**
     * Builds the native big-picture notification from the first item's title and description. It
     * returns null unless both bitmaps are present and the title is non-empty.
     */
    private Notification buildNotification(@NonNull NotificationContent notificationContent, @Nullable Bitmap bigPicture, @NonNull PendingIntent deleteIntent, @NonNull PendingIntent contentIntent, @Nullable Bitmap largeIcon) {

        TBPlacement tbPlacement = notificationContent.getPlacements().get( 0 );
        TBRecommendationItem tbRecommendationItem = tbPlacement.getItems().get( 0 );
        String title = PlacementSharedUtil.getItemTitle( tbRecommendationItem );
        String description = PlacementSharedUtil.getItemDescription( tbRecommendationItem );

        // bigLargeIcon(null) removes the large icon while the notification is expanded, so only
        // the big picture shows there.
        if (bigPicture != null && largeIcon != null && !TextUtils.isEmpty( title )) {
            return new NotificationCompat.Builder( appContext, CHANNEL_ID )
                    .setSmallIcon( notificationContent.getApplicationIconId() )
                    .setAutoCancel( false )
                    .setSound( null )
                    .setContentIntent( contentIntent )

                    .setContentTitle( title )
                    .setContentText( description )
                    .setVisibility( NotificationCompat.VISIBILITY_PUBLIC )
                    .setOnlyAlertOnce( true )
                    .setVibrate( new long[]{0} )
                    .setLargeIcon( largeIcon )
                    .setDeleteIntent( deleteIntent )
                    .setStyle( new NotificationCompat.BigPictureStyle().bigPicture( bigPicture ).bigLargeIcon( null ) )
                    .setPriority( NotificationCompat.PRIORITY_DEFAULT )
                    .build();
        }
        return null;
    }

    /**
     * Shared custom-view builder. It builds the notification once from the given views and
     * intents, starts one Picasso load per thumbnail request, and returns the notification for the
     * caller to post.
     */
    private Notification buildNotification(@NonNull List<ThumbnailLoadingInfo> thumbnails, @NonNull RemoteViews collapsedViews, @NonNull RemoteViews expandedViews, @NonNull NotificationContent notificationContent, @NonNull PendingIntent deleteIntent, @NonNull PendingIntent contentIntent, boolean isReadMore) {

        TBPlacement tbPlacement = notificationContent.getPlacements().get( 0 );
        TBRecommendationItem tbRecommendationItem = tbPlacement.getItems().get( 0 );
        String title = PlacementSharedUtil.getItemTitle( tbRecommendationItem );
        String description = PlacementSharedUtil.getItemDescription( tbRecommendationItem );

        // Checks whether any request has a real URL. Empty entries would still load their
        // placeholder, but do not count here.
        boolean isAtLeastOneUrlExists = false;
        for (ThumbnailLoadingInfo thumbnailLoadingInfo : thumbnails) {
            if (!TextUtils.isEmpty( thumbnailLoadingInfo.getThumbnailUrl() )) {
                isAtLeastOneUrlExists = true;
                break;
            }
        }
        // A notification is built if either the title or at least one thumbnail URL is present.
        // For example, an empty title with URLs ["", "x"] still builds, while an empty title with
        // only empty URLs returns null.
        boolean shouldBuildNotification = !TextUtils.isEmpty( title ) || isAtLeastOneUrlExists;
        if (shouldBuildNotification) {

            // setOnlyAlertOnce keeps the repeated re-posts made by each finished image load from
            // alerting the user again.
            final Notification notification = new NotificationCompat.Builder( appContext, CHANNEL_ID )
                    .setSmallIcon( notificationContent.getApplicationIconId() )
                    .setAutoCancel( false )
                    .setSound( null )
                    .setContentIntent( contentIntent )
                    .setContentTitle( title )
                    .setContentText( description )
                    .setCustomContentView( collapsedViews )
                    .setCustomBigContentView( expandedViews )
                    .setVisibility( NotificationCompat.VISIBILITY_PUBLIC )
                    .setOnlyAlertOnce( true )
                    .setVibrate( new long[]{0} )
                    .setDeleteIntent( deleteIntent )
                    .setPriority( NotificationCompat.PRIORITY_DEFAULT )
                    .build();

            // Loads start only after build(), because each needs the finished Notification to
            // re-post once its bitmap is set.
            for (ThumbnailLoadingInfo thumbnailLoadingInfo : thumbnails) {
                requestThumbnailLoading( thumbnailLoadingInfo, notification,isReadMore );
            }
            return notification;
        }
        return null;
    }

    /**
     * Outcome of a render attempt. On success the message is null when built by the render
     * methods, or empty when built with the public constructor.
     */
    public static final class RenderResult {
        private final boolean isSuccessful;
        private final String errorMessage;

        RenderResult(boolean isSuccessful, String errorMessage) {
            this.isSuccessful = isSuccessful;
            this.errorMessage = errorMessage;
        }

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

    /**
     * Pairs a RemoteViews slot with the image URL, priority and fallback drawable that
     * requestThumbnailLoading needs. The same RemoteViews instance can appear in several entries,
     * as in the V1 collapsed view.
     */
    private static class ThumbnailLoadingInfo {
        private final RemoteViews remoteViews;
        private final int imageViewId;
        private String thumbnailUrl;
        private Picasso.Priority priority;
        /**
         * The generic placeholder is the fallback unless the five-argument constructor sets
         * another one.
         */
        private int errorPlaceholder = R.drawable.placeholder;

        private int getImageViewId() {
            return imageViewId;
        }

        private RemoteViews getRemoteViews() {
            return remoteViews;
        }

        private String getThumbnailUrl() {
            return thumbnailUrl;
        }

        int getErrorPlaceholder() {
            return errorPlaceholder;
        }

        Picasso.Priority getPriority() {
            return priority;
        }

        /**
         * Requests built with this constructor load at NORMAL priority. The others take an
         * explicit priority, and the callers here always pass HIGH.
         */
        private ThumbnailLoadingInfo(RemoteViews remoteViews, int imageViewId, String thumbnailUrl) {
            this.remoteViews = remoteViews;
            this.imageViewId = imageViewId;
            this.thumbnailUrl = thumbnailUrl;
            this.priority = Picasso.Priority.NORMAL;
        }

        ThumbnailLoadingInfo(RemoteViews remoteViews, int imageViewId, String thumbnailUrl, Picasso.Priority priority) {
            this.remoteViews = remoteViews;
            this.imageViewId = imageViewId;
            this.thumbnailUrl = thumbnailUrl;
            this.priority = priority;
        }

        ThumbnailLoadingInfo(RemoteViews remoteViews, int imageViewId, String thumbnailUrl, Picasso.Priority priority, int errorPlaceholder) {
            this(remoteViews, imageViewId, thumbnailUrl, priority);
            this.errorPlaceholder = errorPlaceholder;
        }
    }

}
