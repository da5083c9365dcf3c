/*
 * Fetches cloud-control configuration: update starts a new thread that POSTs a JSON description of
 * the device, app, CPU, memory and display to a country-specific URL and, on HTTP 200, passes the
 * raw response text to PreferenceUtils.setFMCC and then to CCManager.setCCJson. update returns at
 * once, and any failure stays on that thread, where it is printed and dropped, so callers learn
 * nothing of the outcome. Each call opens its own thread and connection.
 */
package com.ralsalia.calculator.cc;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.cc.util.LogUtils;
import com.ralsalia.calculator.cc.util.PreferenceUtils;
import com.ralsalia.calculator.cc.util.SSLContextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * 云控更新类
 */
class CCUpdate {

    /**
     * The country code is read once, when the class is initialised, so a later locale change does
     * not alter the request path. The system property calculator.cc.url, read on each update,
     * points it at another server.
     */
    private static final String COUNTRY = DeviceUtil.getCountry();

    /**
     * Rebuilt on each call; the country code is appended directly to the base with no separator,
     * so with the default base a country code such as US gives .../config/product/US.
     */
    private static String serverUrl() {
        return System.getProperty("calculator.cc.url", "https://api.example/calculator/api/20161215/config/product/") + ""+ COUNTRY;
    }
    /**
     * 更新
     */
    static void update(final Context context) {
        // Network I/O runs on this thread instead of the caller's; the captured context supplies
        // the Android ID, network type, package details and display metrics.
        new Thread() {
            @Override
            public void run() {
                try {
                    LogUtils.i("CC_LOG",serverUrl());
                    URL requestUrl = new URL(serverUrl());
                    // A URL whose scheme does not give an HttpURLConnection fails this cast with
                    // ClassCastException, which the outer catch prints.
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
                    if (httpUrlConnection instanceof HttpsURLConnection) {
                        SSLContext sslContext = SSLContextUtil.getSSLContext();
                        if (null != sslContext) {
                            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                            ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslSocketFactory);
                            ((HttpsURLConnection) httpUrlConnection).setHostnameVerifier(SSLContextUtil.getHostnameVerifier());
                        }
                    }
                    // A connect timeout is raised by connect() below, outside the inner try, and
                    // goes straight to the outer catch; a read timeout is raised while reading and
                    // passes through the inner catch first.
                    httpUrlConnection.setConnectTimeout(30000);
                    httpUrlConnection.setReadTimeout(30000);
                    // Output has to be enabled before connect() so that getOutputStream can carry
                    // the request body.
                    httpUrlConnection.setDoOutput(true);
                    // With redirects off, a 3xx reply stays as its own code and so is not stored
                    // as configuration.
                    httpUrlConnection.setInstanceFollowRedirects(false);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setRequestProperty("Connection", "close");
                    httpUrlConnection.setRequestProperty("Content-Type", "application/json");
                    httpUrlConnection.connect();

                    StringBuilder sb = new StringBuilder();
                    // Each stream is set to null after a normal close, so the catch below closes
                    // only what is still open.
                    BufferedWriter bw = null;
                    BufferedReader in = null;
                    try {
                        bw = new BufferedWriter(new OutputStreamWriter(
                                httpUrlConnection.getOutputStream(), "UTF-8"));
                        // The body is one object with Device, AS, CPU, Memory and Display
                        // sub-objects, each filled from DeviceUtil or the context.
                        JSONObject jsonObject = new JSONObject();
                        JSONObject Device = new JSONObject();
                        Device.put("Brand",DeviceUtil.getPhoneBrand());
                        Device.put("Model",DeviceUtil.getPhoneModel());
                        Device.put("AndroidSDK",DeviceUtil.getSDKVersion());
                        Device.put("IMEI","");
                        Device.put("AndroidID",DeviceUtil.getAndroidId(context));
                        Device.put("Language",DeviceUtil.getLanguage());
                        // Read again on every update, so after a locale change this value can
                        // differ from the country in the URL.
                        Device.put("Country",DeviceUtil.getCountry());
                        Device.put("Network",DeviceUtil.getNetworkType(context));
                        jsonObject.put("Device",Device);

                        JSONObject AS = new JSONObject();
                        AS.put("PackageName",DeviceUtil.getPackageName(context));
                        AS.put("VersionCode",DeviceUtil.getVersionCode(context));
                        AS.put("VersionName",DeviceUtil.getVersionName(context));
                        AS.put("Source","");
                        jsonObject.put("AS",AS);

                        JSONObject CPU = new JSONObject();
                        CPU.put("Core",DeviceUtil.getNumberOfCPUCores());
                        CPU.put("Model",DeviceUtil.getCpuName());
                        CPU.put("Arch",DeviceUtil.getCpuABI());
                        jsonObject.put("CPU",CPU);

                        JSONObject Memory = new JSONObject();
                        Memory.put("RAM",DeviceUtil.getTotalRam());
                        Memory.put("InStorageSize",DeviceUtil.getTotalInternalMemorySize());
                        Memory.put("ExStorageSize",DeviceUtil.getTotalExternalMemorySize());
                        jsonObject.put("Memory",Memory);

                        JSONObject Display = new JSONObject();
                        // Display values start at zero, so null metrics or an exception while
                        // reading them still send a body with zeros instead of aborting the
                        // update.
                        int widthPixels = 0;
                        int heightPixels = 0;
                        float density = 0;
                        int densityDPI = 0;
                        try {
                            DisplayMetrics dm = context.getResources().getDisplayMetrics();
                            if (null != dm) {
                                density = dm.density;
                                densityDPI = dm.densityDpi;
                                widthPixels = dm.widthPixels;
                                heightPixels = dm.heightPixels;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Display.put("WidthPixels",widthPixels);
                        Display.put("HeightPixels",heightPixels);
                        Display.put("Density",density);
                        Display.put("DensityDPI",densityDPI);
                        jsonObject.put("Display",Display);

                        String requestBodyContent = jsonObject.toString();
                        LogUtils.i("CC_LOG","POST----" + requestBodyContent);
                        // Closing flushes the buffered body to the connection; it has to finish
                        // before the response stream is opened.
                        bw.write(requestBodyContent);
                        bw.close();
                        bw = null;

                        in = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                        String tmpStr;
                        // readLine drops line breaks, so a multi-line reply is joined without
                        // separators; the reader uses the platform default charset.
                        while ((tmpStr = in.readLine()) != null) {
                            sb.append(tmpStr);
                        }
                        in.close();
                        in = null;
                        httpUrlConnection.disconnect();

                        int responseCode = httpUrlConnection.getResponseCode();
                        LogUtils.i("CC_LOG","POST_ResponseCode:" + responseCode);
                        // Only 200 is stored, preferences first and then CCManager; the text is
                        // not parsed here, so its validity is not checked before it is saved.
                        if (responseCode == 200) {
                            String r = sb.toString();
                            LogUtils.i("CC_LOG","POST_Response:" + r);
                            PreferenceUtils.setFMCC(r);
                            CCManager.setCCJson(r);
                        }
                        // Codes of 400 and above already made getInputStream throw, so this is
                        // reached for other non-200 codes such as 204; the exception is printed by
                        // the outer catch.
                        if (responseCode != 200) {
                            throw new ClassNotFoundException("http code =" + httpUrlConnection.getResponseCode() + "& contentResponse=" + sb);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If one of these close calls throws, that exception replaces the original
                        // one on its way to the outer catch.
                        if (in != null) {
                            in.close();
                        }
                        if (bw != null) {
                            bw.close();
                        }
                        httpUrlConnection.disconnect();
                        throw e;
                    }
                } catch (Exception e) {
                    // Every failure ends here, printed and dropped; one raised before the 200
                    // branch leaves the stored configuration untouched.
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
