/*
 * Builds and posts one re-engagement notification. Its title and message are looked up in the
 * localization map using keys from the config, with default text used when a lookup is empty.
 * renderEngagedNotification first registers the channel. If the config holds an image URL, it
 * loads that image with Picasso and builds the notification in whichever callback fires: with the
 * bitmap as the large icon on success, without it on failure. With no URL it builds right away.
 * Tapping or swiping the notification sends a broadcast to TBReEngagedNotificationStateReceiver
 * carrying REQUEST_CODE_CLICK or REQUEST_CODE_DISMISS. Each posted notification sends an appear
 * event and raises the rendered-notification count in local storage.
 */
package com.cyratra.android.plus.notifications.reEngaged;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.ResourcesUtil;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;
import java.util.Map;

/*
 * Class representing the logic to create Android notification
 * */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TBReEngagedNotificationRenderer {

    /**
     * Put into the extras of both pending intents under the receiver's NOTIFICATION_LAYOUT key.
     */
    public static final String ENGAGED_NOTIFICATION_LAYOUT = "engaged_notification_layout";
    private static final String TAG = "TBReEngagedNotificationRenderer";
    /**
     * A fixed id, so a new render replaces any re-engagement notification still showing instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 67493667;
    /**
     * Used as both the channel id and its visible name. The builder must use the same id that
     * createNotificationChannel registers, or the notification is not shown on API 26 and above.
     */
    private static final String CHANNEL_ID = "Weekly Updates";

    /**
     * These codes are also the PendingIntent request codes. The click and dismiss intents target
     * the same receiver and differ only in extras, which PendingIntent matching ignores. Without
     * distinct request codes they would collapse into one PendingIntent, and FLAG_UPDATE_CURRENT
     * would overwrite the first one's extras.
     */
    public static final int REQUEST_CODE_CLICK = 7000;
    public static final int REQUEST_CODE_DISMISS = 7100;

    private Context appContext;
    private TBReEngagedNotificationLocalStorage localStorage;
    private ReEngagedNotificationConfig config;
    private LocalizationStrings localizationStrings;
    private TBReEngagedNotificationAnalyticsManager analyticsManager;
    private NotificationManager androidNotificationManager;
    /**
     * Keeps a strong reference to the Picasso Target while its load runs. Picasso holds targets
     * only weakly, so without this the target could be collected and neither callback would fire.
     */
    private ArrayList<Target> targetArrayList = new ArrayList<>(1);

    public TBReEngagedNotificationRenderer(Context applicationContext, TBReEngagedNotificationLocalStorage localStorage,
                                           ReEngagedNotificationConfig config, LocalizationStrings localizationStrings,
                                           TBReEngagedNotificationAnalyticsManager analyticsManager) {
        this.appContext = applicationContext;
        this.localStorage = localStorage;
        this.config = config;
        this.localizationStrings = localizationStrings;
        this.analyticsManager = analyticsManager;
        // Used by showNotification to post the built notification.
        this.androidNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildNotification(@NonNull final Context context, @Nullable Bitmap notificationBitmap) {
        int icon = getNotificationAppIconId(localStorage, context);

        Map<String, String> localizationStrings = this.localizationStrings.getLocalizationStringsMap();
        // The config supplies lookup keys, not display text. A key missing from the map yields
        // null.
        String localizedNotificationTitle = localizationStrings.get(config.getNotificationTitle());
        String localizedNotificationMessage = localizationStrings.get(config.getNotificationMessage());

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty translation
        // both fall back to the default text.
        String title = TextUtils.isEmpty(localizedNotificationTitle) ? LocalizationStrings.getDefaultReEngagementNotificationTitle() : localizedNotificationTitle;
        String message = TextUtils.isEmpty(localizedNotificationMessage) ? LocalizationStrings.getDefaultReEngagementNotificationMessage() : localizedNotificationMessage;

        PendingIntent clickPendingIntent = getActionPendingIntent(context, REQUEST_CODE_CLICK);
        PendingIntent dismissPendingIntent = getActionPendingIntent(context, REQUEST_CODE_DISMISS);
        // A vibration pattern holding only the initial delay has no on-periods, so it produces no
        // vibration. On API 26 and above, sound, vibration and priority come from the channel
        // rather than from these builder settings.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(icon) //Required by Android
                        .setContentTitle(title) //Required by Android
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setSound(null)
                        .setVibrate(new long[]{
                                0 //Setting the initial delay for the first vibrate, 0 for no delay
                        })
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setOnlyAlertOnce(true)
                        .setDeleteIntent(dismissPendingIntent)
                        .setContentIntent(clickPendingIntent)
                        .setPriority(Notification.PRIORITY_DEFAULT);
        
        if (notificationBitmap != null) { //Not required by Android
            notificationBuilder.setLargeIcon(notificationBitmap);
        }

        return notificationBuilder.build();
    }

    /** Setup Notification Channel requested by Android 8 or higher.
     * nothing happens if the device is below Oreo*/
    private void createNotificationChannel(@NonNull Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not reset the importance or
            // behaviour the user set, so calling this on every render leaves existing settings in
            // place.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the broadcast that the receiver's handleIntent dispatches on. The request code goes
     * both into the extras and into getBroadcast, which keeps click and dismiss as separate
     * PendingIntents.
     */
    private PendingIntent getActionPendingIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, TBReEngagedNotificationStateReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TBReEngagedNotificationStateReceiver.INTENT_REQUEST_CODE, requestCode);
        bundle.putString(TBReEngagedNotificationStateReceiver.NOTIFICATION_LAYOUT, ENGAGED_NOTIFICATION_LAYOUT);
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that already exists
        // instead of keeping stale ones.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * setSmallIcon needs a valid drawable id. If the stored id is not a valid resource, the app's
     * own icon from ApplicationInfo is used instead.
     */
    private int getNotificationAppIconId(TBReEngagedNotificationLocalStorage localStorage, Context context) {
        int icon = localStorage.getNotificationIconId();
        if (!ResourcesUtil.isResourceValid(context, icon)) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            icon = applicationInfo.icon;
        }
        return icon;
    }

    /**
     * Asynchronous: it returns at once, and the result arrives later through exactly one of the
     * two callback methods.
     */
    private void getNotificationBitmap(String imageUrl, final LoadNotificationBitmap callback) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.e(TAG, "onBitmapLoaded: ");
                callback.bitmapLoadedSuccessfully(bitmap);
                // Clearing after the callback drops the strong reference, so the finished target
                // can be collected.
                targetArrayList.clear();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "onBitmapFailed: ");
                callback.bitmapLoadingFailed(e);
                // A failed load still clears the list, so the target is released on both outcomes.
                targetArrayList.clear();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.e(TAG, "onPrepareLoad: ");
            }
        };
        // Adding the target to the list is what keeps it reachable during the load, because
        // Picasso alone would not.
        targetArrayList.add(target);
        Picasso.get().load(imageUrl).into(targetArrayList.get(0));
    }

    /**
     * Posts the notification, then records it. The count stored here is what both jobs compare
     * against the render limit.
     */
    private void showNotification(Notification notification) {
        if (notification != null) {
            androidNotificationManager.notify(NOTIFICATION_ID, notification);
            analyticsManager.sendReEngagementNotificationAppearEvent();
            int countOfRenderedNotifications = localStorage.getCountOfRenderedNotifications();
            // Pre-increment stores the old count plus one; for example, a stored 2 becomes 3.
            localStorage.setCountOfRenderedNotifications(++countOfRenderedNotifications);
        }
    }

    /**
     * The channel is created before any notify call, because on API 26 and above a notification on
     * a missing channel is not shown. When an image URL is set, posting happens later, from the
     * Picasso callback, after this method has returned.
     */
    public void renderEngagedNotification() {
        createNotificationChannel(appContext);
        String notificationImageUrl = config.getNotificationImageUrl();
        if (!TextUtils.isEmpty(notificationImageUrl)) {
            getNotificationBitmap(notificationImageUrl, new LoadNotificationBitmap() {
                @Override
                public void bitmapLoadedSuccessfully(@Nullable final Bitmap bitmap) {
                    Notification notification = buildNotification(appContext, bitmap);
                    showNotification(notification);
                }

                @Override
                public void bitmapLoadingFailed(final Exception ex) {
                    Logger.e(TAG, "renderEngagedNotification, failed to load notification bitmap with error: " + ex.getMessage());
                    Notification notification = buildNotification(appContext, null);
                    showNotification(notification);
                }
            });
        } else {
            Notification notification = buildNotification(appContext, null);
            showNotification(notification);
        }
    }

    /**
     * Lets renderEngagedNotification continue building once the image load finishes or fails.
     */
    private interface LoadNotificationBitmap {
        void bitmapLoadedSuccessfully(@Nullable Bitmap b);

        void bitmapLoadingFailed(Exception ex);
    }

}
