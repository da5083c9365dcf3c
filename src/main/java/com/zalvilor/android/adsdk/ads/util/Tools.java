/*
 * Collects device, app, locale and network facts as strings and packs them into two cached request
 * payloads: a map from getDefaultParams and a JSONObject from getRepoBaseJson. Most getters fall
 * back to "NIL" when a value is empty or cannot be read. Both payloads are built once into static
 * fields and reused, but the JSON one has its changeable values, such as network and orientation,
 * rewritten on every call. A persistent uid in shared preferences joins a per-process random UUID,
 * the Android ID, the serial number and the advertising ID. The advertising ID arrives on a
 * background thread, which then rewrites the stored uid.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvilor.android.adsdk.ads.mediation.AdvertisingIdHelper;

import dev.config.app.flags.DevModeFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * Built once by initBaseJson under lock; getRepoBaseJson then writes into this same object on
     * every call, so every caller gets one shared instance.
     */
    private static JSONObject baseJson;
    private final static String lock = "lock";
    /**
     * Once it holds any entry it is returned as-is, so later changes in network, orientation or
     * language never reach getDefaultParams callers.
     */
    private static Map<String, String> finalDefaultParams;
    /**
     * Generated fresh in each process, so each process contributes its own first component to the
     * uid that saveUid writes.
     */
    private static String uuid = UUID.randomUUID().toString();
    /**
     * Empty until the thread started by getAdvertisingID finishes; saveUid reads whatever it holds
     * at the moment it runs.
     */
    private static String advertisingId = "";

    /**
     * get the extra info of the active network.
     *
     * @param context application Context
     * @return the extra info of the active network if one is available, else NIL
     */
    public static String getAccessInfo(Context context) {
        // Stays "NIL" when there is no active network or it is not available.
        String accessInfo = "NIL";
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.isAvailable()) {
                    accessInfo = info.getExtraInfo();
                }
            }
        } catch (SecurityException e) {
            L.e(e, "get accessinfo error");
        }
        return accessInfo;
    }

    /**
     * Left-pads with zeros to the field width, but a wider value is appended whole: width 2 turns
     * 5 into "05" and leaves 123 as "123".
     */
    private static void appendNumber(StringBuilder builder, int field, int value) {
        String val = Integer.toString(value);

        for (int i = 0; i < (field - val.length()); i++) {
            builder.append('0');
        }

        builder.append(val);
    }

    /**
     * Starts a thread that asks Play services for the advertising ID and then rewrites the stored
     * uid. The method returns the field's current value at once, so on the first call the result
     * may still be empty.
     */
    public static String getAdvertisingID(Context context) {

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This Play services call blocks, which is why it runs off the caller's
                        // thread.
                        advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        // Rewrites unique_id so that its fourth component now holds the
                        // advertising ID just fetched.
                        saveUid(context);
                    } catch (Exception e) {
                        L.e(e, "can not find ad advertisingId");
                    }
                }
            }).start();
        } catch (Exception e) {
            // Reached only if creating or starting the thread throws; the helper is then used for
            // the ID instead.
            AdvertisingIdHelper.getInstance(context).asyncGetGAId();
            advertisingId = AdvertisingIdHelper.getInstance(context).getGAId();
            L.e(e, "can not find ad advertisingId");

        }
        return advertisingId;
    }

    public static String getAndroidID(Context context) {
        String androidID = Settings.Secure
                .getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        // An unset Android ID yields an empty string here; initBaseJson maps that to "0".
        if (TextUtils.isEmpty(androidID)) {
            return "";
        }

        if (TextUtils.isEmpty(androidID)) {
            androidID = "NIL";
        }
        return androidID;
    }

    /**
     * 获取当前的App的名字
     *
     * @param context
     * @return 对应的App的名字
     */
    public static String getAppName(Context context) {
        // Any failure while loading the label, or an empty label, ends as "NIL".
        String appName = "";
        try {
            appName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            L.e(e, "get appName error");
        }
        if (TextUtils.isEmpty(appName)) {
            appName = "NIL";
        }
        return appName;
    }

    public static String getBrand() {
        return TextUtils.isEmpty(Build.BRAND) ? "NIL" : Build.BRAND;
    }

    public static String getCountryID() {
        // Empty when the default locale has no country; no "NIL" fallback is applied.
        return Locale.getDefault().getCountry();
    }

    public static String getCountryName() {
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * Gives sign, two-digit hours, an optional colon and two-digit minutes. For example, -19800000
     * ms is -330 minutes, which sets sign '-' and 330 minutes, giving "GMT-05:30". Seconds are
     * dropped by the integer division.
     */
    private static String createGmtOffsetString(boolean includeGmt,
                                                boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';

        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }

        // Nine characters fit the longest result, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);

        if (includeGmt) {
            builder.append("GMT");
        }

        builder.append(sign);

        appendNumber(builder, 2, offsetMinutes / 60);

        if (includeMinuteSeparator) {
            builder.append(':');
        }

        appendNumber(builder, 2, offsetMinutes % 60);

        return builder.toString();
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();

        // The raw offset leaves out daylight saving, so during DST this differs from the current
        // wall-clock offset.
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    /**
     * Builds the map once and caches it. If a getter throws partway, the keys added so far are
     * still cached, and because the map is non-empty later calls return it without retrying the
     * rest. Only a failure on the very first put leaves it empty, so the next call rebuilds it.
     */
    public static Map<String, String> getDefaultParams(Context context) {
        long start = System.currentTimeMillis();
        if (finalDefaultParams != null && finalDefaultParams.size() > 0) {
            return finalDefaultParams;
        }

        Map<String, String> defaultParams = new HashMap<String, String>();

        try {
            // getUid may create and store a new uid and start the advertising-ID thread.
            defaultParams.put("uid", getUid(context));
            defaultParams.put("brand", getBrand());
            // Manufacturer and model joined by an underscore, each replaced by "NIL" when empty.
            defaultParams.put("model", getProduct() + "_" + getPhoneUA());
            defaultParams.put("osVer", getSystemVersion());
            defaultParams.put("dev", DevModeFlags.enabled ? "1" : "0");
            defaultParams.put("sdkType", "1");
            defaultParams.put("sdkVer", "1.2.6");
            defaultParams.put("netOper", NetWorkUtil.getNetExtraInfo(context));
            defaultParams.put("accPoint", String.valueOf(NetWorkUtil.getNetworkClass(context)));
            defaultParams.put("scrnW", String.valueOf(DensityUtil.getScreenWidthInPixels(context)));
            defaultParams.put("scrnH", String.valueOf(DensityUtil.getScreenHeightInPixels(context)));
            defaultParams.put("density", String.valueOf(DensityUtil.getScreenDensity(context)));
            // Stores the raw Configuration orientation (1 for portrait, 2 for landscape), unlike
            // getRepoBaseJson, which reduces it to 1 or 0.
            defaultParams.put("landscape", String.valueOf(context.getResources().getConfiguration().orientation));
            defaultParams.put("crack", "0");

            defaultParams.put("bundleId", TextUtils.isEmpty(context.getPackageName()) ? "NIL" : context.getPackageName());
            defaultParams.put("appName", getAppName(context));
            defaultParams.put("timezone", getCurrentTimeZone());
            // Language of the configuration locale, which can differ from Locale.getDefault used
            // for the country values.
            defaultParams.put("language", context.getResources().getConfiguration().locale.getLanguage());
            defaultParams.put("fuseAppVer", getVersionName(context));

            L.d("addDefaultParams spend time : " + (System.currentTimeMillis() - start));
        } catch (final Throwable t) {
            L.e(t);
        }
        finalDefaultParams = defaultParams;
        return defaultParams;
    }

    /**
     * @return always NIL
     */
    public static String getDeviceId(Context context) {
        String deviceId = "NIL";
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "NIL";
        }
        return deviceId;
    }

    /**
     * Dumps Build fields, network class, locale, IP and screen size as human-readable lines; no
     * "NIL" fallback is applied, so each value prints as the platform gives it.
     */
    public static String getDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("主板： " + android.os.Build.BOARD);
        sb.append("\n系统启动程序版本号： " + android.os.Build.BOOTLOADER);
        sb.append("\n系统定制商： " + android.os.Build.BRAND);
        sb.append("\n设置参数： " + android.os.Build.DEVICE);
        sb.append("\n显示屏参数：" + android.os.Build.DISPLAY);
        sb.append("\n硬件识别码： " + android.os.Build.FINGERPRINT);
        sb.append("\n硬件名称： " + android.os.Build.HARDWARE);
        sb.append("\nHOST: " + android.os.Build.HOST);
        sb.append("\nBuild.ID);" + android.os.Build.ID);
        sb.append("\n硬件制造商： " + android.os.Build.MANUFACTURER);
        sb.append("\n版本： " + android.os.Build.MODEL);
        sb.append("\n硬件序列号： " + android.os.Build.SERIAL);
        sb.append("\n手机制造商： " + android.os.Build.PRODUCT);
        sb.append("\n描述Build的标签： " + android.os.Build.TAGS);
        sb.append("\nTIME: " + android.os.Build.TIME);
        sb.append("\nbuilder类型" + android.os.Build.TYPE);
        sb.append("\nUSER: " + android.os.Build.USER);
        sb.append("\nANDROID VERSION : "
                + android.os.Build.VERSION.RELEASE);
        sb.append("\n网络类型 : " + NetWorkUtil.getNetworkClass(context));
        sb.append("\n国家ID : " + getCountryID());
        sb.append("\n国家名称 : " + getCountryName());
        sb.append("\nIP : " + getLocalIpAddress());
        sb.append("\nscreenWidth : " + DensityUtil.getScreenWidthInPixels(context));
        sb.append("\nscreenHeight : " + DensityUtil.getScreenHeightInPixels(context));
        return sb.toString();
    }

    /**
     * 获取本机IP地址(非127.0.0.1)
     *
     * @return 本机IP地址
     */
    public static String getLocalIpAddress() {
        // Walks every interface and keeps the last non-loopback address seen, so it may be IPv4 or
        // IPv6 depending on enumeration order; "NIL" when there is none.
        String ipAddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress()
                                .toString();
                    }
                }
            }
        } catch (SocketException e) {
            L.e(e, "get local IP address error");
        }

        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = "NIL";
        }
        return ipAddress;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getPhoneModel() {
        // Unlike getPhoneUA, this returns Build.MODEL with no "NIL" fallback.
        return Build.MODEL;
    }

    public static String getPhoneUA() {
        String UA = android.os.Build.MODEL;
        if (TextUtils.isEmpty(UA)) UA = "NIL";
        return UA;
    }

    public static String getProduct() {
        String Product = android.os.Build.MANUFACTURER;
        if (TextUtils.isEmpty(Product)) Product = "NIL";
        return Product;
    }

    public static JSONObject getRepoBaseJson(Context context) {
        // Double-checked lazy build: the outer test avoids locking once the JSON exists, and the
        // inner one stops a second thread from rebuilding it.
        if (baseJson == null || baseJson.length() <= 0) {
            synchronized (lock) {
                if (baseJson == null || baseJson.length() <= 0) {
                    initBaseJson(context);
                }
            }
        }

        try {
            // Defaults to "NIL" when no app_id is stored; the null check also covers a stored
            // null.
            String appId = SharedPreferenceUtils.getValueOfSharedPreferences(context, "app_id", "NIL");
            baseJson.put("appId", appId == null ? "NIL" : appId);
            baseJson.put("dev", DevModeFlags.enabled ? "1" : "0");
            baseJson.put("netOper", NetWorkUtil.getNetExtraInfo(context));
            baseJson.put("accPoint", String.valueOf(NetWorkUtil.getNetworkClass(context)));
            // Writes 1 when orientation equals 1 (portrait) and 0 otherwise.
            baseJson.put("landscape", context.getResources().getConfiguration().orientation == 1 ? 1 : 0);
            baseJson.put("language", context.getResources().getConfiguration().locale.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseJson;
    }

    /**
     * @return 获取设备序列号
     */
    public static String getSerialNum() {
        String serialNum;
        try {
            // Calls the hidden SystemProperties.get(key, default) through reflection; the receiver
            // passed to invoke is ignored because the method is static.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Gives "unknown" when the property is absent; a reflection failure gives "" here,
            // which becomes "NIL" below.
            serialNum = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception e) {
            serialNum = "";
            L.e(e, "get serialno error");
        }
        if (TextUtils.isEmpty(serialNum)) {
            serialNum = "NIL";
        }
        return serialNum;
    }

    /**
     * 获取当前手机系统版本号
     *
     * @return 手机系统版本号
     */
    public static String getSystemVersion() {
        return TextUtils.isEmpty(Build.VERSION.RELEASE) ? "NIL" : Build.VERSION.RELEASE;
    }

    @SuppressWarnings("unused")
    public static TelephonyManager getTelephonyManager(Context context) {
        // Returns null without a context or without READ_PHONE_STATE, so callers must check for
        // null.
        if (context != null) {
            if (isHavePermission(context, "android.permission.READ_PHONE_STATE")) {
                return (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
            }
        }
        return null;
    }

    public static String getUid(Context context) {
        String uid = SharedPreferenceUtils.getValueOfSharedPreferences(context, "unique_id", "");

        // On first use it stores a uid at once, possibly with an empty advertising part, and
        // starts the fetch. That thread later overwrites the stored value, but this call returns
        // the first version.
        if (uid == null || "".equals(uid)) {
            uid = saveUid(context);
            getAdvertisingID(context);
        }
        if (TextUtils.isEmpty(uid)) {
            uid = "NIL";
        }
        return uid;
    }

    /**
     * 获取应用版本名加版本号
     *
     * @return 应用版本名加版本号
     */
    public static String getVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Joins versionName and versionCode, e.g. "2.1" and 15 give "2.1.15"; a null
            // versionName gives "null.15", and a lookup failure leaves "0".
            versionName = pi.versionName + "." + pi.versionCode;
        } catch (Exception e) {
            L.e(e, "get versionName error");
        }
        if (TextUtils.isEmpty(versionName)) {
            versionName = "NIL";
        }
        return versionName;
    }

    public static boolean hanPermission(Context context, String permission) {
        // True unless the check reports an explicit denial.
        return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
    }

    private static void initBaseJson(Context context) {
        // baseJson is assigned only after every put succeeds, so a JSONException leaves it unset
        // and the next getRepoBaseJson call tries again.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", getUid(context));
            String value = getAndroidID(context);
            // An empty Android ID is sent as "0" here.
            json.put("androidid", TextUtils.isEmpty(value) ? "0" : value);
            json.put("appkey", "YOUR_APP_KEY");
            json.put("brand", getBrand());
            json.put("model", getProduct() + "_" + getPhoneUA());
            json.put("osVer", getSystemVersion());
            json.put("sdkType", "1");
            json.put("sdkVer", "1.2.6");
            // Ad width and height start at "0" in the shared payload.
            json.put("adW", String.valueOf(0));
            json.put("adH", String.valueOf(0));
            json.put("scrnW",
                    String.valueOf(DensityUtil.getScreenWidthInPixels(context)));
            json.put("scrnH",
                    String.valueOf(DensityUtil.getScreenHeightInPixels(context)));
            json.put("density",
                    String.valueOf(DensityUtil.getScreenDensity(context)));
            // Sent as the number 0 here, while getDefaultParams sends the string "0".
            json.put("crack", 0);
            json.put("bundleId", context.getPackageName());
            json.put("appName", getAppName(context));
            json.put("timezone", getCurrentTimeZone());
            json.put("fuseAppVer", getVersionName(context));
            baseJson = json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static boolean isExecutable(String path) {
        Process p = null;
        try {
            // Lists the file and reads only the first output line, its permission string.
            p = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            // The length guard keeps charAt(3) in range. Index 3 is the owner execute slot, so
            // "-rwsr-xr-x" gives 's' and counts as executable.
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
            return false;
        } catch (IOException e) {
            L.e(e, "get root info error");
            return false;
        } finally {
            // Destroys the child process on every path, including early returns.
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static boolean isHavePermission(Context context, String permmision) {
        if (context == null) {
            return false;
        }

        // On API 23 and later the app itself must hold the permission, and the calling-or-self
        // check below must pass as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permmision) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return hanPermission(context, permmision);
    }

    /**
     * True when either usual su location exists and its owner-execute bit is set.
     */
    public static boolean isRoot() {
        File f = new File("/system/bin/su");
        if (f.exists() && isExecutable("/system/bin/su")) {
            return true;
        }
        f = new File("/system/xbin/su");
        return f.exists() && isExecutable("/system/xbin/su");
    }

    /**
     * 使用broswer打开url网页
     *
     * @param context
     * @param url     目标url
     */
    public static void openBrowser(Context context, String url) {
        // A null url is ignored.
        if (null != url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because the context may not be an Activity, and starting an activity from
                // outside an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                L.e_r(e, "open broswer error: %1$s", url);
            }
        }
    }

    /**
     * 使用商店打开packageName包名应用，不成功就用URL打开
     *
     * @param context
     * @param url         目标url
     * @param packageName 目标应用包名
     */
    public static void openStore(Context context, String url, String packageName, String storePackage) {
        try {
            // An empty packageName returns without trying the url either.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(storePackage)) {
                // Limits the market intent to one store app when its package is given.
                intent.setPackage(storePackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Asks whether any activity can handle the intent before starting it; when none can,
            // the url is opened in the browser instead.
            List<ResolveInfo> storeList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != storeList && storeList.size() > 0) {
                context.startActivity(intent);
                L.d("ResolveInfo list size is %1$d", storeList.size());
            } else {
                openBrowser(context, url);
                L.d("storeOpenUrl  list size is null");
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * @param context
     * @Description: save uid
     */
    private static String saveUid(Context context) {
        // Builds "uuid,androidId,serial,advertisingId", stores it under unique_id and returns it.
        // Within one process only the advertising part can change between the getUid call and the
        // rewrite by the fetch thread.
        StringBuilder sb = new StringBuilder();
        sb.append(uuid);
        sb.append(",");
        sb.append(getAndroidID(context));
        sb.append(",");
        sb.append(getSerialNum());
        sb.append(",");
        sb.append(advertisingId);
        SharedPreferenceUtils.addToSharedPreferences(context, "unique_id", sb.toString());
        return sb.toString();
    }
}
