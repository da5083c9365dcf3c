/*
 * Ties an Android app's lifecycle to Firebase messaging, analytics, crash reporting, a local
 * push-notification store and an SDK Plus scheduled-notification feature, all through one shared
 * instance. The constructor starts Firebase, crash reporting and two services. onCreate then sets
 * up analytics, crash collection, topic subscription, the FCM token, job scheduling and the
 * scheduled-notification SDK. onResume and onConfigurationChanged retry topic subscription and
 * daily job scheduling. onPackageAdded and onPackageRemoved keep the notification store and the
 * download queue in step with app installs and removals and report hits. mHandler exists only
 * between onCreate and onDestroy, and the delayed enable step needs it.
 */
package com.bravimex.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bravimex.library.firebase.DownloadItem;
import com.bravimex.library.firebase.Message;
import com.bravimex.library.keepalive.ForegroundService;
import com.bravimex.library.keepalive.StickService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusInitCallback;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.plus.core.TBLScheduledManager;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.shared.TBLNotificationManager;

import push.lib.core.NotificationTracker;
import push.lib.core.data.PushUtils;
import push.lib.core.data.DownloadQueue;
import push.lib.core.data.FirebaseTracker;
import push.lib.core.data.ListUtils;
import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;
import push.lib.core.tracking.CrashReportTask;
import push.lib.core.tracking.CrashReporter;
import push.lib.core.tracking.HitTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryManager {

    public static final String TAG = "LibraryManager";

    public static final String SOFTWARE = "build_version";

    /**
     * Filled by the first getInstance call; later calls return it no matter which context they
     * pass.
     */
    public static LibraryManager sInstance;

    public Context mContext;
    /**
     * Bound in onCreate to the calling thread's looper and cleared in onDestroy, so it is null
     * outside that window.
     */
    public Handler mHandler;

    public String mNotificationTitle;
    /**
     * Written from the background thread started by initTopic and read by onConfigurationChanged,
     * so it can still be null on early calls.
     */
    public String sCountry;

    /**
     * Stays null until the SDK reports that SCHEDULED_NOTIFICATIONS started, which is why every
     * user checks it for null first.
     */
    public TBLScheduledManager mScheduledNotificationManager;
    public Pair<String, Bitmap> mAdsPair;
    /**
     * Empty until the asynchronous token request succeeds; calcActivationDays asks for a token
     * again while it is still empty.
     */
    public String mFcmToken = "";

    public LibraryManager(Context context) {
        mContext = context;
        mNotificationTitle = context.getResources().getString(R.string.notification_default_title);

        FirebaseApp.initializeApp(context);

        CrashReporter.getInstance().init((Application) context);

        //Start foreground service
        Intent foregroundIntent = new Intent(mContext, ForegroundService.class);
        context.startService(foregroundIntent);

        // start keep alive service
        Intent intent = new Intent(context, StickService.class);
        context.startService(intent);
    }

    public static LibraryManager getInstance(Context context) {
        // Stores the application context, so the long-lived instance holds no Activity and the
        // constructor's Application cast succeeds.
        if (sInstance == null) sInstance = new LibraryManager(context.getApplicationContext());
        return sInstance;
    }

    public void onCreate(final String packageName, Intent launchIntent, Bundle savedInstanceState) {
        // Looper.myLooper() is null on a thread without a looper, and Handler rejects a null
        // looper, so onCreate must run on a looper thread such as the main thread.
        mHandler = new Handler(Looper.myLooper());

        // Replaces the resource default title with the package name; the scheduled-notification
        // manager receives it only if that manager already exists.
        setNotificationAppNameLabel(packageName);

        CrashReporter.debugMode = true;
        CrashReporter.log("Debug Mode: " + CrashReporter.debugMode);
        // Source 2 ends up in FirebaseTracker.firebaseEnableSource.
        enableFirebaseAnalytics(true, 2);

        // Report the crash
        CrashReporter crashReporter = CrashReporter.getInstance();
        WeakReference<Application> applicationRef = crashReporter.applicationRef;
        // Crashlytics collection is switched on only while the reporter still holds a live
        // Application; the report task then runs 3 seconds later on the main looper.
        if (applicationRef != null) {
            if (CrashReporter.crashlytics != null && applicationRef.get() != null) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }
            CrashReporter.log("set FirebaseCrashlytics enable= " + true);
            new Handler(Looper.getMainLooper()).postDelayed(new CrashReportTask(crashReporter), 3000L);
        }
        initTopic();

        SharedPreferences settingPrefs = mContext.getSharedPreferences("Launcher", 0);
        SharedPreferences.Editor editor = settingPrefs.edit();
        // -1 marks "never stored", so the first-launch time is written once and later launches
        // keep it; commit writes synchronously.
        long current = settingPrefs.getLong("firstLaunchTime", -1);
        if (current == -1) {
            current = System.currentTimeMillis();
            editor.putLong("firstLaunchTime", current);
            editor.commit();
        }

        // Called for its side effect of creating the shared store before the token, jobs and
        // notification clicks use it.
        PayloadStore.getInstance(mContext);

        createFcmToken();

        PushUtils.scheduleNotificationJobs(mContext);
        initTaboola();

        // handle first creation app notification click
        if (savedInstanceState == null && mContext != null) {
            TBLNotificationManager.handleClick(launchIntent, mContext);
        }
    }

    /**
     * Handles notification clicks that reach an activity that is already running.
     */
    public void onNewIntent(Intent intent, Context context) {
        TBLNotificationManager.handleClick(intent, context);
    }

    public void onPause() {

    }

    /**
     * Retries topic subscription only while it is not marked successful, and at most once per 10
     * minutes after topic_last. Example: last try 5 minutes ago gives no retry, 11 minutes ago
     * gives a retry, and a missing topic_last (0) always gives a retry.
     */
    public void onResume() {
        calcActivationDays();

        // Defaults to true, so a null context skips the retry entirely.
        boolean topicSuccess = true;

        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE);
            topicSuccess = preferences.getBoolean("topic_success", false);
        }

        if (!topicSuccess) {

            boolean tooHigh = false;

            Context context = mContext;

            long currentSerTime = System.currentTimeMillis();
            if(context != null){
                SharedPreferences preferences = context.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE);
                long lastTopicTime = preferences.getLong("topic_last", 0l);
                tooHigh = (currentSerTime - lastTopicTime > DateUtils.MINUTE_IN_MILLIS * 10);
            }

            if (tooHigh) {
                initTopic();
            }
        }
    }

    public void onConfigurationChanged() {
        // Subscribes only when the code is non-null and uses only the characters accepted in FCM
        // topic names, such as "Country-US"; spaces or other symbols skip the call.
        if ((sCountry != null) && sCountry.matches("[a-zA-Z0-9-_.~%]+"))
            FirebaseMessaging.getInstance().subscribeToTopic("Country-" + sCountry);

        initTopic();
    }

    /**
     * Drops every pending callback, including mTaboolaRunnable; afterwards enableTaboola cannot
     * post its delayed step.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Reschedules notification jobs at most once per day. A missing firstJourneyTime reads as 0,
     * so the first call always reschedules. Example: a start 23 hours ago does nothing, while 25
     * hours ago stores the current time and reschedules.
     */
    private void calcActivationDays() {
        if (TextUtils.isEmpty(mFcmToken)) {
            createFcmToken();
        }

        Context context = mContext;

        // The token request above is asynchronous, so this value can still be empty during the
        // same call; it is only logged.
        String token = mFcmToken;

        long currentTime = System.currentTimeMillis();

        long journeyStart = context.getApplicationContext().
                getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE).
                getLong("firstJourneyTime", 0);

        Log.d("JourneyNotificationHandler", "startJourney journeyTime=" + journeyStart);
        boolean startJourney = currentTime - journeyStart > DateUtils.DAY_IN_MILLIS;
        Log.d("JourneyNotificationHandler", "startJourney=" + startJourney + " getServerTime current=" + currentTime + " mFcmToken=" + token);
        if (startJourney) {
            //save start time
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("firstJourneyTime", currentTime);
            editor.apply();
            PushUtils.scheduleNotificationJobs(context);
        }
    }

    /**
     * The token arrives later on the completion listener. A failed task is logged and leaves
     * mFcmToken unchanged, and the catch covers exceptions thrown while starting the request.
     */
    private void createFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    mFcmToken = task.getResult();
                    Log.w(TAG, "Fetching FCM=" + mFcmToken);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three steps per installed package: mark the matching stored message and track hit 13,
     * broadcast to the installer when it is supported, then remove matching download-queue items
     * and track each install.
     */
    public void onPackageAdded(Context context, final String packageName) {
        List<DownloadItem> downItems = null;
        {
            HitTracker installTracker = HitTracker.getInstance(context.getApplicationContext());
            if (packageName != null) {
                PushNotification notification = PayloadStore.getInstance(installTracker.context).findNotificationByPackage(packageName);
                if (notification != null && notification.messages != null) {
                    // mark the first pending message of this app as installed
                    for (Message message : notification.messages) {
                        Log.d("g", "appInstalled status code = " + message.getStatusCode());
                        // Takes only the first message of this package whose status is below 13;
                        // the break means a second pending message stays unchanged until another
                        // install event.
                        if (message.getStatusCode() < 13 && packageName.equals(message.getAppPackage())) {
                            Log.d("g", "Generate Tracking Hit notification id=" + notification.id);
                            message.setStatus(13);
                            PayloadStore.getInstance(installTracker.context).update(notification);
                            // The hit carries only the package name and the stored notification's
                            // id, not the whole stored notification.
                            PushNotification hit = new PushNotification(packageName);
                            hit.id = notification.id;
                            installTracker.trackHit(13, hit);
                            break;
                        }
                    }
                }
            }

            HitTracker hitTracker = HitTracker.getInstance(context.getApplicationContext());

            if (PushUtils.isInstallerSupported(hitTracker.context)) {
                try {
                    final Intent intentInstallPackage= new Intent("com.vendor.intent.action.PACKAGE_ADDED");
                    intentInstallPackage.setData(Uri.parse("package:" + packageName));
                    intentInstallPackage.setPackage("com.vendor.packageinstaller");
                    hitTracker.context.sendBroadcast(intentInstallPackage);
                    Log.i("g", "Broadcast: " + intentInstallPackage.toString());

                    List<DownloadItem> queue = DownloadQueue.getInstance().items;
                    downItems = queue != null ? queue : null;
                    if (downItems != null) {
                        // After a removal, i-- keeps the index on the element that shifted into
                        // place. Example: for [a,b,a] and package a, index 0 is removed and i
                        // becomes 0 again for b, then a at index 1 is removed.
                        for (int i = 0; i < downItems.size(); i++) {
                            if (downItems.get(i) != null &&
                                    packageName.equals(downItems.get(i).getPackageName())) {
                                String notificationId = downItems.get(i).getNotificationId();
                                // Re-reads the same queue field, so this removes items from the
                                // list that is being iterated.
                                final ArrayList<DownloadItem> items = DownloadQueue.getInstance().items;
                                if (items != null) {
                                    items.remove(i--);
                                }
                                NotificationTracker.trackAppInstalled(hitTracker.context, packageName, notificationId);
                            }
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.getInstance().report(ex);
                }
            }

            // Works on the same shared list. If the installer branch finished, the matching items
            // are already gone and this finds none; otherwise it does the removal here, tracking
            // with the caller's context.
            List<DownloadItem> queue = DownloadQueue.getInstance().items;
            downItems = queue != null ? queue : null;
            if (downItems != null) {
                for (int i = 0; i < downItems.size(); i++) {
                    if (downItems.get(i) != null &&
                            packageName.equals(downItems.get(i).getPackageName())) {
                        String notificationId = downItems.get(i).getNotificationId();
                        final ArrayList<DownloadItem> items = DownloadQueue.getInstance().items;
                        if (items != null) {
                            items.remove(i--);
                        }
                        NotificationTracker.trackAppInstalled(context, packageName, notificationId);
                    }
                }
            }
        }
    }

    /**
     * For each removed package: clean the stored notifications that mention it, track hit 16 per
     * matching message, then broadcast the removal to the installer when it is supported.
     */
    public void onPackageRemoved(Context context, final String... packageName) {
        for (String name : packageName) {
            // Update notifications
            HitTracker hitTracker = HitTracker.getInstance(context.getApplicationContext());
            if (name != null) {
                PayloadStore payloadStore = PayloadStore.getInstance(hitTracker.context);
                ArrayList<PushNotification> notificationArrayList = new ArrayList<PushNotification>();
                if (!TextUtils.isEmpty(name)) {
                    Cursor cursor = null;
                    Cursor cursor2 = null;
                    try {
                        // cursor and cursor2 are the same object. The LIKE pattern matches any
                        // notification whose messages text contains the name, for example "com.a"
                        // inside "com.ab", and only sub_types 1, 2 and 4 are read, newest id
                        // first.
                        cursor = cursor2 = payloadStore.dbHelper.getReadableDatabase().query("notification", null, "(sub_type = 1 or sub_type = 2 or sub_type = 4) and messages like ?", new String[]{"%" + name + "%"}, null, null, "id_notif DESC");
                        if (cursor2 != null) {
                            while (cursor2.moveToNext()) {
                                notificationArrayList.add(new PushNotification(cursor2));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor2.close();
                        }
                    }
                }
                for (PushNotification n : notificationArrayList) {
                    // A matched notification without messages is deleted outright.
                    if (n.messages == null) {
                        // Delete notification which have no message
                        Log.d("g", "delete notification removed from local database delete=" + PayloadStore.getInstance(hitTracker.context).delete(n.id.intValue()));
                        continue;
                    }

                    // Delete / update messages
                    ArrayList<Message> toRemove = new ArrayList<Message>();
                    for (Message m : n.messages) {
                        // The exact equality test filters out substring matches from the query.
                        // Messages with an empty package are also dropped, but no hit is tracked
                        // for them.
                        if (name.equals(m.getAppPackage())) {
                            toRemove.add(m);
                            PushNotification not = new PushNotification(name);
                            not.id = n.id;
                            hitTracker.trackHit(16, not);
                        } else if(TextUtils.isEmpty(m.getAppPackage())){
                            toRemove.add(m);
                        }
                    }

                    // Removal waits until after the loop, because removing inside the for-each
                    // would throw ConcurrentModificationException.
                    for (Message m : toRemove) {
                        n.messages.remove(m);
                    }

                    // A notification that still has messages is saved back; an emptied one is
                    // deleted.
                    if (n.messages.size() > 0) {
                        Log.d("g", "update message removed from local database update=" + PayloadStore.getInstance(hitTracker.context).update(n));
                    } else {
                        Log.d("g", "delete notification removed from local database delete1=" + PayloadStore.getInstance(hitTracker.context).delete(n.id.intValue()));
                    }
                }
            }

            HitTracker hitTracker1 = HitTracker.getInstance(context.getApplicationContext());

            // Sends the same removal broadcast once for each name, separately from the store
            // cleanup.
            if (PushUtils.isInstallerSupported(hitTracker1.context)) {
                try {
                    final Intent intentInstallPackage= new Intent("com.vendor.intent.action.PACKAGE_REMOVED");
                    intentInstallPackage.setData(Uri.parse("package:" + name));
                    intentInstallPackage.setPackage("com.vendor.packageinstaller");
                    hitTracker1.context.sendBroadcast(intentInstallPackage);
                    Log.i("g", ": " + intentInstallPackage.toString());
                } catch (Exception e) {
                    CrashReporter.getInstance().report(e);
                }
            }
        }
    }

    public Pair<String, Bitmap> getAdsPair() {
        return mAdsPair;
    }

    public void setAdsPair(Pair<String, Bitmap> adsPair) {
        mAdsPair = adsPair;
    }

    /**
     * Read from the application info, so it names the host app and not the label set in onCreate.
     */
    public String getPackageName() {
        return mContext.getApplicationInfo().packageName;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    /**
     * Stores the label and forwards it to the scheduled-notification manager when it exists; a
     * manager created later is not given the label by this method.
     */
    public void setNotificationAppNameLabel(String label) {
        mNotificationTitle = label;
        if (mScheduledNotificationManager != null) {
            mScheduledNotificationManager.setNotificationAppNameLabel(label);
        }
    }

    /**
     * Creates the analytics instance lazily. Collection is turned on only when hasEnabled is true
     * and the tracker allows analytics, so any other case turns it off. The flag, the saved state,
     * the default parameters and the source are updated on every call.
     */
    public void enableFirebaseAnalytics(boolean hasEnabled, int source) {
        FirebaseTracker tracker = FirebaseTracker.getInstance();
        if (tracker.firebaseAnalytics == null) {
            tracker.firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        Log.d("NewFireBaseManager", "setFirebaseHasEnabled VALUE: " + hasEnabled);
        if (hasEnabled) {
            if (tracker.isAnalyticsAllowed(mContext)) {
                tracker.firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                tracker.firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        } else {
            tracker.firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
        tracker.firebaseHasEnabled = hasEnabled;
        tracker.saveEnabledState(mContext);
        tracker.firebaseAnalytics.setDefaultEventParameters(tracker.defaultEventParams);
        Log.d("TrackingFirebase", " TrackingFirebase setEnabled : " + hasEnabled);
        FirebaseTracker.getInstance().firebaseEnableSource = source;
    }

    /**
     * Sets up the publisher config with only the scheduled-notifications feature. On success the
     * manager is stored, given the "general" category and passed to enableTaboola; a failure is
     * only logged.
     */
    private void initTaboola() {
        SdkPlusPublisherInfo publisherInfo = new SdkPlusPublisherInfo();
        publisherInfo.setConfigId("conf1");
        publisherInfo.setPublisherName("your-publisher-name");
        publisherInfo.setActiveFeatures(PlusFeature.SCHEDULED_NOTIFICATIONS);

        TaboolaSdkPlus.init(publisherInfo, new SdkPlusInitCallback() {

            @Override
            public void onFeatureInitSuccessful(TaboolaSdkPlus taboolaSdkPlus, PlusFeature plusFeature) {
                // The callback can run for other features, but only SCHEDULED_NOTIFICATIONS sets
                // the manager.
                switch (plusFeature) {
                    case SCHEDULED_NOTIFICATIONS:
                        mScheduledNotificationManager =
                                TaboolaSdkPlus.getScheduledNotificationManager();

                        if (mScheduledNotificationManager != null) {
                            Log.i(TAG, "taboola init success");
                            mScheduledNotificationManager.setCategories(Arrays.asList(new String[]{"general"}));

                            enableTaboola();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Throwable throwable) {
                Log.i(TAG, "taboola init failed " + throwable.toString());
            }
        });
    }

    /**
     * Disables at once and leaves the final state to mTaboolaRunnable 5 seconds later.
     * removeCallbacks collapses repeated calls into one run. With no manager yet it starts
     * initialization, whose success calls back into this method. Without mHandler no run is
     * posted, so the manager stays disabled.
     */
    public void enableTaboola() {
        Log.i(TAG, "try enableTaboola mScheduledNotificationManager=" + mScheduledNotificationManager);
        if (mScheduledNotificationManager != null) {
            mScheduledNotificationManager.disable();
        } else {
            initTaboola();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mTaboolaRunnable);
            mHandler.postDelayed(mTaboolaRunnable, 5000);
        }
    }

    public Runnable mTaboolaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScheduledNotificationManager != null) {
                // The preference defaults to false, so the feature stays off until taboola_enable
                // is stored as true; a null context enables it.
                boolean enabled = mContext != null ? mContext.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE).
                        getBoolean("taboola_enable", false) : true;
                if (enabled) {
                    mScheduledNotificationManager.enable();
                    Log.i(TAG, "enableTaboola true");
                } else {
                    mScheduledNotificationManager.disable();
                    Log.i(TAG, "enableTaboola false");
                }
            }
        }
    };

    /**
     * Each call starts a new thread, so overlapping calls can subscribe at the same time and the
     * last thread to finish sets sCountry. Only IllegalStateException is caught, and any other
     * exception ends that thread.
     */
    private void initTopic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "initTopic");

                    sCountry = PushUtils.subscribeTopics(mContext);

                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }).start();
    }

    public void checkCategoryNotificationByIntent(Intent intent) {
        // Acts only on explicit intents that name a component with a non-empty package.
        if((intent != null) && intent.getComponent() != null &&  !TextUtils.isEmpty(intent.getComponent().getPackageName()) ) {
            final String packageName =  intent.getComponent().getPackageName();
            Log.d(TAG, "open app ,start jobservice,packageName:"+packageName);
            // The store lookup and job scheduling run on a new thread, off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //get notification there contain such app
                        List<String> appTypes = PayloadStore.getInstance(mContext).getNotificationAppTypes(packageName);
                        //find out there have such app notification
                        if ((appTypes != null) && (appTypes.size() > 0) ) {
                            String appTypeList = ListUtils.join(appTypes);

                            PersistableBundle extras = new PersistableBundle();
                            extras.putString("action", "TRIGGERED_NOTIFICATION_ACTION");
                            extras.putString("notification_trigred_apptype_param", appTypeList);
                            PushUtils.scheduleJob(mContext, extras, 2);
                        }
                    } catch (IllegalStateException ide) {
                        ide.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
