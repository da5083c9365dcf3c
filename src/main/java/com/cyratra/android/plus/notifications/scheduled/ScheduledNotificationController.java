/*
 * Turns fetched recommendation content into scheduled notifications and drives paging through it.
 * Refresh, delete and page calls go to the content repository, and its callbacks feed render
 * methods. Those methods slice placements into a NotificationContent, store the new
 * NotificationContentState in the repository, and pass the content to the renderer with a single,
 * multiple, native or read-more layout. After a successful render, onContentRenderSuccess updates
 * the daily counter, starts the auto-next timer and sends analytics. viewedItemsMap is shared
 * state across calls: paging marks placements as seen, and read-more is only offered once every
 * placement has been seen.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.Size;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.notifications.scheduled.content.NotificationContentConfig;
import com.cyratra.android.plus.notifications.scheduled.content.NotificationContentRepository;
import com.cyratra.android.plus.notifications.scheduled.layout_model.MultipleNotificationsLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.layout_model.ReadMoreLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.layout_model.ScheduledNotificationsLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.layout_model.SingleNotificationLayoutModel;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Coordinates the repository, renderer, timers, local storage and analytics. Every render path
 * cancels the auto-switch timer before drawing, so a pending timer cannot flip the page under a
 * fresh render.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduledNotificationController {

    private static final String TAG = ScheduledNotificationController.class.getSimpleName();

    /**
     * Batch size used when the preferred layout is the native one, in place of the configured
     * items batch size.
     */
    private static final int NATIVE_NOTIFICATIONS_BACH_SIZE = 1;
    /**
     * A native notification always shows exactly one placement per page.
     */
    private static final int nativeNotificationItemsToDisplay = 1;

    private final NotificationContentRepository contentRepository;
    private final ScheduledNotificationsLocalStorage scheduledLocalStorage;
    private final TBScheduledNotificationAnalyticsManager analyticsManager;
    private final ScheduledNotificationsRenderer renderer;
    private final NotificationBackgroundJobsManager backgroundManager;
    private final EngagementGroupsHelper engagementGroupsHelper;
    private final ScheduledNotificationUtil scheduledNotificationUtil;
    private final ScheduledNotificationsConfig notificationConfig;

    /**
     * Tracks, for each placement of the current content, whether the user has seen it.
     * renderNewNotification seeds it with false for every placement, paging sets entries to true,
     * and refreshContentList resets them to false. shouldShowReadMore reads it to decide when to
     * offer read-more.
     */
    private final HashMap<TBPlacement, Boolean> viewedItemsMap = new HashMap<>();

    /**
     * Package-private, so it is built only from this package. All collaborators are injected and
     * held for the controller's lifetime.
     */
    ScheduledNotificationController(@NonNull final NotificationContentRepository contentRepository,
                                    @NonNull final ScheduledNotificationsRenderer renderer,
                                    @NonNull final TBScheduledNotificationAnalyticsManager analyticsManager,
                                    @NonNull final NotificationBackgroundJobsManager backgroundManager,
                                    @NonNull final ScheduledNotificationsLocalStorage scheduledLocalStorage,
                                    @NonNull final EngagementGroupsHelper engagementGroupsHelper,
                                    @NonNull final ScheduledNotificationUtil scheduledNotificationUtil,
                                    @NonNull final ScheduledNotificationsConfig notificationConfig) {
        this.contentRepository = contentRepository;
        this.renderer = renderer;
        this.analyticsManager = analyticsManager;
        this.backgroundManager = backgroundManager;
        this.scheduledLocalStorage = scheduledLocalStorage;
        this.engagementGroupsHelper = engagementGroupsHelper;
        this.scheduledNotificationUtil = scheduledNotificationUtil;
        this.notificationConfig = notificationConfig;
    }

    /**
     * Builds the slice of placements for one page. The state supplies the first index and how many
     * items to show.
     */
    private NotificationContent determineNotificationContent(@NonNull @Size(min = 1L) final TBContent content,
                                                             @NonNull final NotificationContentState state,
                                                             final boolean isMultipleItemsLayout) {
        final List<TBPlacement> placementsOfContent = content.getPlacements();
        final int firstPlacementIndexToShow = state.getFirstPlacementIndex();
        final int numOfItemsToShow = state.getItemCountToDisplay();

        final int totalPlacementCount = placementsOfContent.size();
        // Clamps the start to the last valid index, so a stale first index after deletions still
        // yields one placement instead of an out-of-range subList.
        final int lastContentPlacementIndexToShow = Math.min(firstPlacementIndexToShow, totalPlacementCount - 1);
        // The end is exclusive and capped at the list size. With 5 placements, first=3 and
        // count=4, the slice is [3,5), which is placements 3 and 4. With first=7, start is clamped
        // to 4 and end to 5, so only placement 4 is shown.
        final int lastPlacementIndexToShow = Math.min((firstPlacementIndexToShow + numOfItemsToShow), totalPlacementCount);
        final ArrayList<TBPlacement> placementsInNotification = new ArrayList<>(placementsOfContent.subList(lastContentPlacementIndexToShow, lastPlacementIndexToShow));
        final NotificationContent notificationContent = new NotificationContent(placementsInNotification);
        final String notificationAppNameLabel = scheduledNotificationUtil.getNotificationAppNameLabel(notificationConfig.getScheduledNotificationsLayout());
        final int applicationIconId = scheduledNotificationUtil.getNotificationAppIconId();

        notificationContent.setNotificationAppNameLabel(notificationAppNameLabel);
        // The hot-item flag comes from the item at the clamped start index, so it matches the
        // first placement actually shown.
        notificationContent.setIsHotItem(content.getItems().get(lastContentPlacementIndexToShow).isHotItem());
        notificationContent.setApplicationIconId(applicationIconId);
        // Multiple-item layouts show everything on one page, so they never get paging or the
        // auto-next timer.
        if (isMultipleItemsLayout) {
            notificationContent.setHasMultiplePages(false);
        } else {
            // Paging is enabled only when the content holds at least two pages' worth. With one
            // item per page, size 2 gives true and size 1 gives false.
            notificationContent.setHasMultiplePages(numOfItemsToShow * 2 <= content.getContentSize());
        }
        return notificationContent;
    }

    /**
     * Builds the read-more page as a two-entry list: a thumbnail placement (or null as a
     * placeholder) followed by the content placement. The page is always marked multi-page, so the
     * auto-next timer keeps running after it.
     */
    private NotificationContent determineReadMoreNotificationContent(@NonNull @Size(min = 1L) final TBContent content) {
        final ArrayList<TBPlacement> readMoreItemPlacements = new ArrayList<>();
        if (content.getReadMoreNotificationItem() != null) {
            readMoreItemPlacements.add(content.getReadMoreNotificationItem().getThumbnailPlacement());
        } else {
            readMoreItemPlacements.add(null);
        }
        readMoreItemPlacements.add(content.getReadMoreNotificationItem().getContentPlacement());

        final NotificationContent notificationContent = new NotificationContent(readMoreItemPlacements);
        notificationContent.setHasMultiplePages(true);
        final String notificationAppNameLabel = scheduledNotificationUtil.getNotificationAppNameLabel(notificationConfig.getScheduledNotificationsLayout());
        final int applicationIconId = scheduledNotificationUtil.getNotificationAppIconId();
        notificationContent.setNotificationAppNameLabel(notificationAppNameLabel);
        notificationContent.setApplicationIconId(applicationIconId);
        return notificationContent;
    }

    /**
     * nextInt(5) returns 0..4, so the number is between 5 and 9. The top value 9 is rendered as
     * "9+".
     */
    private String generateReadMoreRandomNumber() {
        Random rand = new Random();
        final int randomNumber = 5 + rand.nextInt(5);
        if (randomNumber == 9) {
            return randomNumber + "+";
        }
        return Integer.toString(randomNumber);

    }

    /**
     * The item budget for a multiple layout is whichever of the collapsed and expanded layouts
     * allows more. For example, 3 collapsed and 5 expanded give 5.
     */
    private int getMaxNumberOfItems(final int multipleCollapseNumOfItems,
                                    final int multipleExpandedNumOfItems) {
        return Math.max(multipleCollapseNumOfItems, multipleExpandedNumOfItems);
    }

    /**
     * Callback run after the repository deletes a placement. It re-renders from a valid index, or
     * dismisses the notification when nothing is left.
     */
    @NonNull
    private NotificationContentRepository.OnDeletePlacementCallback getOnDeletePlacementCallback() {
        return new NotificationContentRepository.OnDeletePlacementCallback() {
            @Override
            public void onDeleted(@NonNull final TBContent content,
                                  @NonNull final NotificationContentState contentState) {
                if (content.isEmpty()) {
                    dismissNotification();
                } else {
                    int currentPlacementIndex = contentState.getFirstPlacementIndex();
                    // Steps the index down until it falls inside the shrunk content. For example,
                    // index 4 with 3 placements left becomes 2.
                    while (currentPlacementIndex >= content.getContentSize()) {
                        currentPlacementIndex--;
                    }
                    // A new layout model is computed and rendering restarts from scratch, which
                    // also resets viewedItemsMap. Any failure, including an unknown layout type,
                    // is only logged so the callback does not throw back into the repository.
                    try {
                        final ScheduledNotificationsLayoutModel currentScheduledNotificationsLayoutModel = ScheduledNotificationsLayoutModel.determineNotificationModel(notificationConfig.getScheduledNotificationsLayout());
                        renderNewNotification(content, currentPlacementIndex, currentScheduledNotificationsLayoutModel);
                    } catch (Exception e) {
                        Logger.e(TAG, "it's impossible to render the notification because of " + e);
                    }
                }
            }
        };
    }

    /**
     * The native layout always requests NATIVE_NOTIFICATIONS_BACH_SIZE items. Every other layout
     * uses the batch size from the content config.
     */
    private int getProperNotificationsBatchSize(@NonNull final ScheduledNotificationsLayoutModel layoutModel,
                                                @NonNull final NotificationContentConfig contentConfig) {
        if (ScheduledNotificationsLayoutModel.ScheduledNotificationLayoutType.NativeContentNotificationLayout == layoutModel.getPreferredLayoutType()) {
            return NATIVE_NOTIFICATIONS_BACH_SIZE;
        }
        return contentConfig.getItemsBatchSize();
    }

    /**
     * Shared success path for all render variants. The daily counter runs only for fresh
     * notifications, while paging and read-more renders pass false.
     */
    private void onContentRenderSuccess(@NonNull final NotificationContent notificationContent, final boolean shouldUpdateCounters) {
        if (shouldUpdateCounters) {
            // The previous timestamp must be read before it is overwritten with now.
            // updateSuccessfulRenderCounter needs the old value to detect that a new day has
            // started.
            updateSuccessfulRenderCounter(scheduledLocalStorage.getLastShownNotificationTimestamp());
            scheduledLocalStorage.setLastShownNotificationTime(System.currentTimeMillis());
        }
        // Only multi-page content schedules the auto-next switch. The interval comes from the
        // current engagement group's notification config.
        if (notificationContent.hasMultiplePages()) {
            final long notificationAutoNextInterval = engagementGroupsHelper.getCurrentEngagementGroup().getNotificationsConfig().getAutoNextIntervalMs();
            backgroundManager.scheduleContentSwitchTimer(notificationAutoNextInterval);
        }
        analyticsManager.sendRenderEvent(notificationContent.getPlacements(), notificationContent.isHotItem());
    }

    /**
     * Uses the multiple-item layout when the layout model reports enough placements. Otherwise it
     * falls back to the single-item layout starting from the same index.
     */
    private void renderMultipleNotification(@NonNull @Size(min = 1L) final TBContent content,
                                            final int contentFirstPlacementIndexToRender,
                                            final int contentPlacementsCount) {
        final MultipleNotificationsLayoutModel multipleNotificationsLayoutModel = MultipleNotificationsLayoutModel.determineNotificationsLayout(notificationConfig.getScheduledNotificationsLayout().getContentNotificationLayout().getMultipleItemNotificationsLayout(), contentPlacementsCount);
        final int multipleCollapseNumOfItems = multipleNotificationsLayoutModel.getMultipleCollapsedLayout().getMaxNumberOfItems();
        final int multipleExpandedNumOfItems = multipleNotificationsLayoutModel.getMultipleExpandedLayout().getMaxNumberOfItems();
        final int maxNumberOfItems = getMaxNumberOfItems(multipleCollapseNumOfItems, multipleExpandedNumOfItems);
        if (multipleNotificationsLayoutModel.isEnoughItems(contentPlacementsCount)) {
            // The state asks for the larger of the collapsed and expanded limits, so the slice can
            // fill the expanded view. determineNotificationContent still caps it at the available
            // placements.
            final NotificationContentState contentState = new NotificationContentState(contentFirstPlacementIndexToRender, maxNumberOfItems);
            final NotificationContent notificationContent = determineNotificationContent(content, contentState, true);
            contentRepository.setNotificationState(contentState);
            renderNotification(notificationContent, multipleNotificationsLayoutModel, true);
        } else {
            renderSingleNotification(content, contentFirstPlacementIndexToRender, contentPlacementsCount);
        }
    }

    /**
     * Native path: one item per page, rendered through the asynchronous renderer overload with no
     * layout model.
     */
    private void renderNativeNotification(@NonNull @Size(min = 1L) final TBContent content,
                                          final int contentFirstPlacementIndexToRender) {
        final NotificationContentState contentState = new NotificationContentState(contentFirstPlacementIndexToRender, nativeNotificationItemsToDisplay);
        final NotificationContent notificationContent = determineNotificationContent(content, contentState, false);
        contentRepository.setNotificationState(contentState);
        renderNotification(notificationContent);
    }

    /**
     * Entry point for showing a new content set from a given index. It first resets the seen-flags
     * so read-more is only offered after this content has been fully paged through.
     */
    private void renderNewNotification(@NonNull @Size(min = 1L) final TBContent content,
                                       final int contentFirstPlacementIndexToRender,
                                       @NonNull final ScheduledNotificationsLayoutModel scheduledNotificationsLayoutModel) {
        final int contentPlacementsCount = content.getPlacements().size();
        viewedItemsMap.clear();
        for (TBPlacement placement : content.getPlacements()) {
            viewedItemsMap.put(placement, false);
        }
        switch (scheduledNotificationsLayoutModel.getPreferredLayoutType()) {
            case NativeContentNotificationLayout:
                renderNativeNotification(content, contentFirstPlacementIndexToRender);
                break;
            case SingleContentNotificationLayout:
                renderSingleNotification(content, contentFirstPlacementIndexToRender, contentPlacementsCount);
                break;
            case MultipleContentNotificationLayout:
                renderMultipleNotification(content, contentFirstPlacementIndexToRender, contentPlacementsCount);
                break;
            default:
                // Any layout type outside the three handled cases throws. Callers catch this and
                // log it.
                throw new IllegalArgumentException("unknown layout type");
        }
    }

    /**
     * Advances one placement, wrapping to 0 after the last. markAsVisibilityExist is true only for
     * user-driven scrolls, so timer-driven advances neither mark placements as seen nor report
     * visibility.
     */
    private void renderNextNotificationPage(@NonNull @Size(min = 1L) final TBContent content,
                                            @NonNull final NotificationContentState contentState,
                                            final boolean markAsVisibilityExist) {
        // Paging always renders with the single-item layout, determined for a count of 1, whatever
        // layout was used for the first render.
        final SingleNotificationLayoutModel singleNotificationLayoutModel = SingleNotificationLayoutModel.determineNotificationLayout(notificationConfig.getScheduledNotificationsLayout().getContentNotificationLayout().getSingleItemNotificationsLayout(), 1);

        final int nextPlacementIndex = getNextPlacementIndex(content.getContentSize(), contentState.getFirstPlacementIndex());
        final NotificationContentState newContentState = new NotificationContentState(nextPlacementIndex);

        final NotificationContent notificationContent = determineNotificationContent(content, newContentState, false);
        if (markAsVisibilityExist) {
            // Marks both the page being left and the page being shown as seen. The current index
            // is clamped first in case deletions shrank the list.
            viewedItemsMap.put(content.getPlacements().get(getProperCurrentPlacementIndex(content.getPlacements().size(), contentState.getFirstPlacementIndex())), true);
            viewedItemsMap.put(content.getPlacements().get(getNextPlacementIndex(content.getPlacements().size(), contentState.getFirstPlacementIndex())), true);
            scheduledNotificationUtil.reportPlacementVisibility(notificationContent.getPlacements());
        }
        contentRepository.setNotificationState(newContentState);
        // Passes false for shouldUpdateCounters, so page turns do not count as newly shown
        // notifications.
        renderNotification(notificationContent, singleNotificationLayoutModel, false);
    }

    /**
     * Native render. Unlike the other overloads, the renderer reports its result through a
     * callback, and success counts toward the daily counter. Content whose first placement is null
     * or has no items is only logged, and nothing is rendered.
     */
    private void renderNotification(@NonNull NotificationContent notificationContent) {
        if (notificationContent.getPlacements() != null && !notificationContent.getPlacements().isEmpty()) {
            final TBPlacement placement = notificationContent.getPlacements().get(0);
            if (placement != null && !placement.getItems().isEmpty()) {
                backgroundManager.cancelAutoSwitchTimer();
                renderer.renderNotification(notificationContent,
                        result -> {
                            if (result.isSuccessful()) {
                                onContentRenderSuccess(notificationContent, true);
                            } else {
                                Log.e(TAG, "Failed to render content with error: " + result.getErrorMessage());
                                analyticsManager.sendFailedToRenderEvent(result.getErrorMessage());
                            }
                        }, notificationConfig.isRplScheduledNotificationImageWithLogo());
            } else {
                Log.e(TAG, "renderNotification: Failed to render content placement is invalid");
            }
        } else {
            Log.e(TAG, "renderNotification: Failed to render content, cannot get placements from notification content");
        }
    }

    /**
     * Steps back one placement, wrapping from 0 to the last. Unlike next-page, it always marks
     * both pages as seen and reports visibility, since only the user triggers it.
     */
    private void renderPrevNotificationPage(@NonNull @Size(min = 1L) final TBContent content,
                                            @NonNull final NotificationContentState contentState) {
        final SingleNotificationLayoutModel singleNotificationLayoutModel = SingleNotificationLayoutModel.determineNotificationLayout(notificationConfig.getScheduledNotificationsLayout().getContentNotificationLayout().getSingleItemNotificationsLayout(), 1);

        final int prevPlacementIndex = getPrevPlacementIndex(content.getContentSize(), contentState.getFirstPlacementIndex());
        final NotificationContentState newContentState = new NotificationContentState(prevPlacementIndex);

        final NotificationContent notificationContent = determineNotificationContent(content, newContentState, false);

        viewedItemsMap.put(content.getPlacements().get(getPrevPlacementIndex(content.getPlacements().size(), contentState.getFirstPlacementIndex())), true);
        viewedItemsMap.put(content.getPlacements().get(getProperCurrentPlacementIndex(content.getPlacements().size(), contentState.getFirstPlacementIndex())), true);
        scheduledNotificationUtil.reportPlacementVisibility(notificationContent.getPlacements());
        contentRepository.setNotificationState(newContentState);

        renderNotification(notificationContent, singleNotificationLayoutModel, false);
    }

    /**
     * Shows the read-more page in place of the next or previous placement. It stores the
     * neighbouring index as the new state, so the following page turn continues the cycle from
     * there.
     */
    private void renderReadMoreNotificationPage(@NonNull @Size(min = 1L) final TBContent content,
                                                @NonNull final NotificationContentState contentState,
                                                final boolean showNext) {
        final ReadMoreLayoutModel readMoreLayoutModel = ReadMoreLayoutModel.determineNotificationLayout(notificationConfig.getScheduledNotificationsLayout().getReadMoreNotificationsLayoutConfig(), 1, notificationConfig.getReadMoreItem().getReadMoreFeatureEnabled());
        // Thumbnails are prefetched before rendering so the read-more layout has its images
        // available.
        renderer.prefetchThumbnails(content, readMoreLayoutModel);

        final int firstPlacementIndex = contentState.getFirstPlacementIndex();
        final int nextPlacementIndex = showNext ? getNextPlacementIndex(content.getContentSize(), firstPlacementIndex) : getPrevPlacementIndex(content.getContentSize(), firstPlacementIndex);

        final NotificationContentState newContentState = new NotificationContentState(nextPlacementIndex);

        final NotificationContent notificationContent = determineReadMoreNotificationContent(content);


        // Resets every seen-flag to false. The user must page through all placements again before
        // read-more can reappear.
        refreshContentList(content);

        contentRepository.setNotificationState(newContentState);

        backgroundManager.cancelAutoSwitchTimer();
        // The render is synchronous. Success does not update the daily counter, but the page is
        // multi-page, so the auto-next timer is rescheduled.
        ScheduledNotificationsRenderer.RenderResult result = renderer.renderReadMoreNotification(notificationContent, readMoreLayoutModel, generateReadMoreRandomNumber());
        if (result.isSuccessful()) {
            onContentRenderSuccess(notificationContent, false);
        } else {
            Log.e(TAG, "Failed to renderContent with error: " + result.getErrorMessage());
            analyticsManager.sendFailedToRenderEvent(result.getErrorMessage());
        }
    }

    /**
     * Single-item layout chosen for the content size. Thumbnails are prefetched first, one item is
     * shown per page, and this render counts toward the daily counter.
     */
    private void renderSingleNotification(@NonNull @Size(min = 1L) final TBContent content,
                                          final int contentFirstPlacementIndexToRender,
                                          final int contentPlacementsCount) {
        final SingleNotificationLayoutModel singleNotificationsLayoutModel = SingleNotificationLayoutModel.determineNotificationLayout(notificationConfig.getScheduledNotificationsLayout().getContentNotificationLayout().getSingleItemNotificationsLayout(), contentPlacementsCount);
        renderer.prefetchThumbnails(content, singleNotificationsLayoutModel);
        final NotificationContentState contentState = new NotificationContentState(contentFirstPlacementIndexToRender, 1);
        final NotificationContent notificationContent = determineNotificationContent(content, contentState, false);
        contentRepository.setNotificationState(contentState);
        renderNotification(notificationContent, singleNotificationsLayoutModel, true);
    }

    /**
     * Read-more is offered only when the feature is enabled and no placement is still unseen. An
     * empty map has no false entries, so it counts as fully viewed.
     */
    private boolean shouldShowReadMore(){
        final List<Boolean> viewedItemsList = new ArrayList<>(viewedItemsMap.values());
        boolean isAllItemsViewed = Collections.frequency(viewedItemsList, false) == 0;
        return notificationConfig.getReadMoreItem().getReadMoreFeatureEnabled() && isAllItemsViewed;
    }

    /**
     * Keeps a per-day render count. If the previous render was not today, the count is reset to 0
     * before adding 1, so the first render of a new day stores 1.
     */
    private void updateSuccessfulRenderCounter(final long lastRenderedNotificationTimestamp) {
        final boolean isNewDayStarted = !DateUtils.isToday(lastRenderedNotificationTimestamp);

        if (isNewDayStarted) {
            scheduledLocalStorage.setCountOfRenderedNotificationsToday(0);
        }

        final int renderedNotificationsCount = scheduledLocalStorage.getCountOfRenderedNotificationsToday();

        scheduledLocalStorage.setCountOfRenderedNotificationsToday(renderedNotificationsCount + 1);
    }

    /**
     * Cancels the auto-switch timer before removing the notification so the timer cannot re-render
     * it. Exceptions are logged and not rethrown.
     */
    public void dismissNotification() {
        try {
            Log.d(TAG, "dismissNotification() called");
            backgroundManager.cancelAutoSwitchTimer();
            renderer.dismissNotification();
        } catch (Exception ex) {
            Log.e(TAG, "dismissNotification: " + ex, ex);
        }
    }

    /**
     * Stops auto-paging and forwards the dismissal details to analytics. The notification itself
     * is not touched here.
     */
    void onUserDismissedNotification(@NonNull final ArrayList<TBPlacement> placements, final String action, final String dismissedAt, final boolean isHotItem, final String engagementGroup) {
        backgroundManager.cancelAutoSwitchTimer();
        analyticsManager.sendDismissedEvent(placements, action, dismissedAt, isHotItem, engagementGroup);
    }

    /**
     * Sets every placement of the given content to unseen. Placements not already in the map are
     * added.
     */
    void refreshContentList(final TBContent contentList) {
        for (TBPlacement placement : contentList.getPlacements()) {
            viewedItemsMap.put(placement, false);
        }
    }

    /**
     * Loads fresh content for the given placement ids and renders it from index 0. Empty content
     * is still reported as a successful refresh, with nothing rendered. Exceptions thrown while
     * preparing the load are reported through onNotificationRefreshFailed.
     */
    void refreshNotification(@NonNull @Size(min = 1L) final List<String> placementIds,
                             @NonNull final NotificationRefreshCallback refreshCallback) {
        try {
            // The layout model is computed once and captured by the callback, so the batch size
            // and the render use the same layout.
            final ScheduledNotificationsLayoutModel currentScheduledNotificationsLayoutModel = ScheduledNotificationsLayoutModel.determineNotificationModel(notificationConfig.getScheduledNotificationsLayout());
            final int itemsBatchSize = getProperNotificationsBatchSize(currentScheduledNotificationsLayoutModel, notificationConfig.getNotificationContent());

            contentRepository.loadNewContent(notificationConfig, placementIds, itemsBatchSize, new NotificationContentRepository.NotificationContentRefreshCallback() {
                @Override
                public void onContentRefreshFailed(@NonNull final Throwable cause) {
                    refreshCallback.onNotificationRefreshFailed(cause);
                }

                @Override
                public void onContentRefreshSuccessful(@NonNull final TBContent content) {
                    if (content.isEmpty()) {
                        Log.d(TAG, "onNotificationContentFetched(): notification content is empty");
                        refreshCallback.onNotificationRefreshSuccessful();
                    } else {
                        renderNewNotification(content, 0, currentScheduledNotificationsLayoutModel);
                        refreshCallback.onNotificationRefreshSuccessful();
                    }
                }
            });
        } catch (Exception e) {
            refreshCallback.onNotificationRefreshFailed(e);
        }
    }

    /**
     * Cancels auto-paging before the asynchronous delete, so the timer cannot advance over content
     * that is about to change. The delete callback then re-renders or dismisses.
     */
    void removePlacement(String placementId) {
        Log.v(TAG, "removePlacement() called");
        backgroundManager.cancelAutoSwitchTimer();
        contentRepository.deletePlacement(placementId, getOnDeletePlacementCallback());
    }

    /**
     * Reads the stored content and state, then renders the next page. Read-more replaces the next
     * page only when the user scrolled, every placement has been seen, and the content carries a
     * read-more item. Timer-driven calls always page normally.
     */
    void renderNextPage(final boolean isScrollTriggeredByUser) {
        contentRepository.fetchCurrentData(new NotificationContentRepository.FetchCurrentDataCallback() {
            @Override
            public void onFetched(@Nullable final TBContent content, @Nullable final NotificationContentState contentState) {
                if (content == null || content.isEmpty() || contentState == null) {
                    Log.w(TAG, "renderNextPage: trying to render next page while content or contentState is null");
                } else if (isScrollTriggeredByUser && shouldShowReadMore() && content.getReadMoreNotificationItem() != null) {
                    renderReadMoreNotificationPage(content, contentState, true);
                } else {
                    try {
                        renderNextNotificationPage(content, contentState, isScrollTriggeredByUser);
                    } catch (Exception e) {
                        Logger.e(TAG, "it's impossible to render next notification page because of " + e);
                    }
                }
            }
        });
    }


    /**
     * Same flow as renderNextPage, but moving backwards. Going back is always user-driven, so
     * read-more is considered without a scroll check.
     */
    void renderPrevPage() {
        contentRepository.fetchCurrentData(new NotificationContentRepository.FetchCurrentDataCallback() {
            @Override
            public void onFetched(@Nullable final TBContent content, @Nullable final NotificationContentState contentState) {
                if (content == null || content.isEmpty() || contentState == null) {
                    Log.w(TAG, "renderPrevPage: trying to render prev page while content or contentState is null");
                } else if (shouldShowReadMore() && content.getReadMoreNotificationItem() != null) {
                    renderReadMoreNotificationPage(content, contentState, false);
                } else {
                    try {
                        renderPrevNotificationPage(content, contentState);
                    } catch (Exception e) {
                        Logger.e(TAG, "it's impossible to render prev notification page because of " + e);
                    }
                }
            }
        });
    }

    /**
     * Overload that deletes by placement object rather than id, with the same timer cancel and
     * delete callback.
     */
    void removePlacement(TBPlacement placement) {
        Log.v(TAG, "removePlacement() called");
        backgroundManager.cancelAutoSwitchTimer();
        contentRepository.deletePlacement(placement, getOnDeletePlacementCallback());
    }

    /**
     * Single-item render. The first item of the first placement decides between the sponsored and
     * trending sub-layouts. Content whose first placement is missing or empty is logged and
     * skipped.
     */
    private void renderNotification(@NonNull final NotificationContent notificationContent,
                                    @NonNull final SingleNotificationLayoutModel singleNotificationLayoutModel,
                                    final boolean shouldUpdateCounters) {
        if (notificationContent.getPlacements() != null && !notificationContent.getPlacements().isEmpty()) {
            final TBPlacement placement = notificationContent.getPlacements().get(0);
            if (placement != null && !placement.getItems().isEmpty()) {
                final TBRecommendationItem firstItem = placement.getItems().get(0);
                ScheduledNotificationsRenderer.RenderResult result;
                backgroundManager.cancelAutoSwitchTimer();
                if (ScheduledNotificationUtil.isSponsoredItem(firstItem)) {
                    result = renderer.renderNotification(notificationContent,
                            singleNotificationLayoutModel.getSponsoredNotificationLayoutModel());
                } else {
                    result = renderer.renderNotification(notificationContent,
                            singleNotificationLayoutModel.getTrendingNotificationLayoutModel());
                }
                if (result.isSuccessful()) {
                    onContentRenderSuccess(notificationContent, shouldUpdateCounters);
                } else {
                    Log.e(TAG, "Failed to renderContent with error: " + result.getErrorMessage());
                    analyticsManager.sendFailedToRenderEvent(result.getErrorMessage());
                }
            } else {
                Log.e(TAG, "renderNotification: Failed to renderContent, placement is invalid");
            }
        } else {
            Log.e(TAG, "renderNotification: Failed to renderContent, cannot get placements from notification content");
        }
    }

    /**
     * Multiple-item render. Unlike the single overload, it does not check the placements before
     * handing them to the renderer.
     */
    private void renderNotification(@NonNull final NotificationContent notificationContent,
                                    @NonNull final MultipleNotificationsLayoutModel multipleNotificationsLayoutModel,
                                    final boolean shouldUpdateCounters) {
        backgroundManager.cancelAutoSwitchTimer();
        final ScheduledNotificationsRenderer.RenderResult result = renderer.renderMultipleNotification(notificationContent,
                multipleNotificationsLayoutModel);
        if (result.isSuccessful()) {
            onContentRenderSuccess(notificationContent, shouldUpdateCounters);
        } else {
            Log.e(TAG, "Failed to renderContent with error: " + result.getErrorMessage());
            analyticsManager.sendFailedToRenderEvent(result.getErrorMessage());
        }
    }

    /**
     * Wraps forward. With 3 placements, index 2 goes to 0 and index 0 goes to 1.
     */
    private int getNextPlacementIndex(final int contentPlacements, final int currentIndex) {
        return currentIndex + 1 < contentPlacements ? currentIndex + 1 : 0;
    }

    /**
     * Wraps backward. With 3 placements, index 0 goes to 2 and index 2 goes to 1.
     */
    private int getPrevPlacementIndex(final int contentPlacements, final int currentIndex) {
        return currentIndex - 1 >= 0 ? currentIndex - 1 : contentPlacements - 1;
    }

    /**
     * Clamps a possibly stale index to the last placement. For example, index 5 with 3 placements
     * gives 2, while in-range values are returned unchanged.
     */
    private int getProperCurrentPlacementIndex(final int contentPlacements, final int currentIndex) {
        if (currentIndex >= contentPlacements) {
            return contentPlacements - 1;
        } else return currentIndex;
    }

}
