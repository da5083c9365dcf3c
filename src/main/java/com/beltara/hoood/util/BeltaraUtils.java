/*
 * Static helpers that read this app's manifest meta-data, send push-notification events as
 * broadcasts, and check device and library state. Every broadcast sender works the same way:
 * getNotificationReceiver reads the receiver class name from meta-data, and getPackage cuts off
 * its last segment to form an action prefix. A private helper then adds an event suffix, and the
 * intent is addressed to that receiver class before sendBroadcast. The class itself holds no
 * state; the queued-request and badge counters live in BeltaraPrefManager, and several methods
 * read the global context and builder from BeltaraHoood. Most failures are caught and printed,
 * sometimes reported through BeltaraRequest.postCrash, and end in an empty string, null, zero or
 * false.
 */
package com.beltara.hoood.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraNotificationParser;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.notifications.BeltaraNotificationObject;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BeltaraUtils {

    // Log tag
    private static final String TAG = "BeltaraUtils";

    /**
     * Returns the event suffix of an intent action built by the get*Beltara* helpers below, or null
     * when the intent has no action.
     */
    public static String notification(Context context, Intent intent){
        // When no receiver meta-data exists, getPackage returns "", and replacing "" with ""
        // leaves the string unchanged, so the full action is returned instead of a suffix.
        String action = getPackage(context);
        String key = intent.getAction();

        // This check must stay before the replace, because calling replace on a null action would
        // throw a NullPointerException.
        if (key == null)
            return null;

        // Strips the receiver package prefix from the action, so "a.b.BELTARA_NOTIFICATION_CLICK"
        // becomes ".BELTARA_NOTIFICATION_CLICK" with the leading dot kept. Callers comparing
        // against a suffix must include that dot.
        key = key.replace(action, "");
        return key;
    }

    /**
     * Returns the receiver class name from meta-data with its last dot-separated segment removed.
     * For example, "com.example.app.PushReceiver" gives "com.example.app". Every action built by
     * the helpers below starts with this prefix. A value with no dot makes lastIndexOf return -1,
     * so substring throws; that lands in the generic catch, which posts a crash and returns "".
     */
    public static String getPackage(Context context) {

        try {

            // GET_META_DATA is needed for metaData to be filled in. If the manifest declares no
            // meta-data, the bundle is null and getString throws a NullPointerException, which is
            // caught below.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String receiver = bundle.getString("com.beltara.BeltaraReceiver");

            if (receiver == null) {
                BeltaraLogUtils.e(TAG,"No receiver provided.");
                return "";
            }

            BeltaraLogUtils.d(TAG,"getPackage() Receiver: " + receiver );

            return receiver.substring(0, receiver.lastIndexOf("."));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        }

        return "";
    }

    /**
     * Each private builder joins the prefix from getPackage with a fixed suffix, and
     * notification() strips that prefix back off. Every call re-reads the package meta-data,
     * because nothing is cached.
     */
    private static String getBeltaraActionButtons(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_ACTION_BUTTONS";
        return pref;
    }

    private static String getBeltaraNotificationReceived(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_RECEIVED";
        return pref;
    }

    private static String getBeltaraNotificationStoryReceived(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_MULTI_MESSAGE_RECEIVED";
        return pref;
    }

    private static String getBeltaraNotificationClick(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_CLICK";
        return pref;
    }

    private static String getBeltaraNotificationDismissed(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_DISMISSED";
        return pref;
    }

    private static String getBeltaraUserAction(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_CUSTOM_ACTION";
        return pref;
    }

    private static String getCustomNotificationReceived(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_USER";
        return pref;
    }

    private static String getTokenRefresh(Context context) {
        String pref = getPackage(context);
        pref += ".BELTARA_NOTIFICATION_TOKEN";
        return pref;
    }

    /**
     * A null context gives the empty string, not null, so callers comparing against "" cover both
     * cases.
     */
    @Nullable
    public static String getAppPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        }

        return "";
    }

    /**
     * Takes its context from BeltaraHoood rather than a parameter, so nothing is sent while that
     * global context is null. The token travels as the "token" extra.
     */
    public static void sendEventTokenRefresh(String token) {
        BeltaraLogUtils.d(TAG,"sendEventTokenRefresh() called with: context = [" + BeltaraHoood.getContext() + "], token = [" + token + "]");

        Context context = BeltaraHoood.getContext();

        if (context != null) {
            String receiver = getNotificationReceiver(BeltaraHoood.getContext());
            if (!receiver.equals("")) {
                Intent intent = new Intent(getTokenRefresh(context));
                intent.putExtra("token", token);
                // Naming the component makes this an explicit broadcast, delivered only to the
                // declared receiver class inside this app's own package, so a manifest-registered
                // receiver gets it without an intent filter match.
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends no extras; the receiver can tell a dismissal only from the action suffix.
     */
    public static void sendNotificationDismissed(Context context) {
        BeltaraLogUtils.d(TAG,"sendNotificationDismissed() called with: context = [" + context + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationDismissed(context));
                BeltaraLogUtils.i(TAG, "sendNotificationDismissed: [" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Uses the same "beltara_object" key as the click event, so a receiver must check the action
     * suffix to tell a received message from a click.
     */
    public static void sendBeltaraMessageReceived(Context context, BeltaraNotificationObject object) {
        BeltaraLogUtils.d(TAG,"sendBeltaraMessageReceived() called with: context = [" + context + "], object = [" + object + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationReceived(context));
                intent.putExtra("beltara_object", object);
                BeltaraLogUtils.i(TAG, "sendBeltaraMessageReceived: [" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Forwards the whole RemoteMessage, unparsed, under "beltara_user_notification_object" with
     * the ".BELTARA_NOTIFICATION_USER" suffix.
     */
    public static void sendCustomMessageReceived(Context context, RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG,"sendCustomMessageReceived() called with: context = [" + context + "], remoteMessage = [" + remoteMessage + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getCustomNotificationReceived(context));
                intent.putExtra("beltara_user_notification_object", remoteMessage);
                BeltaraLogUtils.i(TAG, "sendCustomMessageReceived: [" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    public static void sendBeltaraMultiMessageReceived(Context context, ArrayList<BeltaraNotificationObject> notificationObjects) {
        BeltaraLogUtils.d(TAG,"sendBeltaraMultiMessageReceived() called with: context = [" + context + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationStoryReceived(context));
                // The list goes out as a parcelable array list, so BeltaraNotificationObject has to
                // stay Parcelable for this extra.
                intent.putParcelableArrayListExtra("beltara_m_m_extras", notificationObjects);
                BeltaraLogUtils.i(TAG, "sendBeltaraMultiMessageReceived: [" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * The action-button payload is passed as a plain string under "beltara_action_buttons"; any
     * parsing is left to the receiver.
     */
    public static void sendBeltaraActionButtons(Context context, String message) {
        BeltaraLogUtils.d(TAG,"sendBeltaraActions() called with: context = [" + context + "], object = [" + message + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getBeltaraActionButtons(context));
                intent.putExtra("beltara_action_buttons", message);
                BeltaraLogUtils.i(TAG, "sendBeltaraActionButtons: [" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Same path as the other senders, with the message string under "beltara_custom_action" and
     * the ".BELTARA_NOTIFICATION_CUSTOM_ACTION" suffix.
     */
    public static void sendBeltaraCustomAction(Context context, String message) {
        BeltaraLogUtils.d(TAG,"sendBeltaraCustomAction() called with: context = [" + context + "], object = [" + message + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getBeltaraUserAction(context));
                intent.putExtra("beltara_custom_action", message);
                BeltaraLogUtils.i(TAG, "sendBeltaraCustomAction:[" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * The click broadcast reuses the "beltara_object" extra key and differs from the received
     * event only in its ".BELTARA_NOTIFICATION_CLICK" suffix.
     */
    public static void sendNotificationClicked(Context context, BeltaraNotificationObject object) {
        BeltaraLogUtils.d(TAG,"sendNotificationClicked() called with: context = [" + context + "], object = [" + object + "]");

        if (context != null) {
            String receiver = getNotificationReceiver(context);
            if (!receiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationClick(context));
                intent.putExtra("beltara_object", object);
                BeltaraLogUtils.i(TAG, "sendNotificationClicked: [" + receiver + "]");
                intent.setComponent(new ComponentName(context, receiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Detects Firebase by loading classes through reflection, so the check works even when those
     * classes are missing from the classpath. All three must load; the first missing one jumps to
     * the catch and returns false.
     */
    public static boolean isFirebasePresent() {
        try {
            // Firebase
            Class.forName("com.google.firebase.FirebaseApp");
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            return true;
        } catch (ClassNotFoundException e) {
            BeltaraLogUtils.e(TAG,"No Firebase Present! " + e);
            return false;
        }
    }

    /**
     * Checks only this exact class name; the result is true only when a class with that fully
     * qualified name can be loaded.
     */
    public static boolean isMediaSessionCompatPresent() {
        try {
            Class.forName("android.support.v4.media.session.MediaSessionCompat");
            return true;
        } catch (ClassNotFoundException e) {
            BeltaraLogUtils.e(TAG,"No MediaSessionCompat!" + e);
            return false;
        }
    }

    /**
     * The only caller is isGooglePlayServicesAvailable; all four location and availability classes
     * must be present for a true result.
     */
    private static boolean isGmsLocationPresent() {
        try {
            Class.forName("com.google.android.gms.location.FusedLocationProviderClient");
            Class.forName("com.google.android.gms.location.LocationServices");
            Class.forName("com.google.android.gms.location.LocationRequest");
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            return true;
        } catch (ClassNotFoundException e) {
            BeltaraLogUtils.e(TAG,"No gms location! " + e);
            return false;
        }
    }

    /**
     * The steps run in order. A null context returns false first. The class probe runs next, so
     * GoogleApiAvailability is only called when those classes exist. Any result other than SUCCESS
     * returns false. An exception from the availability call falls through to the final false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (context == null)
            return false;

        try {
            // Is gms present!
            if (!isGmsLocationPresent())
                return false;

            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                BeltaraLogUtils.e(TAG,"Google Play services is unavailable.");
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns "" when the package lookup fails. If the manifest defines no version name, the
     * returned versionName itself can be null.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns null when the package has no launcher activity, so callers must check for null. The
     * context must not be null, because there is no check or catch for it here.
     */
    public static ComponentName getComponent(Context context) {

        ComponentName componentName;

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            BeltaraLogUtils.e(TAG,"Unable to find launch intent for package "+context.getPackageName());
            return null;
        } else {
            componentName = intent.getComponent();
        }

        return componentName;
    }

    /**
     * Free bytes on the data partition, computed as availableBlocks * blockSize and returned as 0
     * when StatFs fails. Both locals are long, so the int values from the old getters are widened
     * before the multiply. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which
     * would overflow an int.
     */
    public static long getAvailableInternalMemorySize() {
        long result = 0;
        try {
            File path = Environment.getDataDirectory();

            long blockSize;
            long availableBlocks;

            StatFs stat = new StatFs(path.getPath());

            // Android API >= 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The long getters exist only from API 18; older devices fall back to the int
                // getters in the else branch.
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            result = availableBlocks * blockSize;

        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as the available-size method, but multiplies the total block count, so the
     * result is the partition's capacity in bytes, or 0 on failure.
     */
    public static long getTotalInternalMemorySize() {
        long result = 0;

        try {
            File path = Environment.getDataDirectory();

            long blockSize;
            long totalBlocks;

            StatFs stat = new StatFs(path.getPath());

            // Android API >= 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }

            result = totalBlocks * blockSize;

        }  catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the "com.beltara.ApiKey" meta-data. A missing key is thrown as NameNotFoundException
     * so that it goes through the same print-and-postCrash path as a failed package lookup.
     * Callers get "" for every failure.
     */
    public static String getApiKey(Context context) {

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String apik = bundle.getString("com.beltara.ApiKey");

            if (apik == null)
                throw new PackageManager.NameNotFoundException("No api key provided.");

            return apik;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        }

        return "";
    }


    /**
     * Returns null for "" without trying to parse, and null for text that is not valid JSON. A
     * null argument throws from equals, because that call is outside the try.
     */
    public static JSONObject createJsonObject(String value) {

        if (!value.equals("")) {
            try {
                return new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the full receiver class name from the same meta-data key that getPackage trims.
     * Every sender treats "" as the signal to skip the broadcast and log an error.
     */
    public static String getNotificationReceiver(Context context) {

        BeltaraLogUtils.d(TAG,"getNotificationReceiver() called.");

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String receiver = bundle.getString("com.beltara.BeltaraReceiver");

            if (receiver == null) {
                BeltaraLogUtils.e(TAG,"No receiver provided.");
                return "";
            }
            BeltaraLogUtils.d(TAG,"getNotificationReceiver() returned: " + receiver);
            return receiver;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        }

        return "";
    }

    /**
     * Replays requests that were counted while offline. A stored count from 1 to 9 posts
     * postActivity(code) that many times and then resets the count to 0. A count of 10 or more
     * returns at once and leaves the count unchanged. Zero or negative does nothing. For example,
     * a stored 3 gives three postActivity calls followed by a reset; a stored 12 gives no calls
     * and stays 12.
     */
    public static void sendRequests(int code) {
        try {
            final int AMPLIFY = 9;
            int number = BeltaraPrefManager.getCountRequests();

            BeltaraLogUtils.i(TAG,"Number: " + number + ", Code: " + code);

            if (number > 0) {
                if (number > AMPLIFY)
                    return;

                for (int i = 0; i < number; i++) {
                    BeltaraRequest.postActivity(code);
                }
                // The reset comes after the loop, so an exception from postActivity partway
                // through skips it and the full count is kept for the next call.
                BeltaraPrefManager.setCountRequests(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to the stored counter only when no network is detected and the exception text contains
     * UnknownHostException. A null context counts as offline, so matching exceptions are still
     * counted. A null exception throws at toString.
     */
    public static void countRequests(Exception e, Context context) {
        if (!isNetworkAvailable(context)) {
            if (e.toString().contains("java.net.UnknownHostException")) {
                BeltaraPrefManager.setCountRequests(BeltaraPrefManager.getCountRequests() + 1);
            }
        }
    }

    /**
     * On API 28 and above, reads the active network's capabilities and returns true only for
     * cellular, Wi-Fi or Ethernet transports; any other transport returns false. Null capabilities
     * fall through to the final false. Below API 28, the NetworkInfo connected state decides.
     * Exceptions also give false.
     */
    private static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                // Android API 28+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                            return true;

                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                            return true;

                        return nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                } else {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    return (activeNetwork != null && activeNetwork.isConnected());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Converts the data map to JSON, then parses the "notification" entry as a second JSON string.
     * The message counts when that inner object has any of the keys c, a, n, e, gl or bl. For
     * example, data {"notification": "{\"c\":1}"} gives true. A malformed inner string returns
     * false. Other failures, such as a null message, post a crash and return false.
     */
    public static boolean isBeltaraMessage(RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG,"isBeltaraMessage() called with: remoteMessage = [" + remoteMessage + "]");

        try {
            JSONObject json = new JSONObject(remoteMessage.getData());
            if (json.has("notification")) {
                try {
                    JSONObject object = new JSONObject(json.getString("notification"));
                    BeltaraLogUtils.i(TAG,"isBeltaraMessage() JSON: " + object);
                    return object.has("c") || object.has("a") || object.has("n") || object.has("e") || object.has("gl") || object.has("bl");
                } catch (JSONException e) {
                    BeltaraLogUtils.e(TAG,"isBeltaraMessage: Unable to parse remote message", e);
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (Exception e) {
            BeltaraRequest.postCrash(e.getMessage());
        }

        return false;
    }

    /**
     * The push-disabled check comes before the context check, so BeltaraHoood.getBuilder() must
     * already be non-null; nothing catches a failure there. The actual parsing and display are
     * handed to BeltaraNotificationParser.
     */
    public static void sentNotificationMessage(RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG,"sentNotificationMessage() called with: context = [" + BeltaraHoood.getContext() + "], remoteMessage = [" + remoteMessage + "]");

        if (BeltaraHoood.getBuilder().isPushDisabled()) {
            BeltaraLogUtils.w(TAG,"Push is not enabled!");
            return;
        }

        Context context = BeltaraHoood.getContext();
        if (context != null) {
            BeltaraNotificationParser parser = new BeltaraNotificationParser(context);
            parser.parseRemoteMessage(remoteMessage);
        } else {
            BeltaraLogUtils.e(TAG,"Context is null!");
        }
    }

    /**
     * Compares with the stored count so the launcher badge is only touched when something changes.
     * When badges are disabled, a non-zero stored count is reset to 0 and the badge cleared;
     * otherwise nothing happens. When enabled, a stored 3 with count 3 does nothing, count 5
     * stores 5 and sets the badge to 5, and count -1 is ignored.
     */
    public static void setBadgeCount(Context context, int count) {
        try {
            BeltaraLogUtils.d(TAG,"setBadgeCount() Disble: " + BeltaraHoood.getBuilder().isBadgeDisabled() + ", Pref: " + BeltaraPrefManager.getNotificationCount() + ", Count: " + count);

            if (context == null)
                return;

            if (BeltaraHoood.getBuilder().isBadgeDisabled()) {
                if (BeltaraPrefManager.getNotificationCount() != 0) {
                    BeltaraPrefManager.setNotificationCount(0);
                    BeltaraBadger.setBadge(context, 0);
                }
                return;
            }

            if (BeltaraPrefManager.getNotificationCount() != count && count >= 0) {
                BeltaraPrefManager.setNotificationCount(count);
                BeltaraBadger.setBadge(context, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION, so a user who granted coarse location alone gets false.
     */
    public static boolean checkLocationPermissions(Context paramContext){
        if(paramContext == null)
            return false;
        else
            return ContextCompat.checkSelfPermission(paramContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resolves the default home-screen activity and returns its package name, or null when nothing
     * resolves. When no default home app is set, resolution can land on the system's chooser
     * activity, whose class name contains "resolver"; that case also returns null.
     */
    public static String getResolverInfo(Context paramContext){
        String packageName = null;
        if(paramContext == null)
            return null;

        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = paramContext.getPackageManager().resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            if (resolveInfo.activityInfo.name.toLowerCase().contains("resolver"))
                return null;

            packageName = resolveInfo.activityInfo.packageName;
        }

        return packageName;
    }

    /**
     * A fixed literal that is not read from build configuration, so it changes only when this line
     * is edited.
     */
    public static String getSdkVersion() {
        return "1.0.13";
    }
}
