// Stand-in for the content SDK's HTTP library (com.cyratra.lightnetwork, not served): real HTTP
// with HttpURLConnection on background threads, answers delivered on the main thread (2xx as
// HttpResponse, anything else as HttpError).
//
// Server setting: each server the code names is reached at the URL the code gives, unless the
// system property "cyratra.server.<host>" is set; its value then replaces "scheme://host[:port]",
// e.g. -Dcyratra.server.cdn.example=http://127.0.0.1:8080 sends "https://cdn.example/a/b.json"
// to "http://127.0.0.1:8080/a/b.json".
package com.cyratra.lightnetwork.protocols.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    public static final String SERVER_PROPERTY_PREFIX = "cyratra.server.";
    private static final int TIMEOUT_MS = 15000;

    public interface NetworkResponse {
        void onResponse(HttpResponse response);

        void onError(HttpError error);
    }

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "lightnetwork");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * POSTs the body to the url with the given headers; query parameters are appended to the url.
     * The content type defaults to JSON unless given here or in the headers.
     */
    public void post(String url, String body, @Nullable Map<String, String> headers,
                     @Nullable Map<String, String> queryParams, @Nullable String contentType,
                     @Nullable NetworkResponse callback) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        execute("POST", builder.build().toString(), headers, body,
                contentType != null ? contentType : "application/json", callback);
    }

    /**
     * Runs one request in the background. A null body sends none; the callback may be null.
     */
    public void execute(final String method, final String url, @Nullable final Map<String, String> headers,
                        @Nullable final String body, @Nullable final String contentType,
                        @Nullable final NetworkResponse callback) {
        executor.execute(() -> {
            Object result;
            try {
                result = request(method, resolveServer(url), headers, body, contentType);
            } catch (Exception e) {
                result = new HttpError(e.toString());
            }
            if (callback != null) {
                final Object answer = result;
                mainHandler.post(() -> {
                    if (answer instanceof HttpResponse) {
                        callback.onResponse((HttpResponse) answer);
                    } else {
                        callback.onError((HttpError) answer);
                    }
                });
            }
        });
    }

    /**
     * The url with its origin replaced by the server setting of its host, if one is set.
     */
    public static String resolveServer(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
        String server = System.getProperty(SERVER_PROPERTY_PREFIX + uri.getHost());
        if (server == null || !url.startsWith(origin)) {
            return url;
        }
        return server + url.substring(origin.length());
    }

    private static Object request(String method, String url, @Nullable Map<String, String> headers,
                                  @Nullable String body, @Nullable String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            String message = read(success ? connection.getInputStream() : connection.getErrorStream());
            if (success) {
                return new HttpResponse(code, message, connection.getHeaderFields());
            }
            return new HttpError(code, message.isEmpty() ? connection.getResponseMessage() : message);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(@Nullable InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
