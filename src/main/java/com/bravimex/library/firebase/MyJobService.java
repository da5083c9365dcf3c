/*
 * Receives push-notification jobs and turns them into custom Android notifications, or carries out
 * actions that notification buttons and other components request. onStartJob starts a JobRunnable
 * thread, and the job's extras decide the path. Extras with an "action" go to handleAction, which
 * covers carousel and survey clicks, survey submission, delayed trigger display and the offer and
 * journey fetches. Extras without one carry a "content" JSON that is filtered and, for an id
 * PayloadStore does not yet hold, fetched through PushNetwork with pushCallback. Showing goes
 * through buildAndShowNotification, which needs notificationChannel set first and then calls
 * fillNotificationViews; that method and its helpers share the instance fields collapsedView,
 * expandedView, contentIntent and canShowNotification. Most paths end with jobFinished(jobParams,
 * false), so a finished job is not rescheduled.
 */
package com.bravimex.library.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bravimex.library.LibraryManager;
import com.bravimex.library.R;
import com.bravimex.library.trackinghit.OfferTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import push.lib.core.data.AdsInfo;
import push.lib.core.data.PushUtils;
import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;
import push.lib.core.data.SelectionState;
import push.lib.core.data.AdsResponseListener;
import push.lib.core.data.AdsErrorListener;
import push.lib.core.data.OfferRequest;
import push.lib.core.data.SurveyResponseListener;
import push.lib.core.data.SurveyErrorListener;
import push.lib.core.data.SurveyRequest;
import push.lib.core.data.PushNetwork;
import push.lib.core.data.JourneyResponseListener;
import push.lib.core.data.JourneyErrorListener;
import push.lib.core.data.JourneyRequest;
import push.lib.core.data.SurveyCallback;
import push.lib.core.data.NotificationImageTask;
import push.lib.core.JobHelper;
import push.lib.core.IntentFlags;
import push.lib.core.tracking.HitTracker;
import push.lib.core.tracking.CrashReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Every method of one service instance shares the public fields below, across the JobRunnable
 * thread, the threads started by the callbacks and the main thread, and they are not reset between
 * notifications.
 */
public class MyJobService extends JobService {

    /**
     * Tap target for the whole notification, read when fillNotificationViews finishes the builder.
     * setupOpenButton, setupDetailIntent, addDetailButton and createDownloadIntent (with
     * needExpand) set it. A build that sets none of these keeps the value from the previous build
     * of this instance.
     */
    public PendingIntent contentIntent;
    /**
     * Collapsed RemoteViews, replaced at the start of each case in fillNotificationViews. The
     * helpers write to it directly, so they only work after fillNotificationViews has created the
     * view for the current build.
     */
    public RemoteViews collapsedView;
    /**
     * Expanded RemoteViews, created together with collapsedView and filled by the same helpers.
     */
    public RemoteViews expandedView;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Set in onStartJob and used by finishJob and every jobFinished call in this class. A later
     * onStartJob on the same instance overwrites it, and callbacks still in flight then finish the
     * newer job.
     */
    public JobParameters jobParams;
    /**
     * Set from MyFirebaseMessagingService.createNotificationChannel just before each build.
     * buildAndShowNotification returns at once when it is null, so it must be assigned before that
     * method is called.
     */
    public NotificationChannel notificationChannel;
    /**
     * Resolved in buildAndShowNotification: on Android O and later it is the id of
     * notificationChannel, on older versions the notification's own channelId. It is then passed
     * to the builder and set again in fillNotificationViews.
     */
    public String channelId;
    /**
     * Starts true. It is set to false when a filtered product list is empty or when an open-app
     * notification's package is missing or not installed. No code in this class sets it back to
     * true, so it stays false for the rest of this service instance.
     */
    public boolean canShowNotification = true;
    /**
     * Filled by loadImages in URL order and cleared at the start of each call. onSuccess receives
     * this same list, so a later loadImages call changes what an earlier caller holds.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Reset at the start of each TRIGGERED_NOTIFICATION_ACTION and set when a stored notification
     * qualifies. It is also the signal that stops the search over app types.
     */
    public boolean hasPendingTrigger = false;

    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * its no-argument Handler constructor binds it to the main looper. The delayed messages from
     * the trigger path run there.
     */
    public PushMessageHandler messageHandler = new PushMessageHandler();

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Called by the JobScheduler on the main thread, so the work itself is moved to a new
        // thread below.
        Log.d("firebase-MyJobService", "onstart job service ");

        // A job without extras has nothing to do. Returning false tells the system the job is
        // already complete.
        if (params.getExtras() == null) {
            return false;
        }

        jobParams = params;
        // Any message delivered to this handler finishes the job on the main thread. The
        // reschedule flag it passes is the "return-status" boolean from the message data, which is
        // false when that key is absent.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public Bundle messageData = new Bundle();
            @Override
            public void handleMessage(android.os.Message msg) {
                Log.d("firebase-MyJobService", "handler got a message");
                messageData = msg.getData();
                boolean ret = messageData.getBoolean("return-status");
                finishJob(MyJobService.this, ret);
            }
        };

        // The runnable gets the application context and the same params that were just stored in
        // jobParams.
        Thread thread = new Thread(new JobRunnable(getApplicationContext(), handler, jobParams));
        thread.start();
        // Returning true keeps the job active after this method returns, until some path calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning false means a job the system stops early is not rescheduled.
        return false;
    }

    /**
     * Runs on the thread started in onStartJob and picks between the action path and the content
     * path from the job's extras.
     */
    public class JobRunnable implements Runnable {
        public Context context;
        public JobParameters params;
        public JobRunnable(Context context, Handler handler, JobParameters params) {
            this.context = context;
            this.params = params;
        }

        @Override
        public void run() {
            // Action jobs call handleAction and then finishJob as soon as it returns. For the
            // offer and journey actions this happens before the queued Volley request completes,
            // and their callbacks call jobFinished again later.
            if(params.getExtras() != null && params.getExtras().getString("action") != null) {
                Log.d("firebase-MyJobService", "broadcast action");
                handleAction(MyJobService.this, params.getExtras());
                finishJob(MyJobService.this, false);
            } else{
                try {
                    // The "content" extra holds the push payload as JSON text. A null parse result
                    // ends the job without showing anything.
                    JSONObject byJSON = JSON.parseObject(params.getExtras().getString("content"));
                    if(byJSON == null) {
                        finishJob(MyJobService.this, false);
                        return;
                    }
                    // These three fields come from the payload through JobHelper.
                    // lockscreen_display is later matched against "true" to choose the channel's
                    // lock-screen setting.
                    String channelId = JobHelper.getString(byJSON, "channel_id");
                    String notificationType = JobHelper.getString(byJSON, "notification_type");
                    String lockScreenDisplay = JobHelper.getString(byJSON, "lockscreen_display");

                    // A payload without notification_type is dropped here, before any channel is
                    // created.
                    if (TextUtils.isEmpty(notificationType)) {
                        finishJob(MyJobService.this, false);
                        return;
                    }

                    // String.matches needs the whole string to match the pattern "true", so values
                    // such as "True" or " true" give false.
                    notificationChannel = MyFirebaseMessagingService.createNotificationChannel(context, channelId, lockScreenDisplay.matches("true"));
                    // A null channel finishes the job, but execution goes on.
                    // buildAndShowNotification later returns early because notificationChannel is
                    // null.
                    if (notificationChannel == null) {
                        finishJob(MyJobService.this, false);
                    }

                    // Two PushUtils filters run in order: shouldIgnore, then canShow. Either one
                    // rejecting the notification ends the job without a network request.
                    PushNotification notification = PushNotification.fromJson(byJSON);
                    if(PushUtils.shouldIgnore(context, notification)){
                        finishJob(MyJobService.this, false);
                        return;
                    }
                    if(!PushUtils.canShow(context,notification)){
                        finishJob(MyJobService.this, false);
                        return;
                    }
                    // The id is the duplicate key. Only when PayloadStore has no notification for
                    // it is the full notification requested, with pushCallback receiving the
                    // response, so a repeated push with a known id just finishes the job.
                    int id = JobHelper.getInt(byJSON, "id_notif");
                    PushNotification old = PayloadStore.getInstance(getApplicationContext()).getNotification(id);
                    if (old == null) {
                        PushNetwork.getInstance().requestNotification(context, pushCallback, JobHelper.getInt(byJSON, "id_notif"));
                    } else {
                        finishJob(MyJobService.this, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    finishJob(MyJobService.this, false);
                }
            }
        }
    }


    /**
     * Static helper that finishes whatever job is currently stored in service.jobParams, not
     * necessarily the one that started the caller.
     */
    public static void finishJob(MyJobService service, boolean rettype) {
        service.jobFinished(service.jobParams, rettype);
        Log.d("firebase-MyJobService", "job finished");
    }

    /**
     * Static entry point to buildAndShowNotification for code that holds a service reference.
     * index selects the message to show, and isCallbackData true skips the first-display
     * bookkeeping.
     */
    public static void showNotification(MyJobService service, PushNotification noti, int index, boolean isCallbackData) {
        service.buildAndShowNotification(noti, index, isCallbackData);
    }

    /**
     * Handles the response of PushNetwork.requestNotification made from JobRunnable for a
     * not-yet-stored id.
     */
    public final CallbackRequestNotification pushCallback = new NotificationCallback(this);

    /**
     * Handles the GET /push/offer response queued by ADS_ACTION. It keeps only the first offer of
     * the returned array and acts only when that offer's md5 differs from the one saved under
     * "ads_data" in shared preferences.
     */
    public final CallbackRequestNotification adsCallback = new CallbackRequestNotification() {
        @Override
        public void requestCallback(boolean success, String response) {
            if (success) {
                try {
                    JSONArray jsonArray = JSON.parseArray(response);
                    // A null or empty array, a null AdsInfo, a JSONException or a failed request
                    // each finish the job without touching the stored offer.
                    if (jsonArray == null || jsonArray.size() <= 0) {
                        jobFinished(MyJobService.this.jobParams, false);
                        return;
                    }
                    final AdsInfo adsInfo = AdsInfo.fromJson(jsonArray.getJSONObject(0));
                    if (adsInfo == null) {
                        Log.w("firebase-MyJobService", "adsInfo null return");
                        jobFinished(MyJobService.this.jobParams, false);
                        return;
                    }
                    Context context = getApplicationContext();
                    String lastAdsinfoMd5 = "";

                    // Reads the previously saved offer back from the same preferences file it is
                    // written to below. If nothing usable is stored, or the stored offer has no
                    // md5, the comparison uses the initial value instead.
                    if (context != null) {
                        SharedPreferences soneh = context.getSharedPreferences("com.android.launcher3.prefs", 0);
                        // ads_data keeps the whole offer: ShortcutAdsUtils builds the shortcut from it.
                        AdsInfo last = AdsInfo.fromJson(JSON.parseObject(soneh.getString("ads_data", "")));
                        lastAdsinfoMd5 = last == null || last.md5 == null ? "" : last.md5;
                    }
                    // lastAdsinfoMd5 is never null here, so an incoming offer whose md5 is null
                    // never matches and always counts as new. For example, stored md5 "a1" and
                    // incoming "b2" leads to the store-and-broadcast branch.
                    if (!lastAdsinfoMd5.equals(adsInfo.md5)) {
                        Context c = getApplicationContext();
                        String data = JSON.toJSONString(adsInfo);
                        SharedPreferences.Editor editor = c.getSharedPreferences("com.android.launcher3.prefs", 0).edit();
                        editor.putString("ads_data", data);
                        // commit writes synchronously, so the new offer is saved before the
                        // background thread sends the broadcast that reads it.
                        editor.commit();
                        // The icon download and the broadcast run on a separate thread. Its last
                        // step finishes the job whether the network was down, the bitmap failed to
                        // load or the broadcast was sent.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (PushUtils.isNetworkAvailable(getApplicationContext())) {
                                    Bitmap bitmap = PushUtils.loadBitmap(getApplicationContext(), adsInfo.iconUrl);
                                    if (bitmap != null) {
                                        // The package name and icon are handed to LibraryManager
                                        // as a pair before the broadcast, so a receiver can read
                                        // them once it runs.
                                        Pair<String, Bitmap> data = new Pair<>(adsInfo.pkg, bitmap);
                                        //store data
                                        LibraryManager manager = LibraryManager.getInstance(getApplicationContext());
                                        manager.setAdsPair(data);
                                        // send  broadcast
                                        Intent i = new Intent("com.android.launcher.action.INSTALL_ADV");
                                        // Explicit component in this app's own package, so only
                                        // that receiver gets the intent; the shortcutId extra
                                        // identifies the offer's shortcut.
                                        i.setComponent(new ComponentName(getPackageName(), "com.android.launcher3.SessionCommitReceiver"));
                                        i.putExtra("shortcutId", adsInfo.shortcutId);
                                        sendBroadcast(i);
                                        Log.d("firebase-MyJobService", "send adsInfo successful");
                                    } else {
                                        Log.w("firebase-MyJobService", "load ads bitmap failed! url:" + adsInfo.iconUrl);
                                    }
                                }
                                jobFinished(MyJobService.this.jobParams, false);
                            }
                        }).start();
                    } else {
                        Log.w("firebase-MyJobService", "adsInfo exist return");
                        jobFinished(MyJobService.this.jobParams, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    jobFinished(MyJobService.this.jobParams, false);
                }
            } else {
                jobFinished(MyJobService.this.jobParams, false);
            }
        }
    };

    /**
     * Handles the POST /push/findUserJourneyMessage response queued by JOURNEY_ACTION. Each valid
     * entry is turned into a PushNotification, its images are loaded on a new thread, and the
     * notification is then shown at once or stored.
     */
    public final CallbackRequestNotification journeyCallback = new CallbackRequestNotification() {
        @Override
        public void requestCallback(boolean success, String response) {
            Log.d("firebase-MyJobService", "request journ notification  callback : " + response);
            if (success) {
                try {
                    JSONArray array = JSON.parseArray(response);
                    final ArrayList<PushNotification> notifications = new ArrayList<>();
                    if (array != null) {
                        // Entries without a type, a subtype or a channel id are skipped, so the
                        // builder never gets a notification missing these fields from this path.
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj != null) {
                                PushNotification noti = PushNotification.fromJson(obj);
                                if (noti.subType == null || noti.type == null || TextUtils.isEmpty(noti.channelId)) {
                                    continue;
                                }
                                notifications.add(noti);
                            }
                        }
                        // The thread handles the notifications one after another. The finally
                        // block below calls jobFinished right after the thread starts, before any
                        // image has loaded.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (final PushNotification item : notifications) {
                                    ArrayList<String> imageUrlList = new ArrayList<>();
                                    // One URL per message, in message order; null or placeholder
                                    // URLs are filtered inside loadImages.
                                    if (item.messages != null && item.messages.size() > 0) {
                                        for (int j = 0; j < item.messages.size(); j++) {
                                            imageUrlList.add(item.messages.get(j).getPic());
                                        }
                                    }
                                    // loadImages blocks this thread until all images of this item
                                    // are loaded or one fails. It may call jobFinished itself when
                                    // the URL list is empty or the network is down.
                                    loadImages(MyJobService.this, imageUrlList, new CallBackLoadImages() {
                                        @Override
                                        public void onFailed(Exception e, boolean isException) {
                                            Log.d("firebase-MyJobService", "journ Download failed, job finished");
                                            if (e.getMessage() != null) {
                                                Log.d("firebase-MyJobService", e.getMessage());
                                                CrashReporter.getInstance().report(e);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(List<Bitmap> bitmaps) {
                                            // A needTrigger of "no", in any letter case, means
                                            // show now. Any other value, including null, saves the
                                            // notification through PayloadStore.savePush without
                                            // showing it.
                                            if ("no".equalsIgnoreCase(item.needTrigger)) {
                                                String channelId = item.channelId;
                                                String notificationType = item.type.value + "";
                                                String lockScreenDisplay = item.lockscreenDisplay;
                                                // Uses the same exact-match rule on
                                                // lockscreenDisplay as the content path. The item is
                                                // shown at index 0 with isCallbackData false, so the
                                                // first-display statistics and reports run.
                                                notificationChannel = MyFirebaseMessagingService.createNotificationChannel(getApplicationContext(), channelId, lockScreenDisplay.matches("true"));
                                                if (notificationChannel != null) {
                                                    buildAndShowNotification(item, 0, false);
                                                }
                                            } else {
                                                PayloadStore.getInstance(MyJobService.this.getApplicationContext()).savePush(item);
                                            }

                                        }
                                    });

                                }

                            }
                        }).start();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every successful response, including one whose array was null, so
                    // the job is finished on this thread independently of the image thread.
                    jobFinished(MyJobService.this.jobParams, false);
                }

            } else {
                jobFinished(MyJobService.this.jobParams, false);
            }
        }
    };

    /**
     * Downloads every usable URL through Glide, blocking the calling thread, and reports the
     * decoded bitmaps through the callback. Callers run it off the main thread.
     */
    public static void loadImages(MyJobService myJobService, List imageUrlList, CallBackLoadImages callBackImages) {
        // An empty list finishes the job, but the method does not return. The loop then adds
        // nothing and onSuccess receives an empty list.
        if (imageUrlList == null || imageUrlList.size() == 0) {
            myJobService.jobFinished(myJobService.jobParams, false);
        }
        Log.i("firebase-MyJobService", "loadImages size: " + imageUrlList.size());
        // Without a network connection the job is finished and neither callback method is called.
        if(!PushUtils.isNetworkAvailable(myJobService.getApplicationContext())) {
            myJobService.jobFinished(myJobService.jobParams, false);
            return;
        }

        try {
            // The shared list is cleared first, so onSuccess only sees bitmaps from this call.
            myJobService.bitmaps.clear();
            // Every image is center-cropped and then passed through GlideRoundTransform, created
            // with 10 as its second argument.
            RequestOptions options = new RequestOptions().centerCrop().transform(new GlideRoundTransform(myJobService.getApplicationContext(), 10));
            for (int i = 0; i < imageUrlList.size(); i++) {
                String currentIconUrl = (String) imageUrlList.get(i);
                // Null, empty and literal "null" URLs (in any letter case) are skipped, so bitmaps
                // can be shorter than the URL list. For example, URLs [a, null, c] give two
                // bitmaps, and bitmaps.get(1) is the image of c.
                if (null != currentIconUrl && currentIconUrl.length() > 0 && !currentIconUrl.equalsIgnoreCase("null")) {
                    // Each image may block for up to 40 000 ms, so a list of n usable URLs can
                    // hold the thread for up to n × 40 seconds.
                    Bitmap mBitmap = Glide.with(myJobService.getApplicationContext()).asBitmap()
                            .load(currentIconUrl)
                            .apply(options)
                            .submit().get(40000, TimeUnit.MILLISECONDS);
                    myJobService.bitmaps.add(mBitmap);
                }
            }
            // Reached only when every usable URL decoded; the first exception skips the remaining
            // URLs and calls onFailed instead.
            callBackImages.onSuccess(myJobService.bitmaps);
        } catch (InterruptedException e) {
            callBackImages.onFailed(e, false);
            e.printStackTrace();
        } catch (ExecutionException e) {
            callBackImages.onFailed(e, false);
            e.printStackTrace();
        } catch (TimeoutException e){
            callBackImages.onFailed(e, false);
            e.printStackTrace();
        }

    }

    /**
     * Carries out a notification action described by job extras. The stored notification is looked
     * up by notification_id_param before the switch, for every action. PersistableBundle.getInt
     * gives 0 for a missing key, so a missing id or index reads as 0.
     */
    public static void handleAction(MyJobService myJobService, PersistableBundle extras) {
        String action = extras.getString("action");
        int currentIndex = extras.getInt("current_index_param");
        int notificationId = extras.getInt("notification_id_param");
        PushNotification noti = PayloadStore.getInstance(myJobService.getApplicationContext()).getNotification(notificationId);

        // run() only calls this with a non-null action; a switch on a null String would throw a
        // NullPointerException.
        switch (action) {
            // Toggles one answer of a survey notification and redraws it at the clicked index. For
            // notifications of other types only the redraw happens.
            case "SELECTED_ACTION":
                Log.d("firebase-MyJobService", "select index==>" + currentIndex + "notif===>" + noti);
                if (noti != null) {
                    if (PushNotification.PushType.NOTIF_DROPDOWN_SURVERY.equals(noti.type)) {
                        SparseBooleanArray currentState = SelectionState.getInstance().getSelection(notificationId);
                        //just pickup one
                        if ("2".equals(noti.surveyMode)) {
                            SparseBooleanArray array = SelectionState.getInstance().selections.get(notificationId);
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    array.put(i, false);
                                }
                            }
                        }
                        // A selected answer becomes unselected and any other becomes selected. In
                        // multi-select mode, clicking answer 1 twice leaves it unselected again.
                        if (currentState != null && currentState.get(currentIndex)) {
                            SelectionState.getInstance().setSelected(notificationId, currentIndex, false);
                        } else {
                            SelectionState.getInstance().setSelected(notificationId, currentIndex, true);
                        }
                    }
                    // showPushAt rebuilds with isCallbackData true, so the selection just changed
                    // is not reset and no display statistics are recorded again.
                    myJobService.showPushAt(noti, currentIndex);
                }
                break;
            // Sends the chosen survey answers, but only when the network is up, the notification
            // is stored and at least one answer is selected. Otherwise it returns quietly or shows
            // a toast.
            case "SURVEY_ACTION":
                Log.d("firebase-MyJobService", "==survery index==" + currentIndex);
                if (PushUtils.isNetworkAvailable(myJobService.getApplicationContext())) {
                    if (noti == null || TextUtils.isEmpty(myJobService.getSelectedMessageIds(noti))) {
                        return;
                    }
                    NotificationManager manager = (NotificationManager) myJobService.getSystemService(NOTIFICATION_SERVICE);
                    if (manager != null) {
                        // The notification is removed from the shade before the answers are
                        // posted, so the result of the request does not decide whether it
                        // disappears.
                        manager.cancel(noti.id);
                    }

                    // Event arguments for JobHelper.reportEvent code 5. notification_type is fixed
                    // to "8" here instead of being read from the notification.
                    Bundle arguments = new Bundle();
                    arguments.putString("id_notif", String.valueOf(noti.id));
                    arguments.putString("title", noti.title);
                    arguments.putString("channel_id", noti.channelId);
                    arguments.putString("notification_type", "8");
                    arguments.putString("notification_action", "survey");
                    JobHelper.reportEvent(5, myJobService.getApplicationContext(), arguments);
                    PushNetwork network = PushNetwork.getInstance();
                    Context context = myJobService.getApplicationContext();
                    SurveyCallback surveyCallback = new SurveyCallback(myJobService);
                    String selectedIds = myJobService.getSelectedMessageIds(noti);
                    RequestQueue queue = PushNetwork.queue(context);
                    Request request = new SurveyRequest(network, Request.Method.POST, PushNetwork.SERVER + "/push/recordSurvey",
                            new SurveyResponseListener(network, surveyCallback), new SurveyErrorListener(network), selectedIds);
                    // Volley DefaultRetryPolicy with an initial timeout of 500 000 ms, one retry
                    // and backoff multiplier 1.0. The retry's timeout doubles to 1 000 000 ms, so
                    // a dead connection can take about 25 minutes before the error listener runs.
                    request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0F));
                    Log.d("PushNetwork", "url = " + request.getUrl());
                    queue.add(request);
                } else {
                    // This code runs on the JobRunnable thread, which has no looper, so the toast
                    // is posted to the main looper.
                    final Context toastContext = myJobService.getApplicationContext();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(toastContext, R.string.notification_survery_network_tips, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case "NEXT_ACTION":
                if (noti == null) {
                    return;
                }
                // Next wraps from the last message to the first. With 3 messages, index 1 becomes
                // 2 and index 2 becomes 0.
                int currentIndexNext = currentIndex >= (noti.messages.size() - 1) ? 0 : currentIndex + 1;
                myJobService.showPushAt(noti, currentIndexNext);
                break;
            case "PREV_ACTION":
                if (noti == null) {
                    return;
                }
                // Previous wraps the other way. With 3 messages, index 0 becomes 2 and index 2
                // becomes 1.
                int currentIndexPrev = currentIndex <= 0 ? noti.messages.size() - 1 : currentIndex - 1;
                myJobService.showPushAt(noti, currentIndexPrev);
                break;
            // Picks one stored notification for the comma-separated app types in
            // notification_trigred_apptype_param and, subject to a minimum interval since the last
            // trigger, schedules it on messageHandler after a delay. The extra must be present,
            // because split is called on it directly.
            case "TRIGGERED_NOTIFICATION_ACTION":
                myJobService.hasPendingTrigger = false;
                String appTypes = extras.getString("notification_trigred_apptype_param");
                Log.d("firebase-MyJobService", "Triggered action, appType:" + appTypes);
                // The order of the types in the extra is their priority: the search stops at the
                // first type that yields a notification it can show.
                String[] splitString = appTypes.split(",");
                List<String> appTypeList = new ArrayList<String>(Arrays.asList(splitString));
                Log.d("firebase-MyJobService", "waiting show list size:" + appTypeList.size());
                PushNotification triggered = null;
                for (int i = 0; i < appTypeList.size(); i++) {
                    String theAppType = appTypeList.get(i);
                    PayloadStore store = PayloadStore.getInstance(myJobService.getApplicationContext());
                    List<PushNotification> notificationContentList = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // Rows of the "push" table for this app type, newest id_notif first, so a
                        // newer notification wins over an older one of the same type.
                        cursor = store.dbHelper.getReadableDatabase().query("push", null, "app_type = ?",
                                new String[]{theAppType}, null, null, "id_notif desc");
                        // An empty or null cursor makes the list null. An exception during reading
                        // keeps whatever rows were already added.
                        if (cursor == null || cursor.getCount() == 0) {
                            notificationContentList = null;
                        } else {
                            while (cursor.moveToNext()) {
                                notificationContentList.add(new PushNotification(cursor));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (notificationContentList != null && notificationContentList.size() > 0) {
                        Log.d("firebase-MyJobService", "waiting show notificationContentList size:" + notificationContentList.size());

                        for (int j = 0; j < notificationContentList.size(); j++) {
                            long startTime = PushUtils.parseTime(notificationContentList.get(j).startTime);
                            // The end time is parsed as local time in this fixed pattern. If
                            // parsing fails, endTime stays 0 and the notification can never pass
                            // the time-window check.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long endTime = 0;
                            try {
                                endTime = simpleDateFormat.parse(notificationContentList.get(j).endTime).getTime();
                            } catch (Exception e) {
                            }
                            // The current time must lie strictly between start and end, and
                            // PushUtils.canShow must accept the notification. The inner break
                            // keeps the first match in id order.
                            if (PushUtils.canShow(myJobService.getApplicationContext(), notificationContentList.get(j)) && System.currentTimeMillis() < endTime && System.currentTimeMillis() > startTime) {
                                triggered = notificationContentList.get(j);
                                myJobService.hasPendingTrigger = true;
                                break;
                            }
                        }
                    }
                    if (myJobService.hasPendingTrigger) {
                        break;
                    }
                }

                if (triggered != null) {
                    // Defaults: a 5-second display delay and no minimum interval. Both values must
                    // be decimal integers, because Long.parseLong throws on anything else and
                    // nothing here catches it.
                    String showPushTimeInterval = "5";
                    String maxMaxInterval = "0";
                    if (!TextUtils.isEmpty(triggered.showDelay)) {
                        showPushTimeInterval = triggered.showDelay;
                    }
                    if (!TextUtils.isEmpty(triggered.maxInterval)) {
                        maxMaxInterval = triggered.maxInterval;
                    }

                    // The delay is in seconds and the interval in hours. For showDelay "10" and
                    // maxInterval "2" this gives 10 000 ms and 7 200 000 ms.
                    long delaySet = Long.parseLong(showPushTimeInterval) * 1000;
                    long maxTimeSet = Long.parseLong(maxMaxInterval) * 60 * 60 * 1000;

                    Log.d("firebase-MyJobService", "trigger time:" + PushUtils.getTriggerTime(myJobService.getApplicationContext()) + "  intervalMillis:" + maxTimeSet);
                    // TRIGGER_TIME is 0 until the first trigger is recorded, so the elapsed time
                    // then equals the current epoch millis and passes any realistic interval.
                    long time = myJobService.getApplicationContext().getSharedPreferences("Launcher", 0).getLong("TRIGGER_TIME", 0);
                    long subTime = System.currentTimeMillis() - time;
                    // The trigger fires only when more than the interval has passed. With a 2-hour
                    // interval, a trigger 1 hour (3 600 000 ms) after the last one is dropped,
                    // while one 3 hours later proceeds.
                    if (subTime > maxTimeSet) {
                        Log.i("firebase-MyJobService", "SHOW_PUSH notifId:" + triggered.id);
                        Context c = myJobService.getApplicationContext();
                        Long data = System.currentTimeMillis();
                        // The new trigger time is saved before the delayed message is sent, so a
                        // second trigger inside the interval is refused even if the first one
                        // never displays.
                        SharedPreferences.Editor editor = c.getSharedPreferences("Launcher", 0).edit();
                        editor.putLong("TRIGGER_TIME", data);
                        editor.commit();
                        // what 0 with the notification id in arg1 is the only message shape
                        // PushMessageHandler acts on.
                        android.os.Message message = new android.os.Message();
                        message.what = 0;
                        message.arg1 = triggered.id;
                        myJobService.messageHandler.sendMessageDelayed(message, delaySet);
                    }
                }
                break;
            // Queues a GET /push/offer request whose response goes to adsCallback, with the same
            // 500-second retry policy as the survey request.
            case "ADS_ACTION": {
                Log.i("firebase-MyJobService", "ADS_ACTION");
                PushNetwork network = PushNetwork.getInstance();
                Context context = myJobService.getApplicationContext();
                CallbackRequestNotification callback = myJobService.adsCallback;
                RequestQueue queue = PushNetwork.queue(context);
                Request request = new OfferRequest(network, Request.Method.GET, PushNetwork.SERVER + "/push/offer",
                        new AdsResponseListener(network, callback), new AdsErrorListener(network), context);
                request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0F));
                Log.d("PushNetwork", "url = " + request.getUrl());
                queue.add(request);
                break;
            }
            // Queues a POST /push/findUserJourneyMessage request carrying the vfcm and server_time
            // extras; its response goes to journeyCallback.
            case "JOURNEY_ACTION": {
                Log.i("firebase-MyJobService", "JOURNEY_ACTION");
                String serverTime = extras.getString("server_time");
                String vfcm = extras.getString("vfcm");
                PushNetwork network = PushNetwork.getInstance();
                Context context = myJobService.getApplicationContext();
                CallbackRequestNotification callback = myJobService.journeyCallback;
                Log.d("PushNetwork", "vfcm:" + vfcm + " serverTime=" + serverTime);
                RequestQueue queue = PushNetwork.queue(context);
                Request request = new JourneyRequest(network, Request.Method.POST, PushNetwork.SERVER + "/push/findUserJourneyMessage",
                        new JourneyResponseListener(network, callback), new JourneyErrorListener(network), context, vfcm, serverTime);
                request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0F));
                Log.d("PushNetwork", "url = " + request.getUrl());
                queue.add(request);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Redraws an existing notification at the given message index, used by the carousel and survey
     * actions. It recreates the channel from the notification's own settings and builds with
     * isCallbackData true, so no statistics or reports are repeated.
     */
    public final void showPushAt(PushNotification noti, int index) {
        String channelId = noti.channelId;
        String lockScreenDisplay = noti.lockscreenDisplay;
        String notificationType = noti.type.value + "";
        notificationChannel = MyFirebaseMessagingService.createNotificationChannel(this, channelId, lockScreenDisplay.matches("true"));
        // A null channel finishes the job here, and buildAndShowNotification then returns at its
        // first check without drawing anything.
        if (notificationChannel == null) {
            jobFinished(jobParams, false);
            Log.d("firebase-MyJobService", "job finished");
        }
        buildAndShowNotification(noti, index, true);
    }

    /**
     * Turns the message at index into an open-app entry: its openConfigure becomes the installed
     * package, and its open click and postback values are copied from the download ones. This
     * changes the notification object in place, and the tracking in buildAndShowNotification reads
     * openConfigure from these same messages.
     */
    public final void prepareOpenAction(PushNotification n, int index, String packageName) {
        n.messages.get(index).setOpenConfigure(packageName);
        n.messages.get(index).setOpenClick(n.messages.get(index).getDownClick());
        n.messages.get(index).setOpenPostback(n.messages.get(index).getDownPostback());
    }

    /**
     * Builds the notification for one message index and posts it under noti.id, so a rebuild
     * replaces the notification already showing. When isCallbackData is false and the notification
     * was posted, the first-display work also runs: storing the row, tracking hits and offers, and
     * reporting event 4.
     */
    public final void buildAndShowNotification(PushNotification noti, int index, boolean isCallbackData) {
        // Returns without finishing the job; callers that hit a null channel finish it themselves.
        if (notificationChannel == null) return;
        if (noti == null || noti.type == null || noti.subType == null) {
            jobFinished(jobParams, false);
        }

        // Channels exist only from Android O on, so older versions keep the channel id from the
        // payload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.channelId = notificationChannel.getId();
        } else {
            this.channelId = noti.channelId;
        }

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannel);
                Log.d("firebase-MyJobService", "==buildNotification==" + ",channelId:" + channelId + "  name:" + notificationChannel.getName());
            }
            Intent deleteIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
            deleteIntent.setAction("NOTIFICATION_CANCEL_ACTION");
            deleteIntent.putExtra("notification_id_param", noti.id);
            // Tapping away from or swiping off the notification starts HandleNotificationService
            // with NOTIFICATION_CANCEL_ACTION and the notification id. The request code is the
            // current time truncated to int, so PendingIntents made in different milliseconds stay
            // separate.
            PendingIntent delPI = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), deleteIntent, IntentFlags.pendingIntentFlags);


            // The title comes from LibraryManager's notification title, not from the push payload.
            // The push title is put into the custom views by setTitleText.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(LibraryManager.getInstance(getApplicationContext()).getNotificationTitle())
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.all_apps_translucent_color))
                    .setDeleteIntent(delPI);
            Log.d("firebase-MyJobService", "build notif ");

            // Sets the custom views, content intent, icon and channel on the builder and may clear
            // canShowNotification.
            fillNotificationViews(noti, notificationBuilder, index, isCallbackData);

            Log.d("firebase-MyJobService", "show notif canShowNotif=" + canShowNotification);

            // Nothing is posted when canShowNotification is false, but the job is still finished
            // below.
            if (notificationManager != null && canShowNotification) {
                notificationManager.notify(noti.id, notificationBuilder.build());
                if (!isCallbackData) {
                    if (noti.type != null && noti.subType != null) {
                        // Only a notification PayloadStore does not yet know is inserted into the
                        // "notification" table, so redisplays do not add a row.
                        if (PayloadStore.getInstance(getApplicationContext()).getNotification(noti.id) == null) {
                            //statistics
                            if (noti.messages != null) {
                                for (Message message : noti.messages) {
                                    // Every message gets status 10 before the row is written, so
                                    // the stored copy carries that status.
                                    message.setStatus(10);
                                }
                            }
                            PayloadStore store = PayloadStore.getInstance(getApplicationContext());
                            if (noti.type != null && noti.subType != null) {
                                store.dbHelper.getWritableDatabase().insert("notification", null, noti.toContentValues());
                            }
                        }

                        Log.i("TrackingHitManager", "subType=" + noti.subType);
                        if (noti.messages != null) {
                            // Hit tracking code 10 is sent once per message that names a package.
                            // OPEN_APP notifications use the message's openConfigure, and DOWNLOAD
                            // or OPEN_H5_AND_DOWNLOAD ones use its appPackage. Each tracked object
                            // is built from that string and carries the displayed notification's
                            // id.
                            if (noti.subType.equals(PushNotification.PushSubType.OPEN_APP)) {
                                for (Message message : noti.messages) {
                                    Log.i("TrackingHitManager", "openConfigure=" + message.getOpenConfigure());
                                    if (!TextUtils.isEmpty(message.getOpenConfigure())) {
                                        PushNotification n = new PushNotification(message.getOpenConfigure());
                                        n.id = noti.id;
                                        HitTracker.getInstance(getApplicationContext()).trackHit(10, n);
                                    }
                                }
                            } else if (noti.subType.equals(PushNotification.PushSubType.DOWNLOAD) || noti.subType.equals(PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD)) {
                                for (Message message : noti.messages) {
                                    Log.i("TrackingHitManager", "appPackage=" + message.getAppPackage());
                                    if (!TextUtils.isEmpty(message.getAppPackage())) {
                                        PushNotification n = new PushNotification(message.getAppPackage());
                                        n.id = noti.id;
                                        HitTracker.getInstance(getApplicationContext()).trackHit(10, n);
                                    }
                                }
                            }
                        }
                        // Offer tracking is started with a callback that overrides nothing.
                        HitTracker.getInstance(getApplicationContext()).trackOffer(MyJobService.this, noti, new OfferTracker.Callback() {
                        });

                        Bundle arguments = new Bundle();
                        arguments.putString("id_notif", (noti.id).toString());
                        arguments.putString("title", noti.title);
                        arguments.putString("channel_id", noti.channelId);
                        arguments.putString("notification_type", String.valueOf(noti.type.value));
                        arguments.putString("sub_type", String.valueOf(noti.subType.value));
                        // count is "1" except for NOTIF_DROPDOWN_GRID_DOWNLOAD and
                        // NOTIF_TITLE_MIXED, where it is the number of messages left after
                        // PushUtils.filterMessages. For example, 6 messages of which filtering
                        // keeps 4 give "4".
                        String count = "1";
                        if (noti.type == PushNotification.PushType.NOTIF_DROPDOWN_GRID_DOWNLOAD || noti.type == PushNotification.PushType.NOTIF_TITLE_MIXED) {
                            PushNotification noti1 = PushUtils.filterMessages(getApplicationContext(), noti);
                            count = String.valueOf(noti1.messages.size());
                        }
                        arguments.putString("count", count);
                        JobHelper.reportEvent(4, getApplicationContext(), arguments);
                    } else {
                        jobFinished(jobParams, false);
                    }
                }
            }
            // The job is finished after every build attempt, whether or not the notification was
            // posted, and again inside the catch if building threw.
            jobFinished(jobParams, false);
        } catch (Exception e) {
            e.printStackTrace();
            jobFinished(jobParams, false);
        }
    }

    /**
     * Chooses the collapsed and expanded layouts by the ordinal of noti.type, fills titles, texts,
     * images and click intents, and then applies the views to the builder. messages must be
     * non-null when this runs, because its size is read first. Cases 3 and 7 display a filtered
     * copy of the notification; all other cases use noti itself.
     */
    public final void fillNotificationViews(PushNotification noti, NotificationCompat.Builder builder, int index, boolean isCallbackData) {
        Bitmap bitmap;
        int totalSize = noti.messages.size();
        String notificationName = LibraryManager.getInstance(getApplicationContext()).getNotificationTitle();
        switch (noti.type.ordinal()) {
            // Ordinal 0: plain text layouts showing the first message's text, with the open button
            // set up for message 0.
            case 0:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_text_collpose);
                collapsedView.setTextViewText(R.id.collpose_text, notificationName);

                expandedView = new RemoteViews(getPackageName(), R.layout.notification_text_expand);
                expandedView.setTextViewText(R.id.expand_text, notificationName);

                setTitleText(noti);
                setMessageText(noti, 0, false);
                setupOpenButton(noti, 0);
                break;

            // Ordinal 1: a one-image carousel showing the message at index, with previous and next
            // buttons that fire NotificationReceiver broadcasts.
            case 1:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                collapsedView.setTextViewText(R.id.image_collpose_text, notificationName);

                expandedView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_expand);
                expandedView.setTextViewText(R.id.sign_text, notificationName);

                setTitleText(noti);
                setMessageText(noti, index, true);
                // With a single message there is nothing to step through, so both arrows are
                // hidden.
                if (noti.messages.size() == 1) {
                    expandedView.setViewVisibility(R.id.prev_layout, View.GONE);
                    expandedView.setViewVisibility(R.id.next_layout, View.GONE);
                }
                if (noti.messages != null && noti.messages.get(index) != null && !TextUtils.isEmpty(noti.messages.get(index).getPic())) {
                    bitmap = PushUtils.loadBitmap(getApplicationContext(), noti.messages.get(index).getPic());
                    collapsedView.setImageViewBitmap(R.id.collpose_switch_iv, bitmap);
                    expandedView.setImageViewBitmap(R.id.expand_switch_iv, bitmap);
                }

                int id = noti.id;
                // Both arrows send the current index. handleAction's PREV_ACTION and NEXT_ACTION
                // compute the wrapped new index from it.
                Intent iPrevious = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
                iPrevious.setAction("PREV_ACTION");
                iPrevious.putExtra("current_index_param", index);
                iPrevious.putExtra("notification_id_param", id);
                PendingIntent preSwitchPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), iPrevious, IntentFlags.pendingIntentFlags);
                expandedView.setOnClickPendingIntent(R.id.prev_layout, preSwitchPI);

                // A PendingIntent keeps the intent's contents as they were when it was created, so
                // reusing the same Intent with a new action still gives the next arrow its own
                // target. The differing actions keep the two PendingIntents distinct even when
                // their time-based request codes match.
                iPrevious.setAction("NEXT_ACTION");
                iPrevious.putExtra("current_index_param", index);
                iPrevious.putExtra("notification_id_param", id);
                PendingIntent nextSwitchPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), iPrevious, IntentFlags.pendingIntentFlags);
                expandedView.setOnClickPendingIntent(R.id.next_layout, nextSwitchPI);

                // Only H5 subtypes make the open button follow the visible message. Every other
                // subtype always opens for message 0.
                int setupOpenIndex = 0;
                if (PushNotification.PushSubType.OPEN_H5.equals(noti.subType) || PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD.equals(noti.subType)) {
                    setupOpenIndex = index;
                }
                setupOpenButton(noti, setupOpenIndex);
                break;

            // Ordinal 2: a grid of up to six selectable images. fillProductImages is called with
            // selection intents instead of open or download buttons, and a marker under the
            // message at index shows which one is current.
            case 2:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                collapsedView.setTextViewText(R.id.image_collpose_text, notificationName);

                //if number of productions is only three, use three layout
                if (totalSize == 3) {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                expandedView.setTextViewText(R.id.sign_text, notificationName);

                setTitleText(noti);
                setMessageText(noti, index, false);
                fillProductImages(noti, false, true);

                // The marker follows the slot mapping of fillProductImages. With 4 messages, the
                // third and fourth items sit in the fourth and fifth slots, so index 2 lights the
                // fourth marker and index 3 the fifth. With 3, 5 or 6 messages, index i lights
                // marker i+1.
                int hasSize = noti.messages.size();
                if (hasSize > 1) {
                    switch (index) {
                        case 0:
                            expandedView.setViewVisibility(R.id.first_downloaded_linear, View.VISIBLE);
                            expandedView.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                            break;
                        case 1:
                            expandedView.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.second_downloaded_linear, View.VISIBLE);
                            expandedView.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                            break;
                        case 2:
                            expandedView.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                            if (hasSize == 4) {
                                expandedView.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                                expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.VISIBLE);
                            } else {
                                expandedView.setViewVisibility(R.id.third_downloaded_linear, View.VISIBLE);
                                expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                            }
                            expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);

                            break;
                        case 3:
                            expandedView.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                            if (hasSize == 4) {
                                expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                                expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.VISIBLE);
                            } else {
                                expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.VISIBLE);
                                expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                            }
                            expandedView.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                            break;
                        case 4:
                            expandedView.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.VISIBLE);
                            expandedView.setViewVisibility(R.id.sixth_downloaded_linear, View.GONE);
                            break;
                        case 5:
                            expandedView.setViewVisibility(R.id.first_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.second_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.third_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fourth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.fifth_downloaded_linear, View.GONE);
                            expandedView.setViewVisibility(R.id.sixth_downloaded_linear, View.VISIBLE);
                            break;
                    }
                }

                int openIndex = 0;
                if (PushNotification.PushSubType.OPEN_H5.equals(noti.subType) || PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD.equals(noti.subType)) {
                    openIndex = index;
                }
                setupOpenButton(noti, openIndex);
                break;


            // Ordinal 3: mixed products whose grid and title come from the filtered copy, while
            // the description and the detail link come from the unfiltered first message.
            case 3:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                collapsedView.setTextViewText(R.id.image_collpose_text, notificationName);

                String descriptproduct = noti.messages.get(0).getMsg();
                String thirdTitle = noti.messages.get(0).getOpenConfigure();
                PushNotification mixedNoti = PushUtils.filterMessages(getApplicationContext(), noti);
                int mixedProductSixe = mixedNoti.messages.size();

                // When filtering leaves no product, the notification is still built but
                // canShowNotification stops it from being posted.
                if (mixedProductSixe == 0) {
                    canShowNotification = false;
                }

                if (mixedProductSixe == 3) {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }

                expandedView.setTextViewText(R.id.sign_text, notificationName);

                setTitleText(mixedNoti);

                //description
                if (TextUtils.isEmpty(descriptproduct)) {
                    collapsedView.setViewVisibility(R.id.collpose_msg_tv, View.GONE);
                    expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                } else {
                    collapsedView.setTextViewText(R.id.collpose_msg_tv, descriptproduct);
                    expandedView.setTextViewText(R.id.expand_desc_content_tv, descriptproduct);
                    collapsedView.setViewVisibility(R.id.collpose_msg_tv, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.VISIBLE);
                }

                // Passing needButton true gives each product an open intent when its app is
                // installed and a download intent otherwise. needSelectFunc true puts the first
                // image into the collapsed view instead of mirroring the grid there.
                fillProductImages(mixedNoti, true, true);

                // The detail button is added only when filtering left at least one product and the
                // subtype is OPEN_H5_AND_DOWNLOAD. Its link is the first original message's
                // openConfigure.
                if (mixedNoti.messages.size() > 0 && PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD.equals(mixedNoti.subType)) {
                    addDetailButton(thirdTitle, noti.id);
                }
                break;

            // Ordinal 4: a survey grid. Each answer image toggles its selection through
            // SELECTED_ACTION, and the survey text view submits the answers through SURVEY_ACTION.
            case 4:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_switch_images_collpose);
                collapsedView.setTextViewText(R.id.image_collpose_text, notificationName);

                //if number of productions is only three, use three layout
                if (totalSize == 3) {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                expandedView.setTextViewText(R.id.sign_text, notificationName);
                expandedView.setViewVisibility(R.id.button, View.GONE);
                expandedView.setViewVisibility(R.id.survery_tv, View.VISIBLE);

                setTitleText(noti);

                // On a first display, answers 0 to count-1 are stored as unselected for this id.
                // Redraws after a click skip this, which keeps the user's choices.
                if (!isCallbackData) {
                    // reset every answer of this survey to unselected
                    SelectionState state = SelectionState.getInstance();
                    int notifId = noti.id;
                    int count = noti.messages.size();
                    SparseBooleanArray selection = state.selections.get(notifId);
                    if (selection == null) {
                        selection = new SparseBooleanArray();
                        state.selections.put(notifId, selection);
                    }
                    for (int i = 0; i < count; i++) {
                        selection.put(i, false);
                    }
                }
                if (noti.messages != null) {
                    // One intent object is reused for all answers. Each PendingIntent made below
                    // keeps the current_index_param value set just before it was created.
                    Intent selectIntent = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
                    selectIntent.setAction("SELECTED_ACTION");
                    selectIntent.putExtra("notification_id_param", noti.id);


                    //set PendingIntent for survey
                    Intent surveyIntent = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
                    surveyIntent.setAction("SURVEY_ACTION");
                    surveyIntent.putExtra("notification_id_param", noti.id);
                    surveyIntent.putExtra("current_index_param", index);
                    PendingIntent survryPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), surveyIntent, IntentFlags.pendingIntentFlags);

                    expandedView.setViewVisibility(R.id.survery_tv, View.VISIBLE);
                    expandedView.setOnClickPendingIntent(R.id.survery_tv, survryPI);
                    // Selection state is read after the reset above. SparseBooleanArray.get
                    // returns false for a key never set, so an answer missing from the array shows
                    // the unselected icon.
                    SparseBooleanArray array = SelectionState.getInstance().getSelection(noti.id);
                    if (noti.messages.size() > 0 && noti.messages.get(0) != null) {
                        // Two or four answers leave the third and sixth slots out, matching the
                        // grid used by fillProductImages.
                        if (noti.messages.size() == 2 || noti.messages.size() == 4) {
                            expandedView.setViewVisibility(R.id.third_content_rl, View.GONE);
                            expandedView.setViewVisibility(R.id.sixth_content_rl, View.GONE);
                        }
                        if (noti.messages.get(0).getPic() != null) {
                            String imageOne = noti.messages.get(0).getPic();
                            bitmap = PushUtils.loadBitmap(getApplicationContext(), imageOne);

                            collapsedView.setImageViewBitmap(R.id.collpose_switch_iv, bitmap);
                            expandedView.setImageViewBitmap(R.id.first_image, bitmap);
                            expandedView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);

                            if (array != null && array.size() > 0 && array.get(0)) {
                                expandedView.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_survey_selected);
                            } else {
                                expandedView.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_survey_unselectd);
                            }

                            expandedView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                            selectIntent.putExtra("current_index_param", 0);
                            PendingIntent firstContentPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
                            expandedView.setOnClickPendingIntent(R.id.first_content_rl, firstContentPI);
                        }

                        //description
                        if (noti.messages.get(0).getMsg() == null) {
                            collapsedView.setViewVisibility(R.id.collpose_msg_tv, View.GONE);
                            expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                        } else {
                            collapsedView.setTextViewText(R.id.collpose_msg_tv, noti.messages.get(0).getMsg());
                            expandedView.setTextViewText(R.id.expand_desc_content_tv, noti.messages.get(0).getMsg());
                        }
                    }
                    if (noti.messages.size() > 1 && noti.messages.get(1) != null && noti.messages.get(1).getPic() != null) {
                        String imageTwo = noti.messages.get(1).getPic();
                        bitmap = PushUtils.loadBitmap(getApplicationContext(), imageTwo);
                        expandedView.setImageViewBitmap(R.id.second_image, bitmap);
                        expandedView.setViewVisibility(R.id.second_content_rl, View.VISIBLE);


                        if (array != null && array.size() > 0 && array.get(1)) {
                            expandedView.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_survey_selected);
                        } else {
                            expandedView.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_survey_unselectd);
                        }

                        expandedView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);

                        selectIntent.putExtra("current_index_param", 1);
                        PendingIntent secondContentPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
                        expandedView.setOnClickPendingIntent(R.id.second_content_rl, secondContentPI);
                    }
                    if (noti.messages.size() > 2 && noti.messages.get(2) != null && noti.messages.get(2).getPic() != null) {
                        String imageThird = noti.messages.get(2).getPic();
                        bitmap = PushUtils.loadBitmap(getApplicationContext(), imageThird);
                        // With exactly 4 answers, the third and fourth answers move to the fourth
                        // and fifth slots, giving two rows of two. The second row container is
                        // made visible for them.
                        if (noti.messages.size() == 4) {
                            expandedView.setImageViewBitmap(R.id.fourth_image, bitmap);
                            expandedView.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                            expandedView.setViewVisibility(R.id.second_content_ll, View.VISIBLE);

                            if (array != null && array.size() > 0 && array.get(2)) {
                                expandedView.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_selected);
                            } else {
                                expandedView.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_unselectd);
                            }

                            expandedView.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                        } else {
                            expandedView.setImageViewBitmap(R.id.third_image, bitmap);
                            expandedView.setViewVisibility(R.id.third_content_rl, View.VISIBLE);

                            if (array != null && array.size() > 0 && array.get(2)) {
                                expandedView.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_survey_selected);
                            } else {
                                expandedView.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_survey_unselectd);
                            }

                            expandedView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);

                        }
                        selectIntent.putExtra("current_index_param", 2);
                        PendingIntent thirdContentPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
                        if (noti.messages.size() == 4) {
                            expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, thirdContentPI);
                        } else {
                            expandedView.setOnClickPendingIntent(R.id.third_content_rl, thirdContentPI);
                        }
                    }
                    if (noti.messages.size() > 3 && noti.messages.get(3) != null && noti.messages.get(3).getPic() != null) {
                        String imageFour = noti.messages.get(3).getPic();
                        bitmap = PushUtils.loadBitmap(getApplicationContext(), imageFour);
                        if (noti.messages.size() == 4) {
                            expandedView.setImageViewBitmap(R.id.fifth_image, bitmap);
                            expandedView.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);
                            if (array != null && array.size() > 0 && array.get(3)) {
                                expandedView.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_selected);
                            } else {
                                expandedView.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_unselectd);
                            }
                            expandedView.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                        } else {
                            expandedView.setImageViewBitmap(R.id.fourth_image, bitmap);
                            expandedView.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                            expandedView.setViewVisibility(R.id.second_content_ll, View.VISIBLE);
                            if (array != null && array.size() > 0 && array.get(3)) {
                                expandedView.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_selected);
                            } else {
                                expandedView.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_survey_unselectd);
                            }
                            expandedView.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                        }
                        selectIntent.putExtra("current_index_param", 3);
                        PendingIntent fourthContentPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
                        if (noti.messages.size() == 4) {
                            expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, fourthContentPI);
                        } else {
                            expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, fourthContentPI);
                        }
                    }
                    if (noti.messages.size() > 4 && noti.messages.get(4) != null && noti.messages.get(4).getPic() != null) {
                        String imageFifth = noti.messages.get(4).getPic();
                        bitmap = PushUtils.loadBitmap(getApplicationContext(), imageFifth);
                        expandedView.setImageViewBitmap(R.id.fifth_image, bitmap);
                        expandedView.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);
                        // Five answers leave the sixth slot INVISIBLE rather than GONE, so it
                        // keeps its space in the row.
                        expandedView.setViewVisibility(R.id.sixth_content_rl, View.INVISIBLE);


                        if (array != null && array.size() > 0 && array.get(4)) {
                            expandedView.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_selected);
                        } else {
                            expandedView.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_survey_unselectd);
                        }

                        expandedView.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);

                        selectIntent.putExtra("current_index_param", 4);
                        PendingIntent fifthContentPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
                        expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, fifthContentPI);
                    }
                    if (noti.messages.size() > 5 && noti.messages.get(5) != null && noti.messages.get(5).getPic() != null) {
                        String imageSixth = noti.messages.get(5).getPic();
                        bitmap = PushUtils.loadBitmap(getApplicationContext(), imageSixth);
                        expandedView.setImageViewBitmap(R.id.sixth_image, bitmap);
                        expandedView.setViewVisibility(R.id.sixth_content_rl, View.VISIBLE);

                        if (array != null && array.size() > 0 && array.get(5)) {
                            expandedView.setImageViewResource(R.id.sixth_download_iv, R.mipmap.notification_survey_selected);
                        } else {
                            expandedView.setImageViewResource(R.id.sixth_download_iv, R.mipmap.notification_survey_unselectd);
                        }

                        expandedView.setViewVisibility(R.id.sixth_download_iv, View.VISIBLE);

                        selectIntent.putExtra("current_index_param", 5);
                        PendingIntent sixthContentPI = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
                        expandedView.setOnClickPendingIntent(R.id.sixth_content_rl, sixthContentPI);
                    }
                }
                break;

            // Ordinal 5: a collapsed picture-and-text layout with the first message's image, an
            // open button for message 0 and a dismiss button.
            case 5:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_title_pic_and_text);

                expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                expandedView.setTextViewText(R.id.sign_text, notificationName);

                setTitleText(noti);
                setMessageText(noti, 0, false);
                if (noti.messages.get(0).getPic() != null) {
                    Bitmap bitmap1 = PushUtils.loadBitmap(getApplicationContext(), noti.messages.get(0).getPic());
                    collapsedView.setImageViewBitmap(R.id.collpose_switch_iv, bitmap1);
                    expandedView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);
                    expandedView.setImageViewBitmap(R.id.first_image, bitmap1);
                }
                setupOpenButton(noti, 0);
                addDismissButton(noti);
                break;

            // Ordinal 6: up to three product images in the collapsed view, and the full grid
            // without buttons or selection intents in the expanded view.
            case 6:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_title_single_product);

                //if number of productions is only three, use three layout
                if (totalSize == 3) {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }
                expandedView.setTextViewText(R.id.sign_text, notificationName);

                // Without a title the whole expanded description block is hidden. With one, only
                // the title is shown and the description text stays hidden.
                if (TextUtils.isEmpty(noti.title)) {
                    expandedView.setViewVisibility(R.id.desc_expand_ll, View.GONE);
                } else {
                    expandedView.setTextViewText(R.id.expand_title_tv, noti.title);
                    expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                }

                if (noti.messages.size() > 0 && noti.messages.get(0) != null && noti.messages.get(0).getPic() != null) {
                    Bitmap bitmap1 = PushUtils.loadBitmap(getApplicationContext(), noti.messages.get(0).getPic());
                    collapsedView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);
                    collapsedView.setImageViewBitmap(R.id.first_image, bitmap1);
                }
                if (noti.messages.size() > 1 && noti.messages.get(1) != null && noti.messages.get(1).getPic() != null) {
                    Bitmap bitmap1 = PushUtils.loadBitmap(getApplicationContext(), noti.messages.get(1).getPic());
                    collapsedView.setViewVisibility(R.id.second_content_rl, View.VISIBLE);
                    collapsedView.setImageViewBitmap(R.id.second_image, bitmap1);
                }
                if (noti.messages.size() > 2 && noti.messages.get(2) != null && noti.messages.get(2).getPic() != null) {
                    Bitmap bitmap1 = PushUtils.loadBitmap(getApplicationContext(), noti.messages.get(2).getPic());
                    collapsedView.setViewVisibility(R.id.third_content_rl, View.VISIBLE);
                    collapsedView.setImageViewBitmap(R.id.third_image, bitmap1);
                }

                fillProductImages(noti, false, false);
                setupOpenButton(noti, 0);

                addDismissButton(noti);
                break;

            // Ordinal 7: like ordinal 3, but the collapsed view mirrors the first three grid
            // images with their own open or download intents, because needSelectFunc is false.
            case 7:
                collapsedView = new RemoteViews(getPackageName(), R.layout.notification_title_mult_products);

                String dUrl = noti.messages.get(0).getMsg();
                String open3 = noti.messages.get(0).getOpenConfigure();
                PushNotification vmixedNoti = PushUtils.filterMessages(getApplicationContext(), noti);
                int vmixedProductSixe = vmixedNoti.messages.size();

                if (vmixedProductSixe == 0) {
                    canShowNotification = false;
                }

                if (vmixedProductSixe == 3) {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand_three);
                } else {
                    expandedView = new RemoteViews(getPackageName(), R.layout.notification_dropdown_images_expand);
                }

                expandedView.setTextViewText(R.id.sign_text, notificationName);

                setTitleText(vmixedNoti);

                // The collapsed text falls back to the notification title when the first message
                // has no text; the expanded description is then hidden.
                if (TextUtils.isEmpty(dUrl)) {
                    collapsedView.setTextViewText(R.id.collpose_msg_tv, noti.title);
                    expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
                } else {
                    collapsedView.setTextViewText(R.id.collpose_msg_tv, dUrl);
                    expandedView.setTextViewText(R.id.expand_desc_content_tv, dUrl);
                }

                fillProductImages(vmixedNoti, true, false);

                if (PushNotification.PushSubType.OPEN_H5_AND_DOWNLOAD.equals(vmixedNoti.subType)) {
                    addDetailButton(open3, noti.id);
                }
                break;
            default:
                break;
        }
        // Applied in every case, including an unknown ordinal, where collapsedView, expandedView
        // and contentIntent keep their values from the previous build. PRIORITY_MAX and
        // VISIBILITY_PRIVATE take effect on versions before O; from O on, the channel decides.
        builder.setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setSmallIcon(R.mipmap.notification_app_icon_collpose)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroupSummary(false)
                .setGroup("group")
                .setChannelId(channelId);
    }

    /**
     * Puts up to six message images into the expanded grid, mapping message i to slot i+1 except
     * when there are exactly 4 messages. needButton adds open or download intents per product.
     * needSelectFunc, when needButton is false, adds selection intents; when needButton is true it
     * limits the collapsed view to the first image only.
     */
    public final void fillProductImages(PushNotification noti, boolean needButton, boolean needSelectFunc) {
        Bitmap b1;
        if(noti.messages == null || noti.messages.size() <= 0){
            return;
        }

        int size = noti.messages.size();

        // Two or four items never use the third or sixth slot. Four items fill first, second,
        // fourth and fifth, so message 2 goes to the fourth slot and message 3 to the fifth.
        if (size == 2 || size == 4) {
            expandedView.setViewVisibility(R.id.third_content_rl, View.GONE);
            expandedView.setViewVisibility(R.id.sixth_content_rl, View.GONE);
        }

        if (noti.messages.get(0).getPic() != null) {
            String imageOne = noti.messages.get(0).getPic();
            b1 = PushUtils.loadBitmap(getApplicationContext(), imageOne);
            // With selection on, the collapsed view shows only the first image, in its single
            // switch-image slot.
            if (needSelectFunc) {
                collapsedView.setImageViewBitmap(R.id.collpose_switch_iv, b1);
            }
            expandedView.setImageViewBitmap(R.id.first_image, b1);
            expandedView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);

            if (needButton) {
                // Without selection, the collapsed view mirrors the first three slots with the
                // same image and click intent. The fourth and later slots appear only in the
                // expanded view.
                if(!needSelectFunc){
                    collapsedView.setImageViewBitmap(R.id.first_image, b1);
                    collapsedView.setViewVisibility(R.id.first_content_rl, View.VISIBLE);
                }

                // A product without appPackage gets an image but no click intent in button mode.
                if (noti.messages.get(0).getAppPackage() != null) {
                    String pkg = noti.messages.get(0).getAppPackage();
                    boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                    // An installed package first rewrites the message through prepareOpenAction,
                    // then gets an open intent and the open icon. A missing one gets a download
                    // intent, which is null when the message has no download configuration.
                    if (isPkgInstalled) {
                        prepareOpenAction(noti, 0, pkg);
                        PendingIntent firstContentPI = createOpenAppIntent(noti.messages.get(0).getAppName(), pkg, noti.id);
                        if(!needSelectFunc){
                            collapsedView.setOnClickPendingIntent(R.id.first_content_rl, firstContentPI);
                            collapsedView.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_app_open);
                            collapsedView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                        }

                        expandedView.setOnClickPendingIntent(R.id.first_content_rl, firstContentPI);
                        expandedView.setImageViewResource(R.id.first_download_iv, R.mipmap.notification_app_open);
                        expandedView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                    } else {
                        PendingIntent contentPI = createDownloadIntent(noti, 0, false, false);
                        if(!needSelectFunc){
                            collapsedView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                            collapsedView.setOnClickPendingIntent(R.id.first_content_rl, contentPI);
                        }
                        expandedView.setViewVisibility(R.id.first_download_iv, View.VISIBLE);
                        expandedView.setOnClickPendingIntent(R.id.first_content_rl, contentPI);
                    }
                }
            } else {
                // Selection intents are only set when needButton is false, so each image click
                // sends SELECTED_ACTION with its message index, not its slot number.
                if(needSelectFunc){
                    PendingIntent firstContentPI = createSelectIntent(noti.id,0);
                    expandedView.setOnClickPendingIntent(R.id.first_content_rl, firstContentPI);
                }
            }
        }

        if (size > 1 && noti.messages.get(1) != null && noti.messages.get(1).getPic() != null) {
            String imageTwo = noti.messages.get(1).getPic();
            b1 = PushUtils.loadBitmap(getApplicationContext(), imageTwo);
            expandedView.setImageViewBitmap(R.id.second_image, b1);
            expandedView.setViewVisibility(R.id.second_content_rl, View.VISIBLE);

            if (needButton) {
                if(!needSelectFunc){
                    collapsedView.setImageViewBitmap(R.id.second_image, b1);
                    collapsedView.setViewVisibility(R.id.second_content_rl, View.VISIBLE);
                }
                if (noti.messages.get(1).getAppPackage() != null) {
                    String pkg = noti.messages.get(1).getAppPackage();
                    boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                    if (isPkgInstalled) {
                        prepareOpenAction(noti, 1, pkg);
                        PendingIntent secondContentPI = createOpenAppIntent(noti.messages.get(1).getAppName(), pkg, noti.id);
                        if(!needSelectFunc){
                            collapsedView.setOnClickPendingIntent(R.id.second_content_rl, secondContentPI);
                            collapsedView.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_app_open);
                            collapsedView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                        }

                        expandedView.setOnClickPendingIntent(R.id.second_content_rl, secondContentPI);
                        expandedView.setImageViewResource(R.id.second_download_iv, R.mipmap.notification_app_open);
                        expandedView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                    } else {
                        PendingIntent contentPI = createDownloadIntent(noti, 1, false, false);
                        if(!needSelectFunc){
                            collapsedView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                            collapsedView.setOnClickPendingIntent(R.id.second_content_rl, contentPI);
                        }

                        expandedView.setViewVisibility(R.id.second_download_iv, View.VISIBLE);
                        expandedView.setOnClickPendingIntent(R.id.second_content_rl, contentPI);
                    }
                }
            } else {
                if(needSelectFunc){
                    PendingIntent firstContentPI = createSelectIntent(noti.id, 1);
                    expandedView.setOnClickPendingIntent(R.id.second_content_rl, firstContentPI);
                }
            }
        }

        if (size > 2 && noti.messages.get(2) != null && noti.messages.get(2).getPic() != null) {
            String imageThird = noti.messages.get(2).getPic();
            b1 = PushUtils.loadBitmap(getApplicationContext(), imageThird);
            // In the 4-item layout, the fourth and fifth slots are not mirrored into the collapsed
            // view even when needSelectFunc is false.
            if (size == 4) {
                expandedView.setImageViewBitmap(R.id.fourth_image, b1);
                expandedView.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                expandedView.setViewVisibility(R.id.second_content_ll, View.VISIBLE);
                if (needButton) {
                    if (noti.messages.get(2).getAppPackage() != null) {
                        String pkg = noti.messages.get(2).getAppPackage();
                        boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                        if (isPkgInstalled) {
                            prepareOpenAction(noti, 2, pkg);
                            PendingIntent fourthContentPI = createOpenAppIntent(noti.messages.get(2).getAppName(), pkg, noti.id);
                            expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, fourthContentPI);
                            expandedView.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            expandedView.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent contentPI = createDownloadIntent(noti, 2, false, false);
                            expandedView.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, contentPI);
                        }
                    }
                } else {
                    if(needSelectFunc){
                        PendingIntent firstContentPI = createSelectIntent(noti.id, 2);
                        expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, firstContentPI);
                    }
                }
            } else {
                expandedView.setImageViewBitmap(R.id.third_image, b1);
                expandedView.setViewVisibility(R.id.third_content_rl, View.VISIBLE);
                if (needButton) {
                    if(!needSelectFunc){
                        collapsedView.setImageViewBitmap(R.id.third_image, b1);
                        collapsedView.setViewVisibility(R.id.third_content_rl, View.VISIBLE);
                    }
                    if (noti.messages.get(2).getAppPackage() != null) {
                        String pkg = noti.messages.get(2).getAppPackage();
                        boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                        if (isPkgInstalled) {
                            prepareOpenAction(noti, 2, pkg);
                            PendingIntent thirdContentPI = createOpenAppIntent(noti.messages.get(2).getAppName(), pkg, noti.id);
                            if(!needSelectFunc){
                                collapsedView.setOnClickPendingIntent(R.id.third_content_rl, thirdContentPI);
                                collapsedView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                                collapsedView.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_app_open);
                            }

                            expandedView.setOnClickPendingIntent(R.id.third_content_rl, thirdContentPI);
                            expandedView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                            expandedView.setImageViewResource(R.id.third_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent contentPI = createDownloadIntent(noti, 2, false, false);
                            if(!needSelectFunc){
                                collapsedView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                                collapsedView.setOnClickPendingIntent(R.id.third_content_rl, contentPI);
                            }

                            expandedView.setViewVisibility(R.id.third_download_iv, View.VISIBLE);
                            expandedView.setOnClickPendingIntent(R.id.third_content_rl, contentPI);
                        }
                    }
                } else {
                    if(needSelectFunc){
                        PendingIntent firstContentPI = createSelectIntent(noti.id, 2);
                        expandedView.setOnClickPendingIntent(R.id.third_content_rl, firstContentPI);
                    }
                }
            }
        }

        if (size > 3 && noti.messages.get(3) != null && noti.messages.get(3).getPic() != null) {
            String imageFour = noti.messages.get(3).getPic();
            b1 = PushUtils.loadBitmap(getApplicationContext(), imageFour);
            if (size == 4) {
                expandedView.setImageViewBitmap(R.id.fifth_image, b1);
                expandedView.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);
                if (needButton) {
                    if (noti.messages.get(3).getAppPackage() != null) {
                        String pkg = noti.messages.get(3).getAppPackage();
                        boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                        if (isPkgInstalled) {
                            prepareOpenAction(noti, 3, pkg);
                            PendingIntent thirdContentPI = createOpenAppIntent(noti.messages.get(3).getAppName(), pkg, noti.id);
                            expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, thirdContentPI);
                            expandedView.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                            expandedView.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent contentPI = createDownloadIntent(noti, 3, false, false);
                            expandedView.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                            expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, contentPI);
                        }
                    }
                } else {
                    if(needSelectFunc){
                        PendingIntent firstContentPI = createSelectIntent(noti.id, 3);
                        expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, firstContentPI);
                    }
                }
            } else {
                expandedView.setImageViewBitmap(R.id.fourth_image, b1);
                expandedView.setViewVisibility(R.id.fourth_content_rl, View.VISIBLE);
                expandedView.setViewVisibility(R.id.second_content_ll, View.VISIBLE);
                if (needButton) {
                    if (noti.messages.get(3).getAppPackage() != null) {
                        String pkg = noti.messages.get(3).getAppPackage();
                        boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                        if (isPkgInstalled) {
                            prepareOpenAction(noti, 3, pkg);
                            PendingIntent thirdContentPI = createOpenAppIntent(noti.messages.get(3).getAppName(), pkg, noti.id);
                            expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, thirdContentPI);
                            expandedView.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            expandedView.setImageViewResource(R.id.fourth_download_iv, R.mipmap.notification_app_open);
                        } else {
                            PendingIntent contentPI = createDownloadIntent(noti, 3, false, false);
                            expandedView.setViewVisibility(R.id.fourth_download_iv, View.VISIBLE);
                            expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, contentPI);
                        }
                    }
                } else {
                    if(needSelectFunc){
                        PendingIntent firstContentPI = createSelectIntent(noti.id, 3);
                        expandedView.setOnClickPendingIntent(R.id.fourth_content_rl, firstContentPI);
                    }
                }
            }
        }

        if (size > 4 && noti.messages.get(4) != null && noti.messages.get(4).getPic() != null) {
            String imageFifth = noti.messages.get(4).getPic();
            b1 = PushUtils.loadBitmap(getApplicationContext(), imageFifth);
            expandedView.setImageViewBitmap(R.id.fifth_image, b1);
            expandedView.setViewVisibility(R.id.fifth_content_rl, View.VISIBLE);
            // The sixth slot becomes INVISIBLE as soon as a fifth item exists, and a sixth item
            // makes it visible again below. Five items therefore keep the row aligned with an
            // empty space.
            expandedView.setViewVisibility(R.id.sixth_content_rl, View.INVISIBLE);
            if (needButton) {
                if (noti.messages.get(4).getAppPackage() != null) {
                    String pkg = noti.messages.get(4).getAppPackage();
                    boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                    if (isPkgInstalled) {
                        prepareOpenAction(noti, 4, pkg);
                        PendingIntent thirdContentPI = createOpenAppIntent(noti.messages.get(4).getAppName(), pkg, noti.id);
                        expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, thirdContentPI);
                        expandedView.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                        expandedView.setImageViewResource(R.id.fifth_download_iv, R.mipmap.notification_app_open);
                    } else {
                        PendingIntent contentPI = createDownloadIntent(noti, 4, false, false);
                        expandedView.setViewVisibility(R.id.fifth_download_iv, View.VISIBLE);
                        expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, contentPI);
                    }
                }
            } else {
                if(needSelectFunc){
                    PendingIntent firstContentPI = createSelectIntent(noti.id,4);
                    expandedView.setOnClickPendingIntent(R.id.fifth_content_rl, firstContentPI);
                }
            }
        }

        if (size > 5 && noti.messages.get(5) != null && noti.messages.get(5).getPic() != null) {
            String imageSixth = noti.messages.get(5).getPic();
            b1 = PushUtils.loadBitmap(getApplicationContext(), imageSixth);
            expandedView.setImageViewBitmap(R.id.sixth_image, b1);
            expandedView.setViewVisibility(R.id.sixth_content_rl, View.VISIBLE);
            if (needButton) {
                if (noti.messages.get(5).getAppPackage() != null) {
                    String pkg = noti.messages.get(5).getAppPackage();
                    boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                    if (isPkgInstalled) {
                        prepareOpenAction(noti, 5, pkg);
                        PendingIntent thirdContentPI = createOpenAppIntent(noti.messages.get(5).getAppName(), pkg, noti.id);
                        expandedView.setOnClickPendingIntent(R.id.sixth_content_rl, thirdContentPI);
                        expandedView.setViewVisibility(R.id.sixth_download_iv, View.VISIBLE);
                        expandedView.setImageViewResource(R.id.sixth_download_iv, R.mipmap.notification_app_open);
                    } else {
                        PendingIntent contentPI = createDownloadIntent(noti, 5, false, false);
                        expandedView.setViewVisibility(R.id.sixth_download_iv, View.VISIBLE);
                        expandedView.setOnClickPendingIntent(R.id.sixth_content_rl, contentPI);
                    }
                }
            } else {
                if(needSelectFunc){
                    PendingIntent firstContentPI = createSelectIntent(noti.id,5);
                    expandedView.setOnClickPendingIntent(R.id.sixth_content_rl, firstContentPI);
                }
            }
        }
    }

    /**
     * Builds the broadcast that handleAction's SELECTED_ACTION handles, carrying the notification
     * id and the message index.
     */
    public final PendingIntent createSelectIntent(int id, int index){
        Intent selectIntent = new Intent(getApplicationContext(), MyFirebaseMessagingService.NotificationReceiver.class);
        selectIntent.setAction("SELECTED_ACTION");
        selectIntent.putExtra("notification_id_param", id);
        selectIntent.putExtra("current_index_param", index);
        return PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), selectIntent, IntentFlags.pendingIntentFlags);
    }

    /**
     * Builds the service intent that opens an installed package; the app name and notification id
     * travel with it.
     */
    public final PendingIntent createOpenAppIntent(String appName, String pkg, int id){
        Intent firstDownIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        firstDownIntent.setAction("OPEN_APPLICATION_ACTION");
        firstDownIntent.putExtra("packageName_param", pkg);
        firstDownIntent.putExtra("notification_appname_param", appName);
        firstDownIntent.putExtra("notification_id_param", id);
        return PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), firstDownIntent, IntentFlags.pendingIntentFlags);
    }

    /**
     * Builds the service intent that downloads the message's APK, or returns null when the message
     * has no download configuration. needExpand makes it the tap target of the whole notification.
     * needShowView shows the install button, which gets this same intent as its own click only
     * when needExpand is false.
     */
    public final PendingIntent createDownloadIntent(PushNotification noti, int index, boolean needShowView, boolean needExpand){
        if (noti.messages == null || noti.messages.get(index) == null || TextUtils.isEmpty(noti.messages.get(index).getDownloadConfigure())) {
            return null;
        }

        String downloadLink = noti.messages.get(index).getDownloadConfigure();
        Intent firstDownIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        firstDownIntent.setAction("DOWNLOAD_APK_ACTION");
        firstDownIntent.putExtra("notification_id_param", noti.id);
        firstDownIntent.putExtra("current_index_param", index);
        firstDownIntent.putExtra("notification_download_param", downloadLink);
        // The collapse extra is the needExpand flag, so the service can tell whether the download
        // came from tapping the whole notification.
        firstDownIntent.putExtra("notification_download_collapse", needExpand);
        PendingIntent firstDownPI = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), firstDownIntent, IntentFlags.pendingIntentFlags);
        if (needExpand) {
            contentIntent = firstDownPI;
        }
        if (needShowView) {
            collapsedView.setViewVisibility(R.id.install_btn, View.VISIBLE);
            expandedView.setViewVisibility(R.id.install_btn, View.VISIBLE);

            if (!needExpand) {
                collapsedView.setOnClickPendingIntent(R.id.install_btn, firstDownPI);
                expandedView.setOnClickPendingIntent(R.id.install_btn, firstDownPI);
            }
        }
        return firstDownPI;
    }

    /**
     * Sets the notification's tap target from the ordinal of noti.subType. Each branch leaves
     * contentIntent untouched when it finds nothing to open, and the first branch also blocks
     * posting in that case.
     */
    public final void setupOpenButton(PushNotification noti, int index) {
        switch (noti.subType.ordinal()) {
            // Ordinal 0 requires a package in openConfigure that is installed; otherwise
            // canShowNotification is cleared and the notification is never posted. When the
            // message has a deep link it is passed to the service as well.
            case 0: {
                if (noti.messages == null || noti.messages.get(index) == null || TextUtils.isEmpty(noti.messages.get(index).getOpenConfigure())) {
                    canShowNotification = false;
                    return;
                }
                String downPkg = noti.messages.get(index).getOpenConfigure();
                String downUri = noti.messages.get(index).getDeeplink();
                boolean isPkgInstalled = PushUtils.isAppInstalled(getApplicationContext(), downPkg);
                if (isPkgInstalled) {
                    Intent openIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
                    openIntent.setAction("OPEN_APPLICATION_ACTION");
                    openIntent.putExtra("packageName_param", downPkg);
                    openIntent.putExtra("notification_appname_param", noti.messages.get(index).getAppName());
                    openIntent.putExtra("notification_id_param", noti.id);

                    if (!TextUtils.isEmpty(downUri)) {
                        openIntent.putExtra("notification_deeplink_param", downUri);
                    }
                    contentIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), openIntent, IntentFlags.pendingIntentFlags);
                    collapsedView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                } else {
                    canShowNotification = false;
                }
                break;
            }
            // Ordinal 1 opens the app if its package is installed. Otherwise the download intent
            // becomes the tap target and the install button is shown without a click intent of its
            // own.
            case 1: {
                String appPackage = noti.messages.get(index).getAppPackage();
                if (PushUtils.isAppInstalled(getApplicationContext(), appPackage)) {
                    prepareOpenAction(noti, index, appPackage);
                    contentIntent = createOpenAppIntent(noti.messages.get(index).getAppName(), appPackage, noti.id);
                    collapsedView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                } else {
                    createDownloadIntent(noti, index, true, true);
                }
                break;
            }
            case 2:
                setupDetailIntent(noti, index, false);
                break;

            // Ordinal 3 always checks the first message's package, whatever the index. If that
            // package is installed the method returns with an open intent. Otherwise the install
            // button gets its own download intent, and setupDetailIntent then makes the detail
            // link, when present, the tap target.
            case 3: {
                if (noti.messages != null && noti.messages.get(0) != null && !TextUtils.isEmpty(noti.messages.get(0).getAppPackage())) {
                    String pkg = noti.messages.get(0).getAppPackage();
                    boolean isPkgCurrentInstalled = PushUtils.isAppInstalled(getApplicationContext(), pkg);
                    if (isPkgCurrentInstalled) {
                        prepareOpenAction(noti, 0, pkg);
                        contentIntent = createOpenAppIntent(noti.messages.get(0).getAppName(), pkg, noti.id);
                        collapsedView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                        expandedView.setViewVisibility(R.id.open_btn, View.VISIBLE);
                        return;
                    }
                    createDownloadIntent(noti, 0, true, false);
                }
                setupDetailIntent(noti, index, false);
                break;
            }
            // Ordinal 4 uses the detail link with the "survey" action value in place of "open".
            case 4:
                setupDetailIntent(noti, index, true);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the message's openConfigure URL the tap target through OPEN_URI_ACTION and shows the
     * detail button. An empty URL leaves both contentIntent and the buttons unchanged.
     */
    public final void setupDetailIntent(PushNotification noti, int index, boolean isSurvery) {
        if (noti.messages == null || noti.messages.get(index) == null || TextUtils.isEmpty(noti.messages.get(index).getOpenConfigure())) {
            return;
        }
        String linkUrl = noti.messages.get(index).getOpenConfigure();
        Intent downIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        downIntent.setAction("OPEN_URI_ACTION");
        downIntent.putExtra("openUrl_param", linkUrl);
        if (isSurvery) {
            downIntent.putExtra("notification_action_param", "survey");
        } else {
            downIntent.putExtra("notification_action_param", "open");
        }
        downIntent.putExtra("notification_id_param", noti.id);
        contentIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), downIntent, IntentFlags.pendingIntentFlags);
        collapsedView.setViewVisibility(R.id.detail_btn, View.VISIBLE);
        expandedView.setViewVisibility(R.id.detail_btn, View.VISIBLE);

    }

    /**
     * Only the collapsed view gets the dismiss click; the service receives DISMISS_ACTION with the
     * notification id.
     */
    public final void addDismissButton(PushNotification noti) {
        Intent cancelIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        cancelIntent.setAction("DISMISS_ACTION");
        cancelIntent.putExtra("notification_id_param", noti.id);

        PendingIntent cancelPI = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), cancelIntent, IntentFlags.pendingIntentFlags);
        collapsedView.setOnClickPendingIntent(R.id.dissmiss_btn, cancelPI);
    }

    /**
     * Same intent as setupDetailIntent with the "open" action value, but it takes the URL and id
     * directly, for the mixed layouts where the link comes from the unfiltered first message.
     */
    public final void addDetailButton(String linkUrl, int id) {
        Log.i("firebase-MyJobService", "HandleNotificationService openUriAction");
        Intent downIntent = new Intent(getApplicationContext(), HandleNotificationService.class);
        downIntent.setAction("OPEN_URI_ACTION");
        downIntent.putExtra("openUrl_param", linkUrl);
        downIntent.putExtra("notification_action_param", "open");
        downIntent.putExtra("notification_id_param", id);
        contentIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), downIntent, IntentFlags.pendingIntentFlags);
        collapsedView.setViewVisibility(R.id.detail_btn, View.VISIBLE);
        expandedView.setViewVisibility(R.id.detail_btn, View.VISIBLE);
    }

    /**
     * Whether the text is shown depends on the message at index. The expanded view always shows
     * that message's text, while the collapsed view shows it only when switchImage is true and
     * message 0's text otherwise. For index 2 with switchImage false, the collapsed text is
     * message 0's and the expanded text is message 2's.
     */
    public final void setMessageText(PushNotification noti, int index, boolean switchImage) {
        if (noti.messages != null && noti.messages.size() > 0 && !TextUtils.isEmpty(noti.messages.get(index).getMsg())) {
            String mText = noti.messages.get(index).getMsg();
            if (switchImage) {
                collapsedView.setTextViewText(R.id.collpose_msg_tv, mText);
            } else {
                collapsedView.setTextViewText(R.id.collpose_msg_tv, noti.messages.get(0).getMsg());
            }
            collapsedView.setViewVisibility(R.id.collpose_msg_tv, View.VISIBLE);
            expandedView.setTextViewText(R.id.expand_desc_content_tv, mText);
            expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.VISIBLE);
        } else {
            collapsedView.setViewVisibility(R.id.collpose_msg_tv, View.GONE);
            expandedView.setViewVisibility(R.id.expand_desc_content_tv, View.GONE);
        }
    }

    public final void setTitleText(PushNotification noti) {
        // An empty title leaves whatever text the layout already has in both title views.
        if (!TextUtils.isEmpty(noti.title)) {
            collapsedView.setTextViewText(R.id.collpose_title_tv, noti.title);
            expandedView.setTextViewText(R.id.expand_title_tv, noti.title);
        }
    }

    /**
     * Joins the ids of the selected answers with commas, in the order they are stored, and drops
     * the trailing comma. For answers 0 to 2 with ids 11, 12 and 13 and selections {0, 2}, the
     * result is "11,13". With nothing selected the result is empty, which makes SURVEY_ACTION
     * return without sending.
     */
    public final String getSelectedMessageIds(PushNotification noti) {
        String ids = "";
        SparseBooleanArray selectedItems = SelectionState.getInstance().getSelection(noti.id);
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i)) {
                // The key, not the position, selects the message, so each key must be a valid
                // index into noti.messages.
                int index = selectedItems.keyAt(i);
                ids = ids + noti.messages.get(index).getId() + ",";
            }
        }

        if (ids.endsWith(",")) {
            return ids.substring(0, ids.length() - 1);
        } else {
            return ids;
        }
    }

    /**
     * Runs on the main looper and handles the delayed trigger messages sent by
     * TRIGGERED_NOTIFICATION_ACTION. It reloads the notification from the "push" table by id,
     * recreates its channel and hands the image URLs to a NotificationImageTask thread.
     */
    public class PushMessageHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                PayloadStore store = PayloadStore.getInstance(getApplicationContext());
                Integer notifId = msg.arg1;
                PushNotification noti = null;
                Cursor cursor = null;
                try {
                    // The id is matched as a quoted value against id_notif. A missing row leaves
                    // noti null, and the message is then ignored.
                    cursor = store.dbHelper.getReadableDatabase().query("push", null, "id_notif = '" + notifId + "'", null, null, null, null);
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        noti = new PushNotification(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (noti != null) {
                    String channelId = noti.channelId;
                    String lockScreenDisplay = noti.lockscreenDisplay;
                    String notificationType = noti.type.value + "";
                    notificationChannel = MyFirebaseMessagingService.createNotificationChannel(getApplicationContext(), channelId, lockScreenDisplay.matches("true"));
                    // A null channel finishes the current job, but the image task still starts
                    // below.
                    if (notificationChannel == null) {
                        finishJob(MyJobService.this, false);
                    }
                    List<String> urlList = new ArrayList<>();
                    if (noti.messages != null && noti.messages.size() > 0) {
                        for (int i = 0; i < noti.messages.size(); i++) {
                            urlList.add(noti.messages.get(i).getPic());
                        }
                    }
                    // Image loading and display happen on the new thread, so the main looper
                    // running this handler is not blocked by downloads.
                    new Thread(new NotificationImageTask(MyJobService.this, urlList, noti)).start();
                }
            }
        }
    }
}
