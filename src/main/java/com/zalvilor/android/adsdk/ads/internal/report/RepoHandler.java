/*
 * Stores report events and uploads them in batches on one background HandlerThread. saveRepoEvent
 * posts an event to that thread, which saves it through RepoDataDao. An EVENT_UPLOAD message reads
 * stored rows 50 at a time, sends each batch synchronously through OpenAPIClient, deletes the
 * batch on success, and then schedules the next upload. The first upload runs one minute after the
 * thread starts; later ones wait for the reportInterval preference in seconds, or ten minutes. The
 * context is a static application context set by the first getInstance call with a non-null
 * context.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zalvilor.android.adsdk.ads.database.RepoDataDao;
import com.zalvilor.android.adsdk.ads.internal.OpenAPIClient;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import dev.config.app.flags.DevModeFlags;

import org.json.JSONObject;

public class RepoHandler {

    /**
     * Shared by every call. It stays null until getInstance receives a non-null context, and
     * saveEvent skips events while it is null.
     */
    private static Context mContext;

    /**
     * Created eagerly when the class loads, which starts the thread and schedules the first upload
     * before any context is set.
     */
    private static RepoHandler mInstance = new RepoHandler();

    // 60秒
    private static final long FIRST_DELAYED = 1000 * 60;

    private static final String THREAD_NAME = "RepoThread";

    /**
     * Set once, so a thread restarted by insureThreadAlive does not schedule another first upload.
     */
    private static boolean isStartAutoUpload = false;

    // 600秒
    private static final long CYCLE_DELAYED = 1000 * 60 * 10;

    private static final int EVENT_UPLOAD = 1;

    private static final int SAVE_REPORT_EVENT = 0;

    /**
     * Number of stored rows requested per batch in uploadAllEvent.
     */
    private static final int ONECE_NUM = 50;

    private HandlerThread BIThread;

    private Handler mHandler;

    private RepoHandler() {
        startThread();
    }

    private void cycleUpload() {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoHandler cycleUpload", new Object[0]);
        }

        insureThreadAlive();
        mHandler.sendEmptyMessageDelayed(EVENT_UPLOAD, getDelay());
    }

    private long getDelay() {
        // The preference holds seconds, and multiplying by 1000 gives milliseconds, so 300 becomes
        // 300000. A missing value (default 0), zero or a negative number falls back to
        // CYCLE_DELAYED, 600000 ms.
        long delay = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "reportInterval", 0) * 1000;
        if (delay <= 0) {
            delay = CYCLE_DELAYED;
        }

        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoHandler cycle delay:" + delay, new Object[0]);
        }

        return delay;
    }

    /**
     * Only the first non-null context is kept, as its application context. Later contexts are
     * ignored, and the same instance is always returned.
     */
    public static RepoHandler getInstance(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * Starts a new thread and handler when none exists or the old thread has ended, so queued
     * messages always have a live looper.
     */
    private void insureThreadAlive() {
        if (BIThread == null || !BIThread.isAlive()) {
            startThread();
        }
    }

    private void saveEvent(ReportEvent event) {
        if (mContext == null || event == null) {
            return;
        }

        RepoDataDao.getInstance(mContext).save(mContext, event);
    }

    private boolean sendLog(JSONObject jsonObject) {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoHandler sendLog", new Object[0]);
        }
        return OpenAPIClient.getInstance(mContext).requestSynRepoPost(jsonObject);
    }

    private void sendMessage(int whatMessage, Object object) {
        insureThreadAlive();
        Message msg = mHandler.obtainMessage(whatMessage, object);
        mHandler.sendMessage(msg);
    }

    private void startCycleUpload() {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoHandler startCycleUpload", new Object[0]);
        }

        isStartAutoUpload = true;
        mHandler.sendEmptyMessageDelayed(EVENT_UPLOAD, FIRST_DELAYED);
    }

    private void startThread() {
        // Priority 10 is passed to the thread. getLooper blocks until the started thread has
        // prepared its looper, so the handler is never built on a missing looper.
        BIThread = new HandlerThread(THREAD_NAME, 10);
        BIThread.start();
        mHandler = new Handler(BIThread.getLooper(), new HandlerCallBack());

        if (!isStartAutoUpload) {
            startCycleUpload();
        }
    }

    /**
     * The cursor id starts at -1. Each round reads the lastId field the DAO adds, removes it so it
     * is not posted, and sends the batch. On success, delete is given the previous cursor and
     * lastId. The loop ends when getRepoJson returns null.
     */
    private void uploadAllEvent() {
        if(DevModeFlags.enabled) {
            L.i(true ,"repoAdEvent RepoHandler uploadAllEvent", new Object[0]);
        }

        long id = -1;
        long targetId = -1;
        boolean isSuccess = false;
        JSONObject jsonObject = RepoDataDao.getInstance(mContext).getRepoJson(mContext, id, ONECE_NUM);
        while (jsonObject != null) {
            targetId = jsonObject.optLong("lastId");
            jsonObject.remove("lastId");
            isSuccess = sendLog(jsonObject);
            if (isSuccess) {
                RepoDataDao.getInstance(mContext).delete(id, targetId);
            }

            // The cursor moves on even after a failed send, so one failed batch does not stop
            // later batches in the same run.
            id = targetId;
            jsonObject = RepoDataDao.getInstance(mContext).getRepoJson(mContext, id, ONECE_NUM);
        }
    }

    /**
     * Null events are dropped and logged in dev mode. Others are handed to the handler thread, so
     * the database write happens off the caller's thread.
     */
    public void saveRepoEvent(ReportEvent event) {
        if (event != null) {
            sendMessage(SAVE_REPORT_EVENT, event);
        } else {
            if(DevModeFlags.enabled) {
                L.e(true ,"repoAdEvent RepoHandler save null event", new Object[0]);
            }
        }
    }

    /**
     * Runs on the HandlerThread, so saves and uploads are serialized. An upload reschedules itself
     * when it finishes, which keeps one EVENT_UPLOAD chain going. Returning true marks every
     * message as handled.
     */
    private class HandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Object object = msg.obj;
            switch (msg.what) {
                case SAVE_REPORT_EVENT:
                    if (object != null) {
                        saveEvent((ReportEvent) object);
                    }
                    break;
                case EVENT_UPLOAD:
                    uploadAllEvent();
                    cycleUpload();
                    break;
                default:
                    break;
            }

            return true;
        }
    }
}
