/*
 * Turns a notification object into a posted Android notification, either as a single message with
 * custom collapsed and expanded views and optional action buttons, or as a multi-message
 * notification that pages through a list of messages. Both paths build a
 * NotificationCompat.Builder, pick or create a channel, attach click, dismiss and button
 * broadcasts aimed at BeltaraNotificationActions, and end in buildNotification, which can first
 * cancel older notifications that share the same tag. Bitmaps come from the shared LRU image
 * loader and are cached per renderer instance, so one renderer shows the first icon and banner it
 * resolved. The multi-message state travels in a Bundle holding the message list, the current
 * index and the notification id. mMultiMessageCount must be set, from the list size or a
 * caller-given size, before the previous/next indexes are computed.
 */
package com.beltara.hoood.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.R;
import com.beltara.hoood.images.BeltaraImageHelper;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state (context, resources, cached bitmaps, page count), so a renderer is
 * meant to be used for one notification at a time rather than shared across unrelated messages.
 */
public class BeltaraNotificationRenderer {

    public static final String TAG = BeltaraNotificationRenderer.class.getSimpleName();
    /**
     * Assigned only in buildNotification and read by cancel, so cancel depends on
     * buildNotification having set it first.
     */
    private NotificationManager mNotificationManager;
    private Context mApplicationContext;
    /**
     * Left null, like sResources, when the renderer is built with a null context.
     */
    private String sPackageName;
    private Resources sResources;
    /**
     * Icon and banner caches: once non-null they are returned for every later getIcon or getImage
     * call, whatever url is passed.
     */
    private Bitmap mIconBitmap;
    private Bitmap mImageBitmap;
    /**
     * Number of pages in the multi-message list; used as the modulus for previous/next indexes, so
     * it must be positive before a style is applied.
     */
    private int mMultiMessageCount;

    /**
     * The context is stored even when null; most methods then check mApplicationContext and skip
     * or return null rather than fail.
     */
    public BeltaraNotificationRenderer(Context context) {
        this.mApplicationContext = context;
        if (context != null) {
            sResources = mApplicationContext.getResources();
            sPackageName = BeltaraUtils.getAppPackageName(mApplicationContext);
        }
    }

    private static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Chooses the layout from getCLayout, then fills or hides each part: an empty icon, title or
     * description string hides that view (View.GONE) instead of leaving it blank. Colors are set
     * before text so the default color resource applies when no hex color is given.
     */
    private RemoteViews buildCollapsedView(BeltaraNotificationObject beltaraObject) {
        BeltaraLogUtils.d(TAG, "buildCollapsedView()");
        RemoteViews rv = createSingleMessageCollapsedView(beltaraObject);
        //Set Icon
        if (beltaraObject.getIcon().length() > 0) {
            rv.setImageViewBitmap(R.id.nc_icon, getIcon(beltaraObject.getIcon()));
        } else {
            rv.setViewVisibility(R.id.nc_icon, View.GONE);
        }
        //Set Title
        if (beltaraObject.getTitle().length() > 0) {
            setTextColor(rv, R.id.nc_title, beltaraObject.getTitleColor(), "beltara_nc_title_color");
            rv.setTextViewText(R.id.nc_title, beltaraObject.getTitle());
        } else {
            rv.setViewVisibility(R.id.nc_title, View.GONE);
        }
        //Set Rich Text
        if (beltaraObject.getDescription().length() > 0) {
            setTextColor(rv, R.id.nc_text, beltaraObject.getDescriptionColor(), "beltara_nc_text_color");
            rv.setTextViewText(R.id.nc_text, beltaraObject.getDescription());
        } else {
            rv.setViewVisibility(R.id.nc_text, View.GONE);
        }
        return rv;
    }

    /**
     * Same filling as buildCollapsedView, plus the banner image, which goes through the cached
     * getImage and so reuses a banner already loaded by this renderer.
     */
    private RemoteViews buildExpandedView(BeltaraNotificationObject beltaraObject) {
        BeltaraLogUtils.d(TAG, "buildExpandedView()");
        RemoteViews rv = createSingleMessageExpandView(beltaraObject);
        //Set Icon
        if (beltaraObject.getIcon().length() > 0) {
            rv.setImageViewBitmap(R.id.nc_icon, getIcon(beltaraObject.getIcon()));
        } else {
            rv.setViewVisibility(R.id.nc_icon, View.GONE);
        }
        //Set Title
        if (beltaraObject.getTitle().length() > 0) {
            setTextColor(rv, R.id.nc_title, beltaraObject.getTitleColor(), "beltara_nc_title_color");
            rv.setTextViewText(R.id.nc_title, beltaraObject.getTitle());
        } else {
            rv.setViewVisibility(R.id.nc_title, View.GONE);
        }
        //Set Rich Text
        if (beltaraObject.getDescription().length() > 0) {
            setTextColor(rv, R.id.nc_text, beltaraObject.getDescriptionColor(), "beltara_nc_text_color");
            rv.setTextViewText(R.id.nc_text, beltaraObject.getDescription());
        } else {
            rv.setViewVisibility(R.id.nc_text, View.GONE);
        }
        // Set Image
        if (beltaraObject.getImage().length() > 0) {
            rv.setImageViewBitmap(R.id.nc_banner, getImage(beltaraObject.getImage()));
        } else {
            rv.setViewVisibility(R.id.nc_banner, View.GONE);
        }
        return rv;
    }

    /**
     * Fetches the system NotificationManager before anything else because cancel uses
     * mNotificationManager; reversing these steps would leave cancel working with a null or stale
     * manager. Posting with an id already shown replaces that notification, which is how
     * multi-message pages redraw under one id.
     */
    private void buildNotification(NotificationCompat.Builder builder, int notificationId, BeltaraNotificationObject beltaraObject, boolean shouldKeepPrevious) {
        BeltaraLogUtils.d(TAG, "buildNotification() [" + shouldKeepPrevious + "]");
        if (mApplicationContext != null) {
            mNotificationManager = (NotificationManager) mApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // When previous ones are kept, the tag bookkeeping in cancel is skipped entirely, so
            // the new id is not recorded in the stored tag map either.
            if (!shouldKeepPrevious) {
                cancel(beltaraObject, notificationId);
            }
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Checks only the non-silent channel id, so a disabled silent channel does not make this
     * return false; the app-wide switch is checked after the channel.
     */
    public static boolean canShowNotifications(Context context) {
        if (context == null) {
            BeltaraLogUtils.w(TAG, "canShowNotifications() called, but context is null!");
            return false;
        }
        // Must match the non-silent id built in createNotificationChannel, or the channel check
        // would look at a channel that never exists and always pass.
        final String channelId = BeltaraUtils.getAppPackageName(context) + ".beltara.notification.channel.id";
        //Check if channel has not been disabled
        if (!isNotificationChannelEnabled(context, channelId)) {
            return false;
        }
        //Check if app has not disabled notifications
        return areNotificationsEnabled(context);
    }

    /**
     * Keeps a stored JSON map of notification id to tag and makes the new notification the only
     * shown one with its tag. Example: stored {"5":"news","7":"promo"}, new id 9 with tag "news"
     * cancels 5 and stores {"7":"promo","9":"news"}.
     */
    private void cancel(BeltaraNotificationObject beltaraObject, int notificationId) {
        BeltaraLogUtils.d(TAG, "cancel() called with: beltaraNotificationObject notificationId = [" + notificationId + "]");
        // An empty tag means no bookkeeping at all: nothing is cancelled and the new id is not
        // stored.
        if (beltaraObject != null && !beltaraObject.getTag().equals("")) {
            HashMap<String, String> arrayTags = new HashMap<>();
            try {
                // An empty stored string means no earlier notifications were tracked, so only the
                // new entry is written below.
                if (!BeltaraPrefManager.getStoredNotifications().equals("")) {
                    JSONObject tagsObj = new JSONObject(BeltaraPrefManager.getStoredNotifications());
                    Iterator<String> ids = tagsObj.keys();
                    //Compare tags, if there are duplicates discard the older ones
                    BeltaraLogUtils.i(TAG, "Notification Tag: " + beltaraObject.getTag());
                    while (ids.hasNext()) {
                        String keyName = ids.next();
                        String valueName = String.valueOf(tagsObj.get(keyName));
                        BeltaraLogUtils.d(TAG, "store id: " + keyName);
                        BeltaraLogUtils.d(TAG, "store tag: " + valueName);
                        // Each matching entry lowers the badge to the stored count minus one,
                        // computed fresh from preferences for every match.
                        if (beltaraObject.getTag().equals(valueName)) {
                            mNotificationManager.cancel(Integer.valueOf(keyName));
                            arrayTags.remove(keyName);
                            BeltaraUtils.setBadgeCount(mApplicationContext, BeltaraPrefManager.getNotificationCount() - 1);
                        } else {
                            arrayTags.put(keyName, valueName);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so the stored map then holds only the entries
            // copied before the failure plus the new one.
            arrayTags.put(String.valueOf(notificationId), beltaraObject.getTag());
            BeltaraPrefManager.setNotificationsToStore(new JSONObject(arrayTags).toString());
        }
    }

    /**
     * Must run after the views are built: on API 21 and below it overwrites any per-message title
     * and text colors with the library's fixed color resources.
     */
    private void colorNotificationIfNeed(RemoteViews collapsedView, RemoteViews expandedView) {
        BeltaraLogUtils.d(TAG, "colorNotificationIfNeed()");
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            collapsedView.setTextColor(R.id.nc_title, sResources.getColor(R.color.nc_color_title));
            collapsedView.setTextColor(R.id.nc_text, sResources.getColor(R.color.nc_color_text));
            expandedView.setTextColor(R.id.nc_title, sResources.getColor(R.color.nc_color_title));
            expandedView.setTextColor(R.id.nc_text, sResources.getColor(R.color.nc_color_text));
        }
    }

    /**
     * Layout codes 1 and 2 map to their layouts; 0 and any other value fall back to layout 0.
     */
    private RemoteViews createMultiMessageCollapsedView(Context context, BeltaraNotificationObject message) {
        int layout = message.getCLayout();
        if (layout == 1) {
            layout = R.layout.multi_notify_collapsed_1;
        } else if (layout == 2) {
            layout = R.layout.multi_notify_collapsed_2;
        } else {
            layout = R.layout.multi_notify_collapsed_0;
        }
        return new RemoteViews(context.getPackageName(), layout);
    }

    private RemoteViews createMultiMessageExpandedView(Context context, BeltaraNotificationObject message) {
        int layout = message.getELayout();
        if (layout == 1) {
            layout = R.layout.multi_notify_expanded_1;
        } else if (layout == 2) {
            layout = R.layout.multi_notify_expanded_2;
        } else {
            layout = R.layout.multi_notify_expanded_0;
        }
        return new RemoteViews(context.getPackageName(), layout);
    }

    /**
     * Returns the channel id for the message, creating the channel on API 26+ only if it does not
     * exist yet. Silent messages (getSilent() == 1) use a separate ".silent" channel with no sound
     * and vibration off.
     */
    private String createNotificationChannel(BeltaraNotificationObject beltaraObject) {
        BeltaraLogUtils.d(TAG, "createNotificationChannel()");
        String channelId;
        if (mApplicationContext != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean silent = beltaraObject.getSilent() == 1;
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library
                    NotificationManager mNotificationManager = mApplicationContext.getSystemService(NotificationManager.class);
                    String initialId = !silent ? sPackageName + ".beltara.notification.channel.id" : sPackageName + ".beltara.notification.channel.id.silent";
                    NotificationChannel existingChannel = mNotificationManager.getNotificationChannel(initialId);
                    //If the channel already exists, there is no need to recreate it
                    if (existingChannel != null) {
                        channelId = existingChannel.getId();
                        return channelId;
                    }
                    channelId = !silent ? sPackageName + ".beltara.notification.channel.id" : sPackageName + ".beltara.notification.channel.id.silent";
                    String channelName = !silent ? "Example Push" : "Example Push Silent";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                    String description = !silent ? "Example push notification channel" : "Example push notification silent channel";
                    mChannel.setDescription(description);
                    AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    // Silent channels get vibration disabled and, through getVibration and
                    // getSound, a null pattern and null sound.
                    mChannel.enableVibration(!silent);
                    //Vibration
                    mChannel.setVibrationPattern(getVibration(beltaraObject));

                    //Sound
                    mChannel.setSound(getSound(beltaraObject), att);
                    //Badge
                    mChannel.setShowBadge(!BeltaraHoood.getBuilder().isBadgeDisabled());

                    // Register the channel with the system. You can't change the importance
                    // or other notification behaviors after this.
                    NotificationManager mNotificationManagerSystem = mApplicationContext.getSystemService(NotificationManager.class);
                    mNotificationManagerSystem.createNotificationChannel(mChannel);
                    channelId = mChannel.getId();
                } else {
                    channelId = sPackageName + ".beltara.notification.channel.id";
                }
            } catch (Exception e) {
                e.printStackTrace();
                channelId = sPackageName + ".beltara.notification.channel.id";
            }
            return channelId;
        }
        // Without a context there is no package name, so only the suffix is returned.
        return ".beltara.notification.channel.id";
    }

    /**
     * Builds the Bundle that carries a multi-message notification between renders: starting index
     * 0, the full list, and the notification id taken from the first message. An empty list throws
     * at get(0), which createMultiMessageNotification catches.
     */
    private Bundle createNotificationExtrasBundleFromJson(ArrayList<BeltaraNotificationObject> multiMessageList) {
        Bundle bundle = new Bundle();
        bundle.putInt("beltara_m_m_index", 0);
        bundle.putParcelableArrayList("beltara_m_m_extras", multiMessageList);
        BeltaraNotificationObject message = multiMessageList.get(0);
        // The bundle has no stored id yet, so this resolves to the first message's own id; every
        // later page reuses it through the bundle.
        int notificationId = getNotificationId(bundle, message);
        bundle.putInt(".BELTARA_NOTIFICATION_ID", notificationId);
        // Requests every message's main image from the loader up front; the returned bitmaps are
        // discarded here, so only the loader's own side effects remain.
        fetchImages(multiMessageList);
        return bundle;
    }

    /**
     * Also resets mMultiMessageCount to the list size, which the index arithmetic in the style
     * methods relies on. A position outside the list throws, and renderMultiMessageNotification
     * catches it.
     */
    private BeltaraNotificationObject createNotificationObjectFromBundle(Bundle bundle, int position) {
        ArrayList<BeltaraNotificationObject> list = bundle.getParcelableArrayList("beltara_m_m_extras");
        if (list != null) {
            mMultiMessageCount = list.size();
            return list.get(position);
        }
        return null;
    }

    /**
     * Codes 1 and 2 pick their layouts; 0 and any other value use layout 0. Built against
     * sPackageName, while the multi-message views use context.getPackageName().
     */
    private RemoteViews createSingleMessageCollapsedView(BeltaraNotificationObject beltaraObject) {
        int layout = beltaraObject.getCLayout();
        if (layout == 1) {
            layout = R.layout.single_notify_collapsed_1;
        } else if (layout == 2) {
            layout = R.layout.single_notify_collapsed_2;
        } else {
            layout = R.layout.single_notify_collapsed_0;
        }
        return new RemoteViews(sPackageName, layout);
    }

    /**
     * Same mapping as the collapsed view but with an extra layout for code 3; any unknown code
     * falls back to layout 0.
     */
    private RemoteViews createSingleMessageExpandView(BeltaraNotificationObject beltaraObject) {
        int layout = beltaraObject.getELayout();
        if (layout == 1) {
            layout = R.layout.single_notify_expanded_1;
        } else if (layout == 2) {
            layout = R.layout.single_notify_expanded_2;
        } else if (layout == 3) {
            layout = R.layout.single_notify_expanded_3;
        } else {
            layout = R.layout.single_notify_expanded_0;
        }
        return new RemoteViews(sPackageName, layout);
    }

    private void fetchImages(final ArrayList<BeltaraNotificationObject> multiMessageList) {
        BeltaraNotificationObject message;
        for (BeltaraNotificationObject m : multiMessageList) {
            message = m;
            BeltaraHoood.getBeltaraLruImageLoader().getBitmapFromUrl(mApplicationContext, message.getImage(), BeltaraImageHelper.MAIN);
        }
    }

    private Bitmap getBitmap(String url, int imageType) {
        return getBitmap(url, imageType, true);
    }

    /**
     * Returns null for an empty url or a missing context, even when a placeholder is requested.
     * With usePlaceholder, a load that yields null is replaced by the bundled placeholder
     * drawable, so a non-empty url then always produces a bitmap.
     */
    private Bitmap getBitmap(String url, int imageType, boolean usePlaceholder) {
        Bitmap bitmap = null;
        if (mApplicationContext != null && !url.equals("")) {
            Bitmap retrievedBitmap = BeltaraHoood.getBeltaraLruImageLoader().getBitmapFromUrl(mApplicationContext, url, imageType);
            if (retrievedBitmap != null) {
                bitmap = retrievedBitmap;
            } else if (usePlaceholder) {
                bitmap = BitmapFactory.decodeResource(mApplicationContext.getResources(), R.drawable.placeholder);
            }
        }
        return bitmap;
    }

    /**
     * Only a non-null result is cached, so an empty url (null from getBitmap) is retried on the
     * next call, while any loaded or placeholder bitmap sticks for the life of this renderer.
     */
    private Bitmap getIcon(String url) {
        if (mApplicationContext != null) {
            if (mIconBitmap != null) {
                return mIconBitmap;
            } else {
                mIconBitmap = getBitmap(url, BeltaraImageHelper.ICON);
                return mIconBitmap;
            }
        }
        return null;
    }

    /**
     * Same caching rule as getIcon, kept in a separate field and using the MAIN image type.
     */
    private Bitmap getImage(String url) {
        if (mApplicationContext != null) {
            if (mImageBitmap != null) {
                return mImageBitmap;
            } else {
                mImageBitmap = getBitmap(url, BeltaraImageHelper.MAIN);
                return mImageBitmap;
            }
        }
        return null;
    }

    /**
     * PendingIntent.getBroadcast with flag 0 returns an existing matching PendingIntent with its
     * old extras, so the notification id is used as the request code to keep each notification's
     * beltara_object apart. An id of 0 (as the multi-message path passes) gets a random code
     * instead.
     */
    private PendingIntent getIntentClickAction(int notificationId, BeltaraNotificationObject beltaraObject) {
        BeltaraLogUtils.d(TAG, "getIntentClickAction()");
        if (mApplicationContext != null) {
            Intent clickIntent = new Intent(mApplicationContext, BeltaraNotificationActions.class);
            clickIntent.setAction(BeltaraUtils.getPackage(mApplicationContext) + ".BELTARA_NOTIFICATION_ACTION_CLICK");
            clickIntent.putExtra("beltara_object", beltaraObject);
            return PendingIntent.getBroadcast(mApplicationContext, notificationId == 0 ? new Random().nextInt() : notificationId, clickIntent, 0);

        }
        return null;
    }

    /**
     * Carries no extras; the action string and the notification id as request code are all that
     * tell dismissals apart.
     */
    private PendingIntent getIntentDeleteAction(int notificationId) {
        BeltaraLogUtils.d(TAG, "getIntentDeleteAction()");
        if (mApplicationContext != null) {
            Intent dismissIntent = new Intent(mApplicationContext, BeltaraNotificationActions.class);
            dismissIntent.setAction(BeltaraUtils.getPackage(mApplicationContext) + ".BELTARA_NOTIFICATION_ACTION_DELETE");
            return PendingIntent.getBroadcast(mApplicationContext, notificationId, dismissIntent, 0);
        }
        return null;
    }

    /**
     * Looks the name up in the app's resources first; for non-raw types a zero result falls back
     * by name prefix to bundled drawables. For "beltara_nc_icon" the chain is: app drawable, then
     * "ic_launcher_background", then ic_notification_small. Raw lookups get no fallback and may
     * return 0.
     */
    private int getLocalResource(String name, String type) {
        int resource = sResources.getIdentifier(name, type, sPackageName);

        if (resource == 0 && !type.equals("raw")) {
            if (name.startsWith("beltara_multimessage_indicator")) {
                resource = R.drawable.beltara_multimessage_indicator;
            } else if (name.startsWith("beltara_multimessage_arrow_next")) {
                resource = R.drawable.beltara_multimessage_arrow_next;
            } else if (name.startsWith("beltara_multimessage_arrow_previous")) {
                resource = R.drawable.beltara_multimessage_arrow_previous;
            } else if (name.startsWith("beltara_nc_icon")) {
                resource = getLocalResource("ic_launcher_background", "drawable");
            } else if (name.startsWith("ic_launcher_background")) {
                resource = R.drawable.ic_notification_small;
            }
        }
        return resource;
    }

    /**
     * A missing index means the first page.
     */
    private int getMultiMessageIndex(Bundle bundle) {
        if (!bundle.containsKey("beltara_m_m_index")) return 0;
        return bundle.getInt("beltara_m_m_index");
    }

    /**
     * A stored bundle id wins over the message's own id, so all pages of a multi-message
     * notification post under the same id and replace each other.
     */
    private int getNotificationId(Bundle bundle, BeltaraNotificationObject message) {
        if (bundle.containsKey(".BELTARA_NOTIFICATION_ID")) {
            return bundle.getInt(".BELTARA_NOTIFICATION_ID");
        }
        return message.getNotificationId();
    }

    /**
     * Get a pendingIntent associated with a button on a notification.
     *
     * @param notificationId The notification id the button's notification.
     * @return A button's pendingIntent.
     */
    private PendingIntent getPendingIntentForButtonClickAction(int notificationId, int index, BeltaraNotificationObject beltaraObject, String actions, String url) {
        // The button position picks the broadcast action: 0 is YES, 1 is NO and any later index is
        // CUSTOM. Only the first button carries the full notification object; every button carries
        // its action string and url.
        BeltaraLogUtils.d(TAG, "getPendingIntentForButtonClickAction() called with: notificationId = [" + notificationId + "], index = [" + index + "], singleAction = [" + actions + "], url = [" + url + "]");
        if (mApplicationContext != null) {
            final Intent actionIntent = new Intent(mApplicationContext, BeltaraNotificationActions.class);
            final String baseAction;
            switch (index) {
                case 0:
                    baseAction = ".BELTARA_NOTIFICATION_BUTTON_ACTION_YES";
                    break;
                case 1:
                    baseAction = ".BELTARA_NOTIFICATION_BUTTON_ACTION_NO";
                    break;
                default:
                    baseAction = ".BELTARA_NOTIFICATION_BUTTON_ACTION_CUSTOM";
                    break;
            }
            actionIntent.setAction(BeltaraUtils.getPackage(mApplicationContext) + baseAction);
            actionIntent.putExtra(".BELTARA_NOTIFICATION_ID", notificationId);
            if (index == 0) {
                actionIntent.putExtra("beltara_object", beltaraObject);
            }

            //Add additional fields
            actionIntent.putExtra("actions", actions);
            actionIntent.putExtra("url", url);
            // All buttons of one notification share the notification id as request code, so only
            // the action string separates their PendingIntents.
            return PendingIntent.getBroadcast(mApplicationContext, notificationId, actionIntent, 0);
        }
        return null;
    }

    /**
     * Writes the target index and direction (1 previous, 2 next) into the bundle passed in, so the
     * caller's bundle is changed by each call. A random request code with FLAG_UPDATE_CURRENT
     * keeps the previous and next intents from resolving to one PendingIntent.
     */
    @Nullable
    private PendingIntent getPendingIntentForMultiMessageAction(Context ctx, Bundle bundle, int index, int direction) {
        if (mApplicationContext != null) {
            final Intent actionIntent = new Intent(BeltaraUtils.getPackage(mApplicationContext) + ".BELTARA_NOTIFICATION_ACTION_MULTI_MESSAGE").setClass(ctx, BeltaraNotificationActions.class);
            bundle.putInt("beltara_m_m_direction", direction);
            bundle.putInt("beltara_m_m_index", index);
            actionIntent.putExtra("beltara_m_m_extras", bundle);
            Random random = new Random();
            return PendingIntent.getBroadcast(ctx, random.nextInt(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    /**
     * Resolves through getLocalResource's fallback chain, ending at the bundled small icon when
     * the app defines neither drawable.
     */
    private int getSmallIcon() {
        int icon = getLocalResource("beltara_nc_icon", "drawable");
        return icon;
    }

    private Uri getSound(BeltaraNotificationObject beltaraObject) {
        if (beltaraObject.getSilent() == 1) {
            return null;
        }
        int resourceId = getLocalResource(beltaraObject.getSound(), "raw");
        Uri soundUri;
        if (resourceId == 0) {
            //If a local sound resource is not found, get default notification sound
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            soundUri = Uri.parse("android.resource://" + sPackageName + "/" + resourceId);
        }
        return soundUri;
    }

    /**
     * A value starting with "#" is parsed with Color.parseColor, which throws on malformed hex.
     * Otherwise the named color resource is used, and 0 when the app does not define it.
     */
    private int getTextColor(String hexColor, String defaultColorRes) {
        if (!hexColor.equals("") && hexColor.length() != 0 && hexColor.startsWith("#")) {
            return Color.parseColor(hexColor);
        } else {
            int titleColor = sResources.getIdentifier(defaultColorRes, "color", sPackageName);
            if (titleColor != 0) {
                return sResources.getColor(titleColor);
            } else {
                return 0;
            }
        }
    }

    /**
     * Only getSilent() == 0 yields the message's pattern; 1 or any other value yields null.
     * Silence elsewhere is tested with == 1, so a value outside 0 and 1 keeps sound but loses
     * vibration.
     */
    private long[] getVibration(BeltaraNotificationObject beltaraObject) {
        if (beltaraObject.getSilent() == 0) {
            return beltaraObject.getVibration();
        }
        return null;
    }

    /**
     * Returns whether notifications from a specific channel are enabled. Apps can
     * conditionally disable notifications on a channel by channel basis.
     *
     * @param channelId The channel ID.
     * @return Whether notifications from this channel are enabled for display.
     */
    private static boolean isNotificationChannelEnabled(Context context, @Nullable String channelId) {
        // On API 26+ an empty id counts as disabled, while a channel that does not exist yet
        // counts as enabled because it has not been turned off. Below API 26 there are no
        // channels, so the app-wide switch answers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                return false;
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                return true;
            }
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Assembles the single-message builder: custom collapsed and expanded views, click and dismiss
     * broadcasts keyed by the notification id, and the channel from createNotificationChannel.
     * Action buttons are added from the message's JSON array in array order, which also decides
     * their YES/NO/CUSTOM action.
     */
    private NotificationCompat.Builder notificationBuilder(int notificationId, BeltaraNotificationObject beltaraObject) {
        BeltaraLogUtils.d(TAG, "buildNotification() notificationId: " + notificationId);
        RemoteViews collapsedView = buildCollapsedView(beltaraObject);
        RemoteViews expandedView = buildExpandedView(beltaraObject);
        //On API 21 and below set the default color on titles and descriptions
        colorNotificationIfNeed(collapsedView, expandedView);
        PendingIntent pIntent = getIntentClickAction(notificationId, beltaraObject);
        PendingIntent pIntentDismiss = getIntentDeleteAction(notificationId);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(mApplicationContext, createNotificationChannel(beltaraObject))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(beltaraObject.getTitle())
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true)
                .setColor(getTextColor(beltaraObject.getAppNameColor(), "beltara_nc_name_color"))
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setContentIntent(pIntent)
                .setDeleteIntent(pIntentDismiss)
                .setOnlyAlertOnce(true)
                .setSound(getSound(beltaraObject))
                .setVibrate(getVibration(beltaraObject));

        // Each array entry may omit title, action or url; missing fields become empty strings. A
        // JSONException stops adding buttons, keeps those already added, and still returns the
        // builder.
        if (beltaraObject.getActions().length() > 0) {
            JSONArray actionsArray;
            try {
                actionsArray = new JSONArray(beltaraObject.getActions());
                for (int i = 0; i < actionsArray.length(); i++) {
                    String title = "";
                    String action = "";
                    String url = "";
                    if (actionsArray.getJSONObject(i).has("title")) {
                        title = actionsArray.getJSONObject(i).getString("title");
                    }
                    if (actionsArray.getJSONObject(i).has("action")) {
                        action = actionsArray.getJSONObject(i).getString("action");
                    }
                    if (actionsArray.getJSONObject(i).has("url")) {
                        url = actionsArray.getJSONObject(i).getString("url");
                    }
                    PendingIntent pendingIntentButton = getPendingIntentForButtonClickAction(notificationId, i, beltaraObject, action, url);
                    mNotificationBuilder.addAction(R.drawable.ic_notification_small, title, pendingIntentButton);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mNotificationBuilder;
    }

    /**
     * Renders one page of a multi-message notification. With a null message the page at position
     * is read from the bundle, which also refreshes mMultiMessageCount. The impression tracker
     * fires before the context check, so it runs even when nothing can be posted. Any exception is
     * logged and reported with postCrash instead of being thrown.
     */
    private void renderMultiMessageNotification(Bundle bundle, BeltaraNotificationObject message, int position) {
        BeltaraLogUtils.d(TAG, "renderMultiMessageNotification() called with: position = [" + position + "]");
        try {
            if (message == null) {
                message = createNotificationObjectFromBundle(bundle, position);
            }
            if (message == null) {
                BeltaraLogUtils.e("BeltaraNotificationObject not created!");
                return;
            }
            //If custom track is set to true, don't track in renderer
            if (!BeltaraHoood.notification().isCustomTrack() && URLUtil.isValidUrl(message.getImpTracker())) {
                BeltaraRequest.getTracker(message.getImpTracker());
            }
            if (mApplicationContext == null) {
                return;
            }
            // Unlike the single path, title and description go into the standard content fields;
            // the custom views come from setStyle.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mApplicationContext, createNotificationChannel(message))
                    .setAutoCancel(true);
            // Taken from the bundle first, so navigating pages keeps the first message's id and
            // replaces the shown notification.
            int notificationId = getNotificationId(bundle, message);
            //notification click intent
            builder.setContentIntent(getIntentClickAction(0, message));
            //notification dismiss intent
            builder.setDeleteIntent(getIntentDeleteAction(notificationId));
            builder.setSmallIcon(getSmallIcon());
            builder.setContentTitle(message.getTitle());
            builder.setContentText(message.getDescription());
            builder.setColor(getTextColor(message.getAppNameColor(), "beltara_nc_name_color"));
            //set notification style
            setStyle(message, bundle, builder);
            // Previous notifications are always kept here, so tag-based cancelling never runs for
            // multi-message notifications.
            buildNotification(builder, notificationId, message, true);
        } catch (Exception e) {
            BeltaraLogUtils.e(e.getMessage());
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        }
    }

    /**
     * Render a single notification
     *
     * @param beltaraNotificationObject the notification object to be created
     * @param shouldKeepPrevious       indicates if multiple messages with the same tag should be cancelled or not
     */
    public void renderSingleNotification(BeltaraNotificationObject beltaraNotificationObject, boolean shouldKeepPrevious) {
        BeltaraLogUtils.d(TAG, "renderSingleNotification() called with: beltaraNotificationObject = [" + beltaraNotificationObject + "]");
        //If custom track is set to true, don't track in renderer
        if (!BeltaraHoood.notification().isCustomTrack() && URLUtil.isValidUrl(beltaraNotificationObject.getImpTracker())) {
            BeltaraRequest.getTracker(beltaraNotificationObject.getImpTracker());
        }
        //If custom layout is set to true, don't render and return
        if (!BeltaraHoood.notification().isCustomLayout()) {
            // Reached only when custom layout is off; otherwise this method posts nothing and only
            // the tracker call above runs.
            int notificationId = beltaraNotificationObject.getNotificationId();
            buildNotification(notificationBuilder(notificationId, beltaraNotificationObject), notificationId, beltaraNotificationObject, shouldKeepPrevious);
        }
    }

    /**
     * Entry point for re-rendering a page from a bundle, for example one carried in a
     * multi-message broadcast, with the message read from the bundle at position.
     */
    public void renderMultiMessageNotification(Bundle bundle, int position) {
        renderMultiMessageNotification(bundle, null, position);
    }

    /**
     * Create a multi message notification from a list of notifications.
     *  @param multiMessageList The list of notification to be rendered.
     * @param message The root notification of the list
     * @param size number of the MultiNotifications to be rendered
     */
    public void createMultiMessageNotification(ArrayList<BeltaraNotificationObject> multiMessageList, BeltaraNotificationObject message, int size) {
        BeltaraLogUtils.d(TAG, "createMultiMessageNotification() called with: multiMessageList size = [" + multiMessageList.size() + "]");
        try {
            //parse messages list to extract extras
            mMultiMessageCount = size;
            // The count is set from size before rendering; when a message is passed in it is
            // rendered as page 0 without reading the list, so size alone decides the page count
            // for the index arithmetic.
            Bundle bundle = createNotificationExtrasBundleFromJson(multiMessageList);
            renderMultiMessageNotification(bundle, message, 0);
        } catch (Exception e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.getMessage());
            BeltaraLogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Posts caller-built views with the same intents, sound and vibration as the single path, but
     * adds no action buttons, no accent color and no pre-API-21 recoloring. It always cancels
     * earlier notifications with the same tag.
     */
    public void createCustomUserNotification(RemoteViews collapsedView, RemoteViews expandedView, BeltaraNotificationObject message) {
        BeltaraLogUtils.d(TAG, "createCustomUserNotification()");
        int notificationId = message.getNotificationId();
        PendingIntent pIntent = getIntentClickAction(notificationId, message);
        PendingIntent pIntentDismiss = getIntentDeleteAction(notificationId);
        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(mApplicationContext, createNotificationChannel(message))
                        .setSmallIcon(getSmallIcon())
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setContentTitle(message.getTitle())
                        .setContentIntent(pIntent)
                        .setDeleteIntent(pIntentDismiss)
                        .setAutoCancel(true)
                        .setCustomContentView(collapsedView)
                        .setOnlyAlertOnce(true)
                        .setCustomBigContentView(expandedView)
                        .setSound(getSound(message))
                        .setVibrate(getVibration(message));
        buildNotification(mNotificationBuilder, notificationId, message, false);
    }

    /**
     * Fills the title, subtitle and big icon of a multi-message view; a null bitmap shows the
     * bundled placeholder instead of leaving the image empty.
     */
    private void setExpandedMultiMessageContent(RemoteViews rv, BeltaraNotificationObject messageJson, Bitmap multiMessageIcon) {
        String title = messageJson.getTitle();
        String text = messageJson.getDescription();
        rv.setTextViewText(R.id.message_title, title);
        setTextColor(rv, R.id.message_title, messageJson.getTitleColor(), "beltara_nc_title_color");
        rv.setTextViewText(R.id.message_subtitle, text);
        setTextColor(rv, R.id.message_subtitle, messageJson.getDescriptionColor(), "beltara_nc_text_color");
        if (multiMessageIcon == null) {
            rv.setImageViewResource(R.id.message_big_icon, R.drawable.placeholder);
        } else {
            rv.setImageViewBitmap(R.id.message_big_icon, multiMessageIcon);
        }
    }

    /**
     * Builds the collapsed multi-message view with the message icon and indicator and sets it as
     * the collapsed content; nothing changes when the context is null.
     */
    private void setLargeIconIfSupported(Context context, NotificationCompat.Builder builder, BeltaraNotificationObject message) {
        if (context != null) {
            RemoteViews views = createMultiMessageCollapsedView(context, message);
            setExpandedMultiMessageContent(views, message, getIcon(message.getIcon()));
            setMultiMessageIndicatorIcon(views, message);
            builder.setCustomContentView(views);
        }
    }

    /**
     * For each arrow, a local resource name is used directly; otherwise the url is loaded without
     * a placeholder, and a failed load falls back to the bundled arrow drawable. Any exception is
     * only printed, leaving the arrows as the layout defines them.
     */
    private void setMultiMessageArrows(RemoteViews rv, BeltaraNotificationObject message) {
        try {
            Bitmap arrow;
            int defaultIcon;
            String iconUrl;
            if (message.isLocalResource(message.getMultiMessagePrevious())) {
                //We have a local resource
                iconUrl = message.getMultiMessagePrevious();
                defaultIcon = getLocalResource(iconUrl, "drawable");
                rv.setImageViewResource(R.id.previous_message, defaultIcon);
            } else {
                iconUrl = message.getMultiMessagePrevious();
                arrow = getBitmap(iconUrl, BeltaraImageHelper.ICON, false);
                if (arrow != null) {
                    //We have a remote resource
                    rv.setImageViewBitmap(R.id.previous_message, arrow);
                } else {
                    //We don't have a remote resource
                    defaultIcon = getLocalResource("beltara_multimessage_arrow_previous", "drawable");
                    rv.setImageViewResource(R.id.previous_message, defaultIcon);
                }
            }
            if (message.isLocalResource(message.getMultiMessageNext())) {
                //We have a local resource
                iconUrl = message.getMultiMessageNext();
                defaultIcon = getLocalResource(iconUrl, "drawable");
                rv.setImageViewResource(R.id.next_message, defaultIcon);
            } else {
                iconUrl = message.getMultiMessageNext();
                arrow = getBitmap(iconUrl, BeltaraImageHelper.ICON, false);
                if (arrow != null) {
                    //We have a remote resource
                    rv.setImageViewBitmap(R.id.next_message, arrow);
                } else {
                    //We don't have a remote resource
                    defaultIcon = getLocalResource("beltara_multimessage_arrow_next", "drawable");
                    rv.setImageViewResource(R.id.next_message, defaultIcon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-way choice as the arrows: local resource name, remote bitmap without placeholder,
     * else the bundled indicator drawable.
     */
    private void setMultiMessageIndicatorIcon(RemoteViews rv, BeltaraNotificationObject message) {
        if (message.isLocalResource(message.getMultiMessageIndicator())) {
            //We have a local resource
            String iconUrl = message.getMultiMessageIndicator();
            int defaultIcon = getLocalResource(iconUrl, "drawable");
            rv.setImageViewResource(R.id.mm_icon, defaultIcon);
        } else {
            //Try to get the remote resource
            String iconUrl = message.getMultiMessageIndicator();
            Bitmap indicatorIcon = getBitmap(iconUrl, BeltaraImageHelper.ICON, false);
            if (indicatorIcon != null) {
                //We have a remote resource
                rv.setImageViewBitmap(R.id.mm_icon, indicatorIcon);
            } else {
                //We don't have a remote resource
                int defaultIcon = getLocalResource("beltara_multimessage_indicator", "drawable");
                rv.setImageViewResource(R.id.mm_icon, defaultIcon);
            }
        }
    }

    /**
     * Media-style variant: previous and next become standard actions tied to the app's media
     * session, and the banner image becomes the large icon.
     */
    private void setMultiMessageMediaStyle(BeltaraNotificationObject messageJson, Bundle bundle, NotificationCompat.Builder builder) {
        int index = getMultiMessageIndex(bundle);
        if (mApplicationContext == null) {
            return;
        }
        // Indexes wrap around the list. With 3 pages and index 0, next is (0+1)%3 = 1 and previous
        // is (0-1+3)%3 = 2; adding the count first keeps the result non-negative.
        int nextIndex = (index + 1) % mMultiMessageCount;
        int previousIndex = (index - 1 + mMultiMessageCount) % mMultiMessageCount;
        PendingIntent previousIntent = getPendingIntentForMultiMessageAction(mApplicationContext, bundle, previousIndex, 1);
        PendingIntent nextIntent = getPendingIntentForMultiMessageAction(mApplicationContext, bundle, nextIndex, 2);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The previous action must be added before next, because setShowActionsInCompactView(0, 1)
        // refers to actions by the order they were added.
        builder.addAction(R.drawable.beltara_multimessage_arrow_previous, mApplicationContext.getString(R.string.beltara_nc_media_previous), previousIntent);
        builder.addAction(R.drawable.beltara_multimessage_arrow_next, mApplicationContext.getString(R.string.beltara_nc_media_next), nextIntent);
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1)
                .setMediaSession(BeltaraHoood.getMediaSessionCompat().getSessionToken());
        builder.setStyle(style);
        builder.setLargeIcon(getImage(messageJson.getImage()));
        builder.setOnlyAlertOnce(true);
        builder.setSound(getSound(messageJson));
        builder.setVibrate(getVibration(messageJson));
    }

    /**
     * Fills the builder directly: the expanded view gets the banner and previous/next click
     * intents, and the collapsed view comes from setLargeIconIfSupported. The returned style is a
     * fresh DecoratedCustomViewStyle with no settings of its own.
     */
    private NotificationCompat.DecoratedCustomViewStyle setMultiMessageStyle(BeltaraNotificationObject message, Bundle bundle, NotificationCompat.Builder builder) {
        NotificationCompat.DecoratedCustomViewStyle multiMessageStyle = new NotificationCompat.DecoratedCustomViewStyle();
        if (mApplicationContext != null) {
            int index = getMultiMessageIndex(bundle);
            RemoteViews rv = createMultiMessageExpandedView(mApplicationContext, message);
            setExpandedMultiMessageContent(rv, message, getImage(message.getImage()));
            int nextIndex = (index + 1) % mMultiMessageCount;
            int previousIndex = (index - 1 + mMultiMessageCount) % mMultiMessageCount;
            PendingIntent previousIntent = getPendingIntentForMultiMessageAction(mApplicationContext, bundle, previousIndex, 1);
            rv.setOnClickPendingIntent(R.id.previous_message, previousIntent);
            PendingIntent nextIntent = getPendingIntentForMultiMessageAction(mApplicationContext, bundle, nextIndex, 2);
            rv.setOnClickPendingIntent(R.id.next_message, nextIntent);

            builder.setCustomBigContentView(rv);
            setLargeIconIfSupported(mApplicationContext, builder, message);
            builder.setOnlyAlertOnce(true);
            builder.setSound(getSound(message));
            builder.setVibrate(getVibration(message));

            // Arrow images are applied last, after the click intents are already attached to the
            // same view ids.
            setMultiMessageArrows(rv, message);
        }
        return multiMessageStyle;
    }

    /**
     * Media style is used only when the message names a style and the media session library is
     * present; otherwise the decorated custom view style is used.
     */
    private void setStyle(BeltaraNotificationObject message, Bundle bundle, NotificationCompat.Builder builder) {
        if (!message.getStyle().equals("") && BeltaraUtils.isMediaSessionCompatPresent()) {
            setMultiMessageMediaStyle(message, bundle, builder);
        } else {
            builder.setStyle(setMultiMessageStyle(message, bundle, builder));
        }
    }

    /**
     * Same color choice as getTextColor, but when neither a hex value nor the default resource is
     * available the view keeps its layout color.
     */
    private void setTextColor(RemoteViews rv, int id, String hexColor, String defaultColorRes) {
        if (!hexColor.equals("") && hexColor.length() != 0 && hexColor.startsWith("#")) {
            rv.setTextColor(id, Color.parseColor(hexColor));
        } else {
            int titleColor = sResources.getIdentifier(defaultColorRes, "color", sPackageName);
            if (titleColor != 0) rv.setTextColor(id, sResources.getColor(titleColor));
        }
    }
}
