/*
 * An IntentService that handles notification intents on its worker thread, one intent at a time,
 * by switching on the intent action. Most branches look up the stored PushNotification in
 * PayloadStore by the "notification_id_param" extra. They then launch an app, deep link, URL,
 * store page or installer broadcast, and report analytics through HitTracker and
 * JobHelper.reportEvent. Most launch branches also cancel the system notification unless its type
 * is NOTIF_DROPDOWN_GRID_DOWNLOAD or NOTIF_TITLE_MIXED. Exceptions from any branch are caught and
 * printed, so a malformed intent ends the run without crashing the service.
 */
package com.bravimex.library.firebase;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bravimex.library.R;

import push.lib.core.JobHelper;
import push.lib.core.data.DownloadQueue;
import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;
import push.lib.core.data.PushUtils;
import push.lib.core.tracking.HitTracker;

public class HandleNotificationService extends IntentService {
    private static final String TAG = "HandleNotificationService";

    public HandleNotificationService() {
        super(TAG);
    }

    /**
     * The split is on the literal text "/.". For example, "com.example.app/.MainActivity" becomes
     * package "com.example.app" with class "com.example.app.MainActivity". Input without the
     * separator uses the whole string as both package and class. Only the first two parts are
     * used, so "a/.b/.c" gives class "a.b".
     */
    public static ComponentName parseComponentName(String componentName) {
        ComponentName compname = null;
        String[] compnames = componentName.split("/\\.");
        // A zero-length array only comes back when the string consists solely of separators, such
        // as "/.". In that case the raw string is used for both parts.
        if (compnames.length == 0) {
            compname = new ComponentName(componentName,
                    componentName);
        } else if (compnames.length == 1) {
            compname = new ComponentName(compnames[0], compnames[0]);
        } else {
            compname = new ComponentName(compnames[0], compnames[0] + "."
                    + compnames[1]);
        }
        return compname;
    }

    /**
     * Cancels the system notification with this id. The null check covers getSystemService
     * returning no manager, in which case the call does nothing.
     */
    public final void dismissNotification(int notificationId) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "dismiss action:" + notificationId);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notificationId);
        }
    }

    /**
     * Reports with event code 5 only when PayloadStore still holds the notification. Once the
     * payload has been deleted, the call returns without reporting anything.
     */
    public final void trackNotificationAction(int id, String action, String originalAction,
                                              String appName, String packageName) {
        PayloadStore notificationManager = PayloadStore.getInstance(getApplicationContext());
        PushNotification notification = notificationManager.getNotification(id);
        if (notification == null) {
            return;
        }
        Bundle logBundle = new Bundle();
        //添加参数
        logBundle.putString("id_notif", String.valueOf(notification.id));
        logBundle.putString("title", notification.title);
        logBundle.putString("channel_id", notification.channelId);
        logBundle.putString("notification_type", String.valueOf(notification.type.value));
        logBundle.putString("notification_action", action);
        logBundle.putString("original_notification_action", originalAction);
        // Empty or null app and package names are left out of the Bundle rather than sent as
        // blanks.
        if (!TextUtils.isEmpty(appName)) {
            logBundle.putString("app_name", appName);
        }
        if (!TextUtils.isEmpty(packageName)) {
            logBundle.putString("package_name", packageName);
        }
        JobHelper.reportEvent(5, getApplicationContext(), logBundle);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Log.i(TAG, "HandleNotificationService intent=" + intent);
        if (intent == null) {
            return;
        }
        // Wraps the whole switch, so an exception in any branch, such as a null extras Bundle or a
        // bad index, is printed and the intent is dropped.
        try {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.d(TAG, "handle intent:" + intent.getAction());
            String packageName;
            String appName;
            int notificationId;
            // An unrecognised action matches no case and is ignored.
            switch (intent.getAction()) {
                case "OPEN_APPLICATION_ACTION": { // 打开应用action
                    packageName = extras.getString("packageName_param");
                    appName = extras.getString("notification_appname_param");
                    String notificationUtils = extras
                            .getString("notificationUtils");
                    notificationId = extras.getInt("notification_id_param");
                    PayloadStore notificationManager = PayloadStore.getInstance(getApplicationContext());
                    PushNotification notification = notificationManager.getNotification(notificationId);
                    // When the package extra is empty, nothing at all happens, including no
                    // tracking and no dismissal.
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            boolean exist = PushUtils.isAppInstalled(getApplicationContext(), packageName);
                            if (exist) {
                                String deepLinkUrl = extras
                                        .getString("notification_deeplink_param");
                                // With no deep link, the app's launcher activity is started. With
                                // a deep link, a VIEW intent for that URI is started instead. Both
                                // paths record trackOpenApp first.
                                if (TextUtils.isEmpty(deepLinkUrl)) {
                                    // The "notificationUtils" marker adds an extra
                                    // trackNotificationUtilsOpen hit before the normal open
                                    // tracking.
                                    if ("notificationUtils"
                                            .equals(notificationUtils)) {
                                        Log.i(TAG, "special from notificationUtils");
                                        HitTracker.getInstance(getApplicationContext())
                                                .trackNotificationUtilsOpen(getApplicationContext(), packageName);
                                    }
                                    HitTracker.getInstance(getApplicationContext())
                                            .trackOpenApp(getApplicationContext(), notification, packageName);
                                    Intent launchIntent = getPackageManager()
                                            .getLaunchIntentForPackage(packageName);
                                    // FLAG_ACTIVITY_NEW_TASK is required because a Service has no
                                    // activity task to start into. RESET_TASK_IF_NEEDED brings an
                                    // existing task of the app to its root state.
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(launchIntent);
                                } else {
                                    HitTracker.getInstance(getApplicationContext())
                                            .trackOpenApp(getApplicationContext(), notification, packageName);
                                    Intent intentDeepLink = new Intent("android.intent.action.VIEW");
                                    intentDeepLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentDeepLink.setData(Uri.parse(deepLinkUrl));
                                    startActivity(intentDeepLink);
                                }
                                if (!TextUtils.isEmpty(appName) && (notification != null)) { //统计安装、打开应用动作
                                    // Download-type notifications report original action
                                    // "download" and others report "startup". This lets the event
                                    // tell apart an open that followed a download push.
                                    if (PushNotification.PushSubType.DOWNLOAD.equals(notification.subType)
                                            || PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD.equals(notification.subType)) {
                                        trackNotificationAction(notificationId, "startup", "download",
                                                appName, packageName);
                                    } else {
                                        trackNotificationAction(notificationId, "startup", "startup",
                                                appName, packageName);
                                    }
                                }
                            } else { // 应用不存在，提示不存在
                                // A Toast needs a Looper thread, and this worker thread is not
                                // one, so the error toast is posted to the main looper.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), getResources().
                                                getString(R.string.notification_open_app_error_tips), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // The payload is fetched again after the launch and tracking. The
                            // notification is cancelled except for the grid-download and
                            // title-mixed types, which stay on screen.
                            notification = notificationManager.getNotification(notificationId);
                            if (notification.type != PushNotification.PushType.NOTIF_DROPDOWN_GRID_DOWNLOAD
                                    && notification.type != PushNotification.PushType.NOTIF_TITLE_MIXED) {
                                dismissNotification(notificationId);
                            }
                        } catch (Exception e) {
                            // A launch failure is only logged at info level. When it happens, the
                            // dismissal above is skipped too.
                            Log.i(TAG, "open app exception:" + e.getMessage());
                        }
                    }
                }
                break;
                case "OPEN_URI_ACTION": { // 打开URI action
                    // The URI is opened with a BROWSABLE VIEW intent after trackOpenUrl records
                    // it. The action extra is passed as both the action and the original action to
                    // trackNotificationAction.
                    String openUri = extras.getString("openUrl_param");
                    notificationId = extras.getInt("notification_id_param");
                    String action2 = extras.getString("notification_action_param");
                    Log.d("TrackingHitManager", "OPEN_URI_ACTION openUrl=" + openUri);
                    HitTracker.getInstance(getApplicationContext()).trackOpenUrl(getApplicationContext(),
                            notificationId, openUri);
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setData(Uri.parse(openUri));
                    startActivity(intent2);
                    trackNotificationAction(notificationId, action2, action2, null, null);
                }
                break;
                case "DOWNLOAD_APK_ACTION":
                    // These values come from the Intent's own extras with defaults. A missing
                    // index or id becomes 0, and a missing collapse flag counts as true.
                    long downloadPreloadVersionCode = PushUtils.getDownloadPreloadVersionCode(getApplicationContext());
                    int preloadIndex = intent.getIntExtra("current_index_param", 0);
                    int notifyId = intent.getIntExtra("notification_id_param", 0);
                    // This is a double negation: the extra defaults to true, so disableCollapse
                    // defaults to false.
                    boolean disableCollapse = !intent
                            .getBooleanExtra("notification_download_collapse", true);
                    String downloadUrl = intent
                            .getStringExtra("notification_download_param");
                    Log.d(TAG, "DOWNLOAD_APK_ACTION==>" + notifyId + "  index==>" + preloadIndex);
                    int noty_id = notifyId;
                    PayloadStore notificationManager = PayloadStore.getInstance(getApplicationContext());
                    PushNotification mNotificationItem = notificationManager.getNotification(noty_id);
                    // With no stored payload, no download starts and nothing is tracked.
                    if (mNotificationItem == null) {
                        return;
                    }
                    // All app details come from the message at preloadIndex. An index outside the
                    // list throws, and the outer catch handles it.
                    String apkName = mNotificationItem.messages.get(preloadIndex).getAppName();
                    packageName = mNotificationItem.messages.get(preloadIndex).getAppPackage();
                    String version = mNotificationItem.messages.get(preloadIndex).getAppVersion();
                    String size = mNotificationItem.messages.get(preloadIndex).getAppSize();
                    String downloadPostbackUrl = mNotificationItem.messages.get(preloadIndex).getDownPostback();
                    String downClickUrl = mNotificationItem.messages.get(preloadIndex).getDownClick();
                    Log.d(TAG, "downloadPreloadVersionCode:" + downloadPreloadVersionCode
                            + "  apkName:" + apkName + "  packageName:" + packageName + "  version:" + version
                            + "   apkSize:" + size + "  downloadPostbackUrl:" + downloadPostbackUrl
                            + " downClickUrl=" + downClickUrl + " downloadPostbackUrl=" + downloadPostbackUrl);
                    if (downloadPreloadVersionCode >= 1001001 && !TextUtils.isEmpty(downloadUrl)
                            && !downloadUrl.contains("play.google.com/store/apps")) {
                        // Positional arguments: file type "1", retailer id "2", downClickUrl as
                        // the tracking URL and the postback URL as the postback. Mandatory is
                        // true, and every other optional string or flag is empty or false.
                        DownloadApps downloadApps = new DownloadApps(
                                "1",
                                apkName,
                                downloadUrl,
                                size,
                                "2",
                                packageName ,
                                version,
                                downClickUrl,
                                downloadPostbackUrl,
                                false,
                                false,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                false,
                                false,
                                true);
                        // setPackage restricts delivery of this implicit broadcast to that one
                        // installer package. The download details travel as the DownloadApps
                        // Bundle extras.
                        Intent intentDownload = new Intent("com.wiko.intent.action.HIT");
                        intentDownload.setData(Uri.parse("installapk:1"));
                        intentDownload.putExtras(downloadApps.getBundleExtras());
                        Log.d("devtrace", "downloadApps.getBundleExtras():"
                                + downloadApps.getBundleExtras());
                        intentDownload.setPackage("com.wiko.packageinstaller");
                        sendBroadcast(intentDownload);
                        // Both routes record the package name against the notification id,
                        // converted to a String, in DownloadQueue, and both report a "download"
                        // action.
                        DownloadQueue.getInstance()
                                .addDownload(packageName, String.valueOf(notifyId));
                        trackNotificationAction(notifyId, "download", "download", apkName, packageName);
                    } else {
                        // Opens the store listing for the package, pinned to the store app
                        // package, in a new task kept out of Recents.
                        String url = "market://details?id=" + packageName;
                        Intent intentDownload2 = new Intent("android.intent.action.VIEW");
                        intentDownload2.setPackage("com.android.vending");
                        intentDownload2.setData(Uri.parse(url));
                        intentDownload2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // A failed store launch is caught here, so the queueing and tracking after
                        // it still run.
                        try {
                            startActivity(intentDownload2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DownloadQueue.getInstance()
                                .addDownload(packageName, String.valueOf(notifyId));
                        trackNotificationAction(notifyId, "download", "download", apkName, packageName);
                    }
                    // trackDownload and the dismissal follow the same rule on both routes. The
                    // grid-download and title-mixed types are not cancelled.
                    HitTracker.getInstance(getApplicationContext())
                            .trackDownload(getApplicationContext(), mNotificationItem, packageName);
                    if (mNotificationItem.type != PushNotification.PushType.NOTIF_DROPDOWN_GRID_DOWNLOAD
                            && mNotificationItem.type != PushNotification.PushType.NOTIF_TITLE_MIXED) {
                        dismissNotification(noty_id);
                    }
                    // Returning here skips the collapse. Because of the double negation above,
                    // only an explicit false in "notification_download_collapse" reaches the
                    // collapse code.
                    if (!disableCollapse) {
                        return;
                    }
                    // Collapse the status bar through the hidden StatusBarManager API
                    try {
                        Context applicationContext = getApplicationContext();
                        // StatusBarManager is looked up by name and invoked through reflection. If
                        // the class or method is missing or the call is refused, the exception is
                        // printed and nothing else changes.
                        Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
                        statusBarManagerClass.getMethod("collapsePanels")
                                .invoke(applicationContext.getSystemService("statusbar"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "DISMISS_ACTION":
                    // The notification is cancelled before any lookup, so it disappears even when
                    // no payload is stored.
                    notificationId = intent.getIntExtra("notification_id_param", 0);
                    Log.d(TAG, "dismiss action:" + notificationId);
                    dismissNotification(notificationId);
                    // Intents marked as basic notifications stop after the cancel, with no hits or
                    // events reported.
                    if ("NOTIFICATION_ACTION_GO_TO_PLAYSTORE"
                            .equals(intent.getStringExtra("NOTIFICATION_ACTION_GO_TO_PLAYSTORE"))) {
                        Log.w(TAG, "basic notification is not push, so do not logevent!");
                        return;
                    }
                    // notificationManager and mNotificationItem were declared in the
                    // DOWNLOAD_APK_ACTION case. Cases without braces share one switch scope, so
                    // here they are only reassigned. Adding braces to that case would break this
                    // code.
                    notificationManager = PayloadStore.getInstance(getApplicationContext());
                    mNotificationItem = notificationManager.getNotification(notificationId);
                    if (mNotificationItem == null) {
                        Log.w(TAG, "notification dimiss is not exist");
                        return;
                    }
                    // Sends one hit with code 12 per message. OPEN_APP messages build a
                    // PushNotification from their open-configure string, and download subtypes
                    // build one from their package name. Messages with an empty value are skipped,
                    // and the parent id is copied onto each hit.
                    if (mNotificationItem.messages != null && mNotificationItem.subType
                            .equals(PushNotification.PushSubType.OPEN_APP)) {
                        for (Message message : mNotificationItem.messages) {
                            if (TextUtils.isEmpty(message.getOpenConfigure())) {
                                continue;
                            }
                            PushNotification mNotificationItem2 = new PushNotification(
                                    message.getOpenConfigure());
                            mNotificationItem2.id =
                                    mNotificationItem.id;
                            HitTracker.getInstance(getApplicationContext()).trackHit(12,
                                    mNotificationItem2);
                        }
                    }
                    else if (mNotificationItem.messages != null && (mNotificationItem.subType
                            .equals(PushNotification.PushSubType.DOWNLOAD) ||
                            mNotificationItem.subType
                                    .equals(PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD))) {
                        for (Message message : mNotificationItem.messages) {
                            if (TextUtils.isEmpty(message.getAppPackage())) {
                                continue;
                            }
                            PushNotification mNotificationItem2 = new PushNotification(
                                    message.getAppPackage());
                            mNotificationItem2.id =
                                    mNotificationItem.id;
                            HitTracker.getInstance(getApplicationContext()).trackHit(12,
                                    mNotificationItem2);
                        }
                    }
                    // The id reported is the one taken from the intent, and the event is reported
                    // under code 6.
                    Bundle logBundle2 = new Bundle();
                    //添加参数
                    logBundle2.putString("id_notif", String.valueOf(notificationId));
                    logBundle2.putString("title", mNotificationItem.title);
                    logBundle2.putString("channel_id", mNotificationItem.channelId);
                    logBundle2.putString("notification_type", String.valueOf(mNotificationItem.type.value));
                    JobHelper.reportEvent(6, getApplicationContext(), logBundle2);
                    break;
                case "NOTIFICATION_CANCEL_ACTION":
                    // Basic-notification cancels are ignored before any store lookup happens.
                    if ("NOTIFICATION_ACTION_GO_TO_PLAYSTORE"
                            .equals(intent.getStringExtra("NOTIFICATION_ACTION_GO_TO_PLAYSTORE"))) {
                        Log.w(TAG, "basic notification is not push, so can not do anything!");
                        return;
                    }
                    notificationId = intent.getIntExtra("notification_id_param", 0);
                    Log.d(TAG, "cancel action:" + notificationId);
                    notificationManager = PayloadStore.getInstance(getApplicationContext());
                    mNotificationItem = notificationManager.getNotification(notificationId);
                    if (mNotificationItem != null) {
                        // The payload is removed from the store only when persistent equals "no",
                        // ignoring case, and the subtype is not a download type. Download payloads
                        // stay stored either way.
                        if ("no".equalsIgnoreCase(mNotificationItem.persistent)) {
                            if (!PushNotification.PushSubType.DOWNLOAD
                                    .equals(mNotificationItem.subType) && !PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD
                                    .equals(mNotificationItem.subType))
                                PayloadStore.getInstance(getApplicationContext())
                                        .delete(notificationId);
                        }
                    }
                    // An unknown id ends the case without reporting. A known one is reported under
                    // event code 6, the same code the dismiss path uses.
                    if (mNotificationItem == null) {
                        return;
                    }
                    Bundle logBundle3 = new Bundle();
                    //添加参数
                    logBundle3.putString("id_notif", String.valueOf(notificationId));
                    logBundle3.putString("title", mNotificationItem.title);
                    logBundle3.putString("channel_id", mNotificationItem.channelId);
                    logBundle3.putString("notification_type", String.valueOf(mNotificationItem.type.value));
                    JobHelper.reportEvent(6, getApplicationContext(), logBundle3);
                    break;
                case "NOTIFICATION_ACTION_GO_TO_PLAYSTORE":
                    // Both the intent action and the data URI come straight from extras. This
                    // branch does no tracking and does not cancel the notification.
                    Intent playstoreIntent = new Intent(extras.getString("notification_action_param"));
                    playstoreIntent.setData(Uri.parse(extras.getString("redirect_url")));
                    playstoreIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playstoreIntent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
