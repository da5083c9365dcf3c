package push.lib.core.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bravimex.library.firebase.CallbackRequestNotification;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The push server's requests (Volley; answers come on the main thread). The server's address is a
 * setting: the system property push.server takes the place of https://push-service.example.
 */
public class PushNetwork {

    public static final String SERVER = "https://push-service.example";
    public static final String SERVER_PROPERTY = "push.server";
    static final String TAG = "PushNetwork";

    private static final PushNetwork instance = new PushNetwork();
    private static RequestQueue queue;

    public static PushNetwork getInstance() {
        return instance;
    }

    /** The url with the push server replaced by the one the setting names. */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null && url.startsWith(SERVER) ? server + url.substring(SERVER.length()) : url;
    }

    public static synchronized RequestQueue queue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    /** What each request tells the server about the device: app, country and language. */
    static Map<String, String> deviceParams(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        params.put("country", locale.getCountry());
        params.put("language", locale.getLanguage());
        return params;
    }

    static String withQuery(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /** Posts form values to a url of the push server; the answer is only logged. */
    public static void post(Context context, String url, final Map<String, String> params) {
        queue(context).add(new StringRequest(Request.Method.POST, serverUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "posted " + params);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "post failed " + params, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /** Fetches the whole push with this id; the callback gets its JSON, or false and null. */
    public void requestNotification(Context context, final CallbackRequestNotification callback, int notificationId) {
        Map<String, String> params = deviceParams(context);
        params.put("id_notif", String.valueOf(notificationId));
        queue(context).add(new StringRequest(Request.Method.GET,
                withQuery(serverUrl(SERVER + "/push/findNotification"), params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.requestCallback(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "notification request failed", error);
                callback.requestCallback(false, null);
            }
        }));
    }
}
