package com.calsario.sdk.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sdk.internal.core.util.PreferenceHelper;
import sdk.internal.core.util.TaskExecutor;

/**
 * Uploads the stored statistics (the days the app was alive) and records the time of the last
 * successful upload under KEY_STATISTICS_UPLOAD_LAST_TIME.
 */
public class UploadManager {
    private static final String TAG = "UploadManager";
    /**
     * The statistics server; the system property points a run at another server.
     */
    public static final String URL_PROPERTY = "calsario.upload.url";
    public static final String DEFAULT_URL = "https://stats.calsario.example/sdk/upload";
    static final String KEY_LAST_TIME = "KEY_STATISTICS_UPLOAD_LAST_TIME";

    /**
     * @param url     the server, or null for the configured one
     * @param payload the statistics to send, or null for the stored ones
     * @param force   upload even when no statistics are stored
     */
    public static void upload(final Context context, final String url, final String payload, final boolean force) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                uploadNow(context, url, payload, force);
            }
        };
        // Network access is not allowed on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskExecutor.execute(task);
        } else {
            task.run();
        }
    }

    private static void uploadNow(Context context, String url, String payload, boolean force) {
        String days = PreferenceHelper.get(context, AliveTask.KEY_ALIVE_DAYS, "");
        if (payload == null && days.isEmpty() && !force) {
            return;
        }
        try {
            String body = payload;
            if (body == null) {
                JSONArray alive = new JSONArray();
                for (String day : TextUtils.split(days, ",")) {
                    alive.put(day);
                }
                body = new JSONObject().put("package", context.getPackageName())
                        .put("alive_days", alive).put("time", System.currentTimeMillis()).toString();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url != null ? url
                    : System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                Log.w(TAG, "upload failed: HTTP " + code);
                return;
            }
            if (payload == null) {
                // AliveTask runs on the same executor thread, so no day was added meanwhile.
                PreferenceHelper.put(context, AliveTask.KEY_ALIVE_DAYS, null);
            }
            PreferenceHelper.put(context, KEY_LAST_TIME, System.currentTimeMillis());
        } catch (Exception e) {
            Log.w(TAG, "upload failed", e);
        }
    }
}
