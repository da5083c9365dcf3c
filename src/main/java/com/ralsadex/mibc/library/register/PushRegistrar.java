package com.ralsadex.mibc.library.register;

import android.content.Context;

import com.ralsadex.mibc.library.log.PushLogger;
import com.ralsadex.mibc.library.model.PushRegistration;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Registers this app's push token with the push server. Runs on the caller's thread, which must
 * not be the main thread.
 */
public class PushRegistrar {
    /**
     * The push server; the system property points a run at another server.
     */
    public static final String URL_PROPERTY = "ralsadex.push.register.url";
    public static final String DEFAULT_URL = "https://push.ralsadex.example/v1/register";
    private static final PushRegistrar INSTANCE = new PushRegistrar();

    public static PushRegistrar getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether the server took the registration.
     */
    public boolean register(Context context, PushRegistration registration) {
        try {
            String body = new JSONObject().put("token", registration.getToken())
                    .put("appId", registration.getAppId())
                    .put("package", registration.getPackageName()).toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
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
            PushLogger.debug("PushRegistrar", "register: HTTP %d", code);
            return code / 100 == 2;
        } catch (Exception e) {
            PushLogger.logException(e);
            return false;
        }
    }
}
