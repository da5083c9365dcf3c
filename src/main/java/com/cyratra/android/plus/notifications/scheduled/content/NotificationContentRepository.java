/*
 * Keeps the scheduled-notification content and its display state in local storage, and refreshes
 * that content through NotificationRemoteRepository. Storage reads and writes are posted to the
 * disk executor. Results for fetchCurrentData and deletePlacement are then reposted to the
 * main-thread executor before their callbacks run. loadNewContent requests items for the chosen
 * categories, flags some positions as hot, stores the content, and reports the outcome to
 * analytics and to the caller. Both deletePlacement overloads load the stored content and remove
 * the first item that matches, either by item id or by thumbnail URL with its sizes removed. They
 * save the shorter list and hand it back together with the stored state.
 */
package com.cyratra.android.plus.notifications.scheduled.content;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.plus.common.PlacementSharedUtil;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.NotificationContentState;
import com.cyratra.android.plus.notifications.scheduled.NotificationItem;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsConfig;
import com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsLocalStorage;
import com.cyratra.android.plus.notifications.scheduled.TBContent;
import com.cyratra.android.plus.notifications.scheduled.TBScheduledNotificationAnalyticsManager;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationUtil;
import com.cyratra.android.utils.UrlUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationContentRepository {
    private static final String TAG = NotificationContentRepository.class.getSimpleName();

    private final NotificationRemoteRepository remoteRepository;
    private final ScheduledNotificationsLocalStorage scheduledLocalStorage;
    private final SharedLocalStorage sharedLocalStorage;
    private final TBScheduledNotificationAnalyticsManager scheduledAnalyticsManager;
    /**
     * Every storage access in this class goes through this executor, so callers on any thread
     * never block on storage; mainThreadExecutor carries results back.
     */
    private final Executor diskIOExecutor;
    private final Executor mainThreadExecutor;

    public NotificationContentRepository(@NonNull NotificationRemoteRepository remoteRepository,
                                         @NonNull TBScheduledNotificationAnalyticsManager scheduledAnalyticsManager,
                                         @NonNull ScheduledNotificationsLocalStorage scheduledLocalStorage,
                                         @NonNull SharedLocalStorage sharedLocalStorage,
                                         @NonNull Executor mainThreadExecutor,
                                         @NonNull Executor diskIOExecutor) {
        this.remoteRepository = remoteRepository;
        this.scheduledAnalyticsManager = scheduledAnalyticsManager;
        this.scheduledLocalStorage = scheduledLocalStorage;
        this.sharedLocalStorage = sharedLocalStorage;
        this.mainThreadExecutor = mainThreadExecutor;
        this.diskIOExecutor = diskIOExecutor;

    }

    @AnyThread
    public void fetchCurrentData(final FetchCurrentDataCallback callback) {
        // Both values are read in the same disk task, so the callback gets content and state from
        // one moment; the callback accepts null for either when nothing is stored.
        diskIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final TBContent tbContent = scheduledLocalStorage.getContent();
                final NotificationContentState notificationContentState = scheduledLocalStorage.getNotificationContentState();

                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetched(tbContent, notificationContentState);
                    }
                });
            }
        });
    }

    /**
     * Fetches fresh content for the given category ids and item count. The caller hears back
     * through exactly one of the two callback methods, on whatever thread the remote repository
     * reports on.
     */
    public void loadNewContent(@NonNull final ScheduledNotificationsConfig scheduledNotificationsConfig,
                               @NonNull List<String> selectedCategoriesIds, int itemsAmount,
                               @NonNull final NotificationContentRefreshCallback callback) {
        String readMorePlacementName;

        // A null read-more placement name means no read-more placement is requested alongside the
        // category placements.
        if (scheduledNotificationsConfig.getReadMoreItem().getReadMoreFeatureEnabled()) {
            readMorePlacementName = scheduledNotificationsConfig.getReadMoreItem().getPlacementName();
        } else {
            readMorePlacementName = null;
        }

        remoteRepository.getNotificationContent(scheduledNotificationsConfig.getNotificationContent(),
                selectedCategoriesIds, readMorePlacementName, sharedLocalStorage.getUserUnifiedId(), itemsAmount, new NotificationRemoteRepository.OnNotificationContentFetchedCallback() {
                    @Override
                    public void onNotificationContentFetched(@NonNull TBContent tbContent) {

                        // The refresh time is recorded as soon as content arrives, before hot
                        // items are chosen or anything is stored.
                        scheduledLocalStorage.setRefreshedTimestamp(System.currentTimeMillis());

                        // This only reports to analytics; processing of the fetched content
                        // continues either way.
                        if (!TaboolaApi.getInstance().isInitialized()) {
                            scheduledAnalyticsManager.sendTaboolaApiNotInitializedEvent("TBNotificationRepository: loadNewContent: getNotificationContent(): onNotificationContentFetched()");
                        }

                        int amountOfHotItems = scheduledNotificationsConfig
                                .getScheduledNotificationsLayout()
                                .getContentNotificationLayout()
                                .getSingleItemNotificationsLayout()
                                .getTrendingNotificationsLayout()
                                .getHotItemsCount();

                        // The returned values are used directly as indexes into tbContent's items,
                        // so each must be below getContentSize(); the hot flags are set on the
                        // same objects that are stored and passed to the callback.
                        List<Integer> hotItemsPositions = ScheduledNotificationUtil.generateHotItemIdsList(tbContent.getContentSize(),
                                amountOfHotItems);

                        for (Integer hotPosition : hotItemsPositions) {
                            tbContent.getItems().get(hotPosition).setIsHotItem(true);
                        }
                        // The write is queued on the disk executor, so the success callback below
                        // can run before the content has reached storage.
                        setNotificationContent(tbContent);
                        scheduledAnalyticsManager.sendContentRefreshSuccessfulEvent(tbContent.getContentSize());
                        callback.onContentRefreshSuccessful(tbContent);
                    }

                    @Override
                    public void onNotificationContentFailed(Throwable e) {
                        // On failure nothing is stored and the refresh timestamp stays as it was.
                        scheduledAnalyticsManager.sendContentRefreshFailedEvent(e);
                        callback.onContentRefreshFailed(e);
                    }
                });
    }

    @AnyThread
    public void setNotificationState(@Nullable final NotificationContentState notificationContentState) {
        // Null is passed straight to storage; the write happens later on the disk executor, not
        // before this method returns.
        diskIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                scheduledLocalStorage.setNotificationContentState(notificationContentState);
            }
        });
    }

    @AnyThread
    public void deletePlacement(final TBPlacement placementToDelete, final OnDeletePlacementCallback callback) {
        diskIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final TBContent tbContent = scheduledLocalStorage.getContent();
                final NotificationContentState contentState = scheduledLocalStorage.getNotificationContentState();

                if (tbContent != null && !tbContent.getItems().isEmpty()) {
                    Iterator<NotificationItem> itemIterator = tbContent.getItems().iterator();

                    while (itemIterator.hasNext()) {
                        NotificationItem notificationItem = itemIterator.next();

                        TBPlacement tbPlacement = notificationItem.getPlacement();

                        // Only the first match is removed; the loop returns right after it.
                        if (arePlacementsEqual(placementToDelete, tbPlacement)) {
                            itemIterator.remove();
                            // Called from inside a disk task, so this write is queued behind the
                            // current task rather than run in place.
                            setNotificationContent(tbContent);

                            mainThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The removal is stored even when no state is stored, but in
                                    // that case the callback is not called.
                                    if (contentState != null) {
                                        callback.onDeleted(tbContent, contentState);
                                    }
                                }
                            });
                            return;
                        }
                    }

                    Log.w(TAG, "deletePlacement by item id : deletion failed: didn't find an item");
                } else {
                    Log.w(TAG, "deletePlacement by item id : deletion failed: didn't find an item");
                }
            }
        });
    }

    @AnyThread
    public void deletePlacement(@NonNull final String imageUriToDelete, final OnDeletePlacementCallback callback) {
        diskIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final TBContent tbContent = scheduledLocalStorage.getContent();
                final NotificationContentState contentState = scheduledLocalStorage.getNotificationContentState();

                // Both this URI and each item's thumbnail are normalised to sizes 0 by 0, so the
                // same image requested at different sizes still compares equal.
                String thumbnailUrlWithoutSizes = UrlUtils.replaceImageSizeInUrl(imageUriToDelete, 0, 0);

                if (tbContent != null && !tbContent.getItems().isEmpty()) {
                    Iterator<NotificationItem> itemIterator = tbContent.getItems().iterator();

                    while (itemIterator.hasNext()) {
                        NotificationItem notificationItem = itemIterator.next();

                        TBPlacement tbPlacement = notificationItem.getPlacement();
                        // Only the first item of each placement is checked against the URI.
                        if (tbPlacement.getItems().get(0) != null) {
                            String modifiedItemUrl = PlacementSharedUtil.getItemThumbnailUrlWithSizes(tbPlacement.getItems().get(0), 0, 0);

                            if (thumbnailUrlWithoutSizes.equals(modifiedItemUrl)) {
                                itemIterator.remove();
                                setNotificationContent(tbContent);

                                Log.d(TAG, "deletePlacement by imageUri: found and deleted item");

                                mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (contentState != null) {
                                            callback.onDeleted(tbContent, contentState);
                                        }
                                    }
                                });

                                return;
                            }
                        }
                    }
                    // Unlike the id-based overload, nothing is logged when the stored content is
                    // null or empty.
                    Log.d(TAG, "deletePlacement by imageUri: deletion failed: didn't find an item (it's possible that item was already deleted by a different thumbnail fail)");
                }
            }
        });

    }

    /**
     * Two placements count as equal when the "id" entry in the extra data of their first items
     * matches. TextUtils.equals treats two null ids as equal.
     */
    private boolean arePlacementsEqual(TBPlacement placement1, TBPlacement placement2) {
        String placement1ItemId = (String) placement1.getItems().get(0).getExtraDataMap().get("id");
        String placement2ItemId = (String) placement2.getItems().get(0).getExtraDataMap().get("id");

        return TextUtils.equals(placement1ItemId, placement2ItemId);
    }


    @AnyThread
    private void setNotificationContent(@Nullable final TBContent tbContent) {
        diskIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                scheduledLocalStorage.setContent(tbContent);
            }
        });
    }

    /**
     * Receives the list left after a deletion and the state that was stored at the time.
     */
    public interface OnDeletePlacementCallback {
        void onDeleted(@NonNull TBContent newTbContent, @NonNull NotificationContentState newContentState);
    }

    public interface NotificationContentRefreshCallback {
        void onContentRefreshSuccessful(@NonNull TBContent newTbContent);

        void onContentRefreshFailed(@NonNull Throwable e);
    }

    /**
     * Either argument is null when storage holds no content or no state.
     */
    public interface FetchCurrentDataCallback {
        void onFetched(@Nullable TBContent tbContent, @Nullable NotificationContentState notificationContentState);
    }



}
