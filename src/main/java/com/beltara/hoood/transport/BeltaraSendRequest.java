/*
 * Sends one HTTP call per instance to the back end. A constructor stores the operation code, a
 * per-code string value, the URL and a callback, and run() picks GET, POST or PUT from the code.
 * For POST and PUT, jsonObject() builds the JSON body from device details, stored utm data and the
 * fields for that code. The HTTP status or the exception goes to the callback. No request is made
 * when the key read at construction is empty.
 */
package com.beltara.hoood.transport;

import android.content.Context;
import android.os.Build;

import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BeltaraSendRequest implements Runnable {
    private static final String TAG = BeltaraSendRequest.class.getSimpleName();
    /** The back end BeltaraRequest names; -Dbeltara.server=&lt;url&gt; sends its requests to that server. */
    private static final String SERVER = "https://t.nimbus.example";
    /**
     * Operation codes read by run() and jsonObject(); for INSTALL, OPEN, BEACON_PROXIMITY,
     * GEOFENCE_ENTER and GEOFENCE_EXIT the number itself is also sent as the "code" field.
     */
    public static final int CODE_INIT_USER = 0;
    public static final int CODE_TRACKER = 1;
    public static final int CODE_NOTIFICATION = 2;
    public static final int CODE_PATCH_USER_EXTRA_TRACK = 3;
    public static final int CODE_PATCH_USER_LOCATION = 4;
    public static final int CODE_PATCH_USER_APP_UPDATE = 5;
    public static final int CODE_UNSUBSCRIBE_USER = 6;
    public static final int CODE_ENABLE_SDK= 240;
    public static final int CODE_INSTALL = 201;
    public static final int CODE_OPEN = 205;
    public static final int BEACONS = 250;
    public static final int BEACON_PROXIMITY = 230;
    public static final int GEOFENCE_ENTER = 220;
    public static final int GEOFENCE_EXIT = 221;
    public static final int CODE_CRASH = 599;

    private Context mContext;
    private BeltaraResponseCallback iResponseCallback;
    /**
     * Optional extra data, set only by the second constructor and sent as "e" only for the
     * init-user, extra-track and location codes.
     */
    private JSONObject mJsonObject;
    private int mCode;
    /**
     * Per-code value sent as "token", "push", "id" or "msg" depending on the operation.
     */
    private String mVar;
    private String mUrl;
    /**
     * Key read from BeltaraPrefManager when the request is built, not when it runs; later changes
     * to the stored key do not affect a queued request.
     */
    private String mUtm;

    public BeltaraSendRequest(Context context, int operation, String var, String urlEndPoint, BeltaraResponseCallback iCallback) {
        BeltaraLogUtils.v(TAG, "BeltaraSendRequest() called with:" +
                "\ncode = " + "[" + operation + "]," +
                "\nvar = [" + var + "]," +
                "\nurl = [" + urlEndPoint + "]");
        mUtm = BeltaraPrefManager.getUtm();
        mContext = context;
        mCode = operation;
        mVar = var;
        // The URL is resolved once here, so the beltara.server property must be set before the
        // request is constructed.
        mUrl = server(urlEndPoint);
        iResponseCallback = iCallback;
    }

    public BeltaraSendRequest(Context context, int operation, String var, String urlEndPoint, BeltaraResponseCallback iCallback, JSONObject e) {
        BeltaraLogUtils.v(TAG, "BeltaraSendRequest() called with:" +
                "\ncode = " + "[" + operation + "]," +
                "\nvar = [" + var + "]," +
                "\nurl = [" + urlEndPoint + "]," +
                "\njsonObject = [" + e + "]");
        mUtm = BeltaraPrefManager.getUtm();
        mContext = context;
        mCode = operation;
        mVar = var;
        mUrl = server(urlEndPoint);
        iResponseCallback = iCallback;
        mJsonObject = e;
    }

    private static String server(String url) {
        String server = System.getProperty("beltara.server");
        if (server == null || url == null || !url.startsWith(SERVER + "/")) {
            return url;
        }
        return server + url.substring(SERVER.length());
    }

    @Override
    public void run() {
        // An empty key ends the call with only a warning; the callback gets neither onResponse nor
        // onFailure.
        if (mUtm.equals("")) {
            BeltaraLogUtils.w("No api key provided.");
            return;
        }

        // Any code not listed here sends nothing and calls no callback.
        switch (mCode) {
            case CODE_INIT_USER:
            case CODE_INSTALL:
            case CODE_OPEN:
            case BEACON_PROXIMITY:
                post("POST");
                break;
            case CODE_TRACKER:
            case CODE_NOTIFICATION:
                get();
                break;
            case CODE_PATCH_USER_EXTRA_TRACK:
            case CODE_PATCH_USER_LOCATION:
            case CODE_PATCH_USER_APP_UPDATE:
            case CODE_UNSUBSCRIBE_USER:
                post("PUT");
                break;
            case GEOFENCE_ENTER:
            case GEOFENCE_EXIT:
                post("POST");
                break;
            // BEACONS is fetched with GET, so no JSON body is built for it.
            case BEACONS:
                get();
                break;
            case CODE_ENABLE_SDK:
                post("PUT");
                break;
            case CODE_CRASH:
                post("POST");
                break;
        }
    }

    private void get() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Connecting gives up after 5000 ms and the failure goes to onFailure.
            connection.setConnectTimeout(5000);
            connection.connect();

            // For GET codes other than notifications the callback receives the HTTP status text,
            // such as "OK", not the body.
            String responseString = connection.getResponseMessage();

            // Notification requests hand the full response body to the callback
            if(mCode == CODE_NOTIFICATION) {
                // HttpURLConnection throws from getInputStream on an HTTP error status, so a
                // failing notification request reaches onFailure instead of onResponse.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line gets a trailing newline, so a non-empty body always ends with
                    // "\n".
                    stringBuilder.append(line).append("\n");
                }
                bufferedReader.close();
                responseString = stringBuilder.toString();
            }

            if(iResponseCallback != null) {
                iResponseCallback.onResponse(connection.getResponseCode(), responseString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (iResponseCallback != null) {
                iResponseCallback.onFailure(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(String method) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();

            // The body is built only now, so the device and utm values reflect the moment of
            // sending.
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            // The JSON is encoded as UTF-8, so non-ASCII text is sent intact.
            writer.write(jsonObject().toString().getBytes("UTF-8"));
            writer.flush();
            writer.close();

            if(iResponseCallback != null) {
                // Reading the response code completes the exchange; the callback gets the status
                // code and text, and the response body is never read for POST or PUT.
                iResponseCallback.onResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if(iResponseCallback != null) {
                iResponseCallback.onFailure(e);
            }
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds the body by filling one object per code; a later put with the same key replaces an
     * earlier one. Codes without a case, such as the GET codes, give an empty object.
     */
    private JSONObject jsonObject() {
        JSONObject jsonData = new JSONObject();
        try {
            switch (mCode) {
                case CODE_INIT_USER:
                    setJsonData(jsonData);
                    setJsonUtm(jsonData);
                    setJsonExtraData(jsonData);
                    jsonData.put("token", mVar);
                    break;
                case CODE_PATCH_USER_EXTRA_TRACK:
                case CODE_PATCH_USER_LOCATION:
                    setJsonExtraData(jsonData);
                    setJsonUtm(jsonData);
                    jsonData.put("app", mContext != null ? BeltaraUtils.getAppPackageName(mContext) : "");
                    jsonData.put("token", mVar);
                    break;
                case CODE_PATCH_USER_APP_UPDATE:
                    setJsonUtm(jsonData);
                    jsonData.put("app", mContext != null? BeltaraUtils.getAppPackageName(mContext) : "");
                    jsonData.put("token", mVar);
                    jsonData.put("app_version", mContext != null? BeltaraUtils.getAppVersion(mContext) : "");
                    jsonData.put("sdk_version", BeltaraUtils.getSdkVersion());
                    break;
                case CODE_INSTALL:
                case CODE_OPEN:
                    setJsonData(jsonData);
                    setJsonUtm(jsonData);
                    jsonData.put("token", mVar);
                    jsonData.put("code", mCode);
                    break;
                case CODE_UNSUBSCRIBE_USER:
                case CODE_ENABLE_SDK:
                    // Here the stored token goes under "token" while mVar is sent as "push",
                    // unlike the other codes, where mVar is the token.
                    jsonData.put("token", BeltaraPrefManager.getToken());
                    setJsonUtm(jsonData);
                    jsonData.put("app", mContext != null ? BeltaraUtils.getAppPackageName(mContext) : "");
                    jsonData.put("push", mVar);
                    break;
                case CODE_CRASH:
                    setJsonData(jsonData);
                    setJsonUtm(jsonData);
                    // Total and available internal memory are added so the crash message arrives
                    // with the device's storage state.
                    jsonData.put("tm", BeltaraUtils.getTotalInternalMemorySize());
                    jsonData.put("am", BeltaraUtils.getAvailableInternalMemorySize());
                    jsonData.put("msg", mVar);
                    break;
                case BEACON_PROXIMITY:
                case GEOFENCE_ENTER:
                case GEOFENCE_EXIT:
                    setJsonData(jsonData);
                    setJsonUtm(jsonData);
                    jsonData.put("token", BeltaraPrefManager.getToken());
                    jsonData.put("id", mVar);
                    jsonData.put("code", mCode);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BeltaraRequest.postCrash(e.toString());
        }
        return jsonData;
    }

    /**
     * Adds the shared device and app fields; with a null context, app, app_version are sent as
     * empty strings.
     */
    private void setJsonData(JSONObject jsonData) throws JSONException {
        jsonData.put("app", mContext != null? BeltaraUtils.getAppPackageName(mContext) : "");
        jsonData.put("app_version", mContext != null? BeltaraUtils.getAppVersion(mContext) : "");
        jsonData.put("sdk_version", BeltaraUtils.getSdkVersion());
        jsonData.put("os", "android");
        jsonData.put("version", Build.VERSION.RELEASE);
        jsonData.put("mfg", Build.MANUFACTURER);
        jsonData.put("model", Build.MODEL);
        jsonData.put("sdk", Build.VERSION.SDK_INT);
        // Milliseconds are cut to whole seconds, e.g. 1234567 ms becomes 1234.
        jsonData.put("ts_current", System.currentTimeMillis() / 1000);
        // The language is sent as its display name in the default locale, such as "English", not
        // as a code like "en".
        jsonData.put("lang", Locale.getDefault().getDisplayLanguage());
    }

    private void setJsonExtraData(JSONObject jsonData) throws JSONException {
        // An empty extra object is left out rather than sent as an empty "e".
        if(mJsonObject != null && mJsonObject.length() > 0) {
            jsonData.put("e", mJsonObject);
        }
    }

    private void setJsonUtm(JSONObject jsonData) throws JSONException {
        // The stored utm string is parsed as JSON; if it is malformed the JSONException reaches
        // jsonObject's catch, and the body is sent without "u".
        JSONObject utmObject = BeltaraPrefManager.getUtmObject().equals("")? new JSONObject() : new JSONObject(BeltaraPrefManager.getUtmObject());
        if(!mUtm.equals("")) {
            // The key is added as utm_ht next to the stored utm fields, replacing any utm_ht
            // already stored there.
            utmObject.put("utm_ht", mUtm);
        }
        jsonData.put("u", utmObject);
    }
}
