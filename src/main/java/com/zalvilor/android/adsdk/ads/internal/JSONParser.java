/*
 * Turns server JSON responses for an ad SDK into entity objects and saved settings.
 * parseDefaultNativeData builds a list of DefaultNativeData and caches the raw response in shared
 * preferences. parseNativeData fills one NativeData with texts, images and tracking URL lists.
 * parserInitConfigData stores many config values, builds a per-space summary of levSdk entries for
 * an event report, and passes the space keys of BAIDU-id entries to initDu, which starts the DU ad
 * SDK by reflection. Every instance method locks the one shared instance, each parser acts only
 * when "code" reads as "1", and none of them returns null.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.entity.DefaultNativeData;
import com.zalvilor.android.adsdk.ads.entity.Image;
import com.zalvilor.android.adsdk.ads.entity.NativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClash;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIALoad;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton. Every instance method locks this same object, so a parse and a DU init
 * never overlap. parserInitConfigData can still call initDu while holding the lock because Java
 * monitors are reentrant.
 */
public class JSONParser {

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private JSONParser() {
    }

    /**
     * Filled on the first getInstance call and then shared by every caller.
     */
    private static JSONParser sJSONParser;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static JSONParser getInstance() {
        if (sJSONParser == null) {
            sJSONParser = new JSONParser();
        }
        return sJSONParser;
    }

    /**
     * 通过反射初始化百度（DU）SDK，传入原生与视频广告位的 spaceId
     */
    public void initDu(final Context context, final List<String> dataSpacs, List<String> videoSpacs) {

        // Takes the same monitor as the synchronized methods, so DU initialisation cannot
        // interleave with a parse on another thread.
        synchronized (this){
            try {
                // The config JSON is built by hand from the id lists. For example, native
                // ["a","b"] with video ["v"] yields {"native": [{"pid":"a"},{"pid":"b"}],"video":
                // [{"pid":"v"}]}.
                StringBuilder duSdkConfig = new StringBuilder();
                // Native ids take priority. The video array is written inside the step for the
                // last native id, so it is appended only after the native array has been closed.
                if (dataSpacs != null && dataSpacs.size() > 0) {
                    duSdkConfig.append("{\"native\": [");
                    for (int i = 0; i < dataSpacs.size(); i++) {
                        if (i == dataSpacs.size() - 1) {
                            duSdkConfig.append("{\"pid\":\"" + dataSpacs.get(i) + "\"}");
                            // Runs only once, for the last native element. It closes the native
                            // array with "]," and opens the video array, whose last element writes
                            // the final "]}".
                            if (videoSpacs != null && videoSpacs.size() > 0) {
                                duSdkConfig.append("],\"video\": [");
                                for (int j = 0; j < videoSpacs.size(); j++) {
                                    if (j == videoSpacs.size() - 1) {
                                        duSdkConfig.append("{\"pid\":\"" + videoSpacs.get(j) + "\"}");
                                        duSdkConfig.append("]}");
                                    } else {
                                        duSdkConfig.append("{\"pid\":\"" + videoSpacs.get(j) + "\"},");
                                    }
                                }
                            } else {
                                // With no video ids, the native array is closed and a fixed "list"
                                // entry is appended before the final brace. The result is still a
                                // single JSON object.
                                duSdkConfig.append("],\"list\":[{\"pid\":\"150175\"}]}");
                            }
                        } else {
                            duSdkConfig.append("{\"pid\":\"" + dataSpacs.get(i) + "\"},");
                        }
                    }
                } else if (videoSpacs != null && videoSpacs.size() > 0) {
                    duSdkConfig.append("{\"vedio\": [");
                    for (int j = 0; j < videoSpacs.size(); j++) {
                        if (j == videoSpacs.size() - 1) {
                            duSdkConfig.append("{\"pid\":\"" + videoSpacs.get(j) + "\"}");
                            duSdkConfig.append("]}");
                        } else {
                            duSdkConfig.append("{\"pid\":\"" + videoSpacs.get(j) + "\"},");
                        }
                    }
                }
                L.i("baidu config str :" + duSdkConfig);
                // When both lists are null or empty, the builder stays empty and no SDK class is
                // loaded. TextUtils.isEmpty accepts the builder as a CharSequence.
                if (!TextUtils.isEmpty(duSdkConfig)) {
                    // Reflection keeps the DU SDK out of the compile-time dependencies. The static
                    // init(Context, String) is invoked with a null receiver.
                    Class<?> duClazz = Class.forName("com.duapps.ad.base.DuAdNetwork");
                    duClazz.getDeclaredMethod("init", Context.class, String.class).invoke(null, new Object[]{context, duSdkConfig.toString()});
                    // The video SDK gets the same combined config string, but only when at least
                    // one video id was collected.
                    if (videoSpacs != null && videoSpacs.size() > 0) {
                        Class<?> duVideoClazz = Class.forName("com.duapps.ad.video.DuVideoAdSDK");
                        duVideoClazz.getDeclaredMethod("init", Context.class, String.class).invoke(null, new Object[]{context, duSdkConfig.toString()});
                    }

                }
            } catch (ClassNotFoundException e) {
                // An app built without the DU SDK ends up here. The message is logged and
                // initialisation is skipped, so config parsing in the caller carries on.
                L.e(e.getMessage());
            } catch (Throwable e) {
                // Any other failure is logged and swallowed, such as a missing init method or an
                // exception thrown inside init. parserInitConfigData then continues with its
                // remaining keys.
                L.e(e);
            }
        }

    }

    /**
     * Returns an empty list for empty input, for a response whose code is not "1", or for one
     * without "content". If a JSONException is thrown partway through, the entries already added
     * are still returned.
     */
    public synchronized List<DefaultNativeData> parseDefaultNativeData(String str, Context context) {
        List<DefaultNativeData> list = new ArrayList<>();
        // Stays empty when "data" has no verifyKey. That empty string is still written to
        // preferences on success.
        String verifykey = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                // -1 is reported when "code" is missing or not numeric. The event is sent before
                // the success check, so failed responses are counted too. Malformed JSON throws
                // while being parsed and reports nothing.
                int code = json.optInt("code", -1);
                EventTrace.getInstance(context, false).repoEvent(new RepoIALoad(code));
                // getString returns the text form of the value, so both a numeric 1 and the string
                // "1" pass this check.
                if (json.has("code") && "1".equals(json.getString("code"))) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("verifyKey")) {
                        verifykey = JsonPraseUtil.getStr4JsonObj(data, "verifyKey");
                    }
                    if (data.has("content")) {
                        // getJSONArray throws when "content" is not an array. That ends the parse
                        // through the catch below, and nothing is saved.
                        JSONArray jsonArray = data.getJSONArray("content");
                        if (jsonArray != null) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = jsonArray.getJSONObject(j);
                                if (object != null) {
                                    DefaultNativeData d = new DefaultNativeData();
                                    // adId is read before packageName so that the clash event can
                                    // carry it. If the entry has no adId, the event carries an
                                    // empty string.
                                    String adId = "";
                                    if (object.has("adId")) {
                                        adId = object.getString("adId");
                                        d.setAdId(adId);
                                    }
                                    if (object.has("packageName")) {
                                        String packageName = object.getString("packageName");
                                        d.setPackageName(packageName);
                                        // An ad whose package is already installed only triggers a
                                        // RepoIAClash event. The entry is still added to the list.
                                        if (Utils.isPackageInstall(context, packageName)) {
                                            EventTrace.getInstance(context, false).repoEvent(new RepoIAClash(adId));
                                        }
                                    }
                                    if (object.has("type")) {
                                        // getInt throws on a non-numeric value. That aborts the
                                        // remaining entries, and preferences are left untouched.
                                        d.setType(object.getInt("type"));
                                    }
                                    if (object.has("adType")) {
                                        d.setAdType(object.getInt("adType"));
                                    }
                                    if (object.has("weight")) {
                                        d.setWeight(object.getInt("weight"));
                                    }
                                    if (object.has("materiel")) {
                                        // Every material field is optional. An absent key leaves
                                        // that NativeData property at whatever its default is.
                                        JSONObject materiel = object.getJSONObject("materiel");
                                        if (materiel != null) {
                                            NativeData nativeData = new NativeData();
                                            if (materiel.has("title")) {
                                                nativeData.setTitle(JsonPraseUtil.getStr4JsonObj(materiel, "title"));
                                            }
                                            // This response uses "desc" and "ctaText". They map to
                                            // the same text and cta properties that
                                            // parseNativeData fills from "text" and "cta".
                                            if (materiel.has("desc")) {
                                                nativeData.setText(JsonPraseUtil.getStr4JsonObj(materiel, "desc"));
                                            }
                                            if (materiel.has("ctaText")) {
                                                nativeData.setCta(JsonPraseUtil.getStr4JsonObj(materiel, "ctaText"));
                                            }
                                            if (materiel.has("icon")) {
                                                // Each icon element must be an object, or
                                                // getJSONObject throws. A missing width, height or
                                                // url is left to JsonPraseUtil's defaults.
                                                JSONArray icons = materiel.getJSONArray("icon");
                                                List<Image> iconList = null;
                                                if (icons != null) {
                                                    iconList = new ArrayList<Image>();
                                                    for (int k = 0; k < icons.length(); k++) {
                                                        JSONObject iconImage = icons.getJSONObject(k);
                                                        Image image = new Image();
                                                        image.setWidth(JsonPraseUtil.getInt4JsonObj(iconImage, "width"));
                                                        image.setHeight(JsonPraseUtil.getInt4JsonObj(iconImage, "height"));
                                                        image.setUrl(JsonPraseUtil.getStr4JsonObj(iconImage, "url"));
                                                        iconList.add(image);
                                                    }
                                                }
                                                // An empty "icon" array produces an empty list, not
                                                // null. The property is only left unset when the key
                                                // is absent.
                                                nativeData.setIcon(iconList);
                                            }
                                            // Material "pic" images become the NativeData
                                            // screenshots.
                                            if (materiel.has("pic")) {
                                                JSONArray pics = materiel.getJSONArray("pic");
                                                List<Image> picList = null;
                                                if (pics != null) {
                                                    picList = new ArrayList<Image>();
                                                    for (int k = 0; k < pics.length(); k++) {
                                                        JSONObject picImage = pics.getJSONObject(k);
                                                        Image image = new Image();
                                                        image.setWidth(JsonPraseUtil.getInt4JsonObj(picImage, "width"));
                                                        image.setHeight(JsonPraseUtil.getInt4JsonObj(picImage, "height"));
                                                        image.setUrl(JsonPraseUtil.getStr4JsonObj(picImage, "url"));
                                                        picList.add(image);
                                                    }
                                                }
                                                nativeData.setScreenshots(picList);
                                            }
                                            if (materiel.has("clickTarget")) {
                                                nativeData.setClickTarget(materiel.getString("clickTarget"));
                                            }
                                            d.setMateriel(nativeData);
                                        }
                                    }
                                    // Entries are kept even without material, with only the fields
                                    // present in their JSON set.
                                    list.add(d);
                                }
                            }
                            // Reached only after the whole content array has parsed, including an
                            // empty array. The raw response string and the current wall-clock time
                            // are stored alongside the success flag and verify key.
                            SharedPreferenceUtils.addToSharedPreferences(context, "defaultNativeSuccess", true);
                            SharedPreferenceUtils.addToSharedPreferences(context, "defaultNativeVerifykey", verifykey);
                            SharedPreferenceUtils.addToSharedPreferences(context, "defaultNativeTime", System.currentTimeMillis());
                            SharedPreferenceUtils.addToSharedPreferences(context, "defaultNativeData", str);

                        }
                    }
                } else {
                    // Non-success responses are logged in full, and the empty list is returned.
                    L.i_r("Init config error response %1$s", str);

                }
            } catch (JSONException e) {
                // Parsing errors are logged, not rethrown. The caller receives whatever entries
                // were built before the failure.
                L.e_r(e, "parse native json error");
            }
        }
        return list;


    }


    /**
     * Fills a single NativeData from the response. Empty, rejected or malformed input yields an
     * object with nothing set, and a mid-parse exception keeps the fields already assigned.
     */
    public synchronized NativeData parseNativeData(String str) {
        NativeData nativeData = new NativeData();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                // Unlike parseDefaultNativeData, no load event is reported here, and nothing is
                // written to preferences.
                if (json.has("code") && "1".equals(json.getString("code"))) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("clickTarget")) {
                        nativeData.setClickTarget(JsonPraseUtil.getStr4JsonObj(data, "clickTarget"));
                    }
                    if (data.has("clickReport")) {
                        // Each tracking array is copied element by element into a list of strings.
                        // An empty array gives an empty list.
                        JSONArray clickReportJsonArray = data.getJSONArray("clickReport");
                        List<String> clickReports = null;
                        if (clickReportJsonArray != null) {
                            clickReports = new ArrayList<String>();
                            for (int j = 0; j < clickReportJsonArray.length(); j++) {
                                String clickReport = clickReportJsonArray.getString(j);
                                clickReports.add(clickReport);
                            }
                        }
                        nativeData.setClickReport(clickReports);
                    }
                    if (data.has("loadReport")) {
                        // Load and expose URL lists are copied the same way as the click list,
                        // each only when its key is present.
                        JSONArray loadReportJsonArray = data.getJSONArray("loadReport");
                        List<String> loadReports = null;
                        if (loadReportJsonArray != null) {
                            loadReports = new ArrayList<String>();
                            for (int j = 0; j < loadReportJsonArray.length(); j++) {
                                String loadReport = loadReportJsonArray.getString(j);
                                loadReports.add(loadReport);
                            }
                        }
                        nativeData.setLoadReport(loadReports);
                    }
                    if (data.has("exposeReport")) {
                        JSONArray exposeReportJsonArray = data.getJSONArray("exposeReport");
                        List<String> exposeReports = null;
                        if (exposeReportJsonArray != null) {
                            exposeReports = new ArrayList<String>();
                            for (int j = 0; j < exposeReportJsonArray.length(); j++) {
                                String exposeReport = exposeReportJsonArray.getString(j);
                                exposeReports.add(exposeReport);
                            }
                        }
                        nativeData.setExposeReport(exposeReports);
                    }
                    if (data.has("content")) {
                        // "content" must be an object, or getJSONObject throws. The tracking lists
                        // set above then stay on the returned object.
                        JSONObject content = data.getJSONObject("content");
                        if (content.has("title")) {
                            nativeData.setTitle(JsonPraseUtil.getStr4JsonObj(content, "title"));
                        }
                        if (content.has("text")) {
                            nativeData.setText(JsonPraseUtil.getStr4JsonObj(content, "text"));
                        }
                        if (content.has("icon")) {
                            JSONArray icons = content.getJSONArray("icon");
                            List<Image> iconList = null;
                            if (icons != null) {
                                iconList = new ArrayList<Image>();
                                // Each icon and screenshot element must be a JSON object. A scalar
                                // element throws and stops the parse at that point.
                                for (int j = 0; j < icons.length(); j++) {
                                    JSONObject icon = icons.getJSONObject(j);
                                    Image image = new Image();
                                    image.setWidth(JsonPraseUtil.getInt4JsonObj(icon, "width"));
                                    image.setHeight(JsonPraseUtil.getInt4JsonObj(icon, "height"));
                                    image.setUrl(JsonPraseUtil.getStr4JsonObj(icon, "url"));
                                    iconList.add(image);
                                }
                            }
                            nativeData.setIcon(iconList);
                        }
                        if (content.has("screenshots")) {
                            JSONArray screenshots = content.getJSONArray("screenshots");
                            List<Image> screenshotList = null;
                            if (screenshots != null) {
                                screenshotList = new ArrayList<Image>();
                                for (int j = 0; j < screenshots.length(); j++) {
                                    JSONObject screenshot = screenshots.getJSONObject(j);
                                    Image image = new Image();
                                    image.setWidth(JsonPraseUtil.getInt4JsonObj(screenshot, "width"));
                                    image.setHeight(JsonPraseUtil.getInt4JsonObj(screenshot, "height"));
                                    image.setUrl(JsonPraseUtil.getStr4JsonObj(screenshot, "url"));
                                    screenshotList.add(image);
                                }
                            }
                            nativeData.setScreenshots(screenshotList);
                        }
                        if (content.has("cta")) {
                            nativeData.setCta(JsonPraseUtil.getStr4JsonObj(content, "cta"));
                        }
                        if (content.has("rating")) {

                        }
                    }
                } else {
                    L.i_r("Init config error response %1$s", str);

                }
            } catch (JSONException e) {
                // Logged only. The partially filled object is still returned.
                L.e_r(e, "parse native json error");
            }
        }
        return nativeData;
    }

    /**
     * reqUrl is saved under "app_id" when the response succeeds. The returned string is the
     * "space" JSON text when it was accepted, and empty otherwise. A config event is reported on
     * every call, even for empty input.
     */
    public synchronized String parserInitConfigData(String reqUrl, String dataStr, Context context) {
        // 10006 stays as the reported code when dataStr is empty, when it has no "code", or when
        // it fails to parse as JSON.
        int code = 10006;
        JSONException error = null;
        String newData = "";
        // Stays null until the first space key is summarised. In that case the report carries null
        // instead of an empty string.
        StringBuilder space = null;
        if (!TextUtils.isEmpty(dataStr)) {
            L.i("以下为完整配置输出：");
            String tempStr4Log = dataStr;
            // Long configs are logged in pieces. A 2500-character string prints as 1000, 1000 and
            // then the last 500 characters; a 1001-character string prints whole.
            while (tempStr4Log.length() > 1001) {
                L.i(tempStr4Log.substring(0, 1000));
                tempStr4Log = tempStr4Log.substring(1000);
            }
            L.i(tempStr4Log);
            try {
                JSONObject json = new JSONObject(dataStr);
                if (json.has("code")) {
                    // optInt returns 0 when "code" exists but is not numeric. That 0 is what gets
                    // reported.
                    code = json.optInt("code");
                    if ("1".equals(json.getString("code"))) {
                        // An empty or null reqUrl leaves any previously saved app_id untouched.
                        if (reqUrl != null && !"".equals(reqUrl))
                            SharedPreferenceUtils.addToSharedPreferences(context, "app_id", reqUrl);
                        // If "data" is missing, this throws after code has been captured. The
                        // report then carries the server's code, not 10006.
                        JSONObject data = json.getJSONObject("data");
                        // Each setting is saved only when present. A getInt on a non-numeric value
                        // throws, which skips every later key, including "space".
                        if (data.has("adAnimation")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "adAnimation", data.getInt("adAnimation"));
                        }
                        if (data.has("getadUrl")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "getadUrl", data.getString("getadUrl"));
                        }
                        if (data.has("repoUrl")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "repoUrl", data.getString("repoUrl"));
                        }
                        if (data.has("adSwitch")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "adSwitch", data.getInt("adSwitch"));
                        }
                        if (data.has("getadFreq")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "getadFreq", data.getInt("getadFreq"));
                        }
                        if (data.has("timeoutCount")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "timeoutCount", data.getInt("timeoutCount"));
                        }
                        if (data.has("timeoutTime")) {
                            // This value and the two after it are stored multiplied by 1000. A
                            // server value of 5 is saved as 5000.
                            SharedPreferenceUtils.addToSharedPreferences(context, "timeoutTime", data.getInt("timeoutTime") * 1000);
                        }
                        if (data.has("timeoutWaitTime")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "timeoutWaitTime", data.getInt("timeoutWaitTime") * 1000);
                        }
                        if (data.has("configFreqTime")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "configFreqTime", data.getInt("configFreqTime") * 1000);
                        }
                        if (data.has("cssnId")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "cssnId", data.getString("cssnId"));
                        }
                        if (data.has("verifykey")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "verifykey", data.getString("verifykey"));
                        }
                        if (data.has("keyWord")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "keyWord", data.getString("keyWord"));
                            // Called only after the new keyWord has been written, and only when
                            // the response contains that key.
                            HawkNativeAdapter.updateFilter(context);
                        }
                        if (data.has("getconfUrls")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "getconfUrls", data.getString("getconfUrls"));
                        }
                        String spaceStr = "";
                        JSONObject jsonObject = null;
                        // The space config is parsed separately by JsonPraseUtil. Only a non-empty
                        // object counts as valid.
                        if (data.has("space")) {
                            spaceStr = data.getString("space");
                            jsonObject = JsonPraseUtil.praseJsonStr(spaceStr);
                        }
                        // 仅当广告位配置有效时才保存并视为初始化成功
                        if (!TextUtils.isEmpty(spaceStr) && jsonObject != null && jsonObject.length() > 0) {
                            // newData is assigned only here. A response without a valid space
                            // therefore returns an empty string even though its other settings
                            // were saved.
                            newData = spaceStr;
                            List<String> dataSpacs = null;
                            List<String> videoSpacs = null;
                            SharedPreferenceUtils.addToSharedPreferences(context, "space", newData);
                            // The first-success time is written once, while the stored value is
                            // still at its default 0. Later successes only update
                            // configSuccessTime.
                            if (SharedPreferenceUtils.getValueOfSharedPreferences(context, "configFirstSuccessTime", (long) 0) <= 0) {
                                SharedPreferenceUtils.addToSharedPreferences(context, "configFirstSuccessTime", System.currentTimeMillis());
                            }
                            SharedPreferenceUtils.addToSharedPreferences(context, "is_init_config", true);
                            SharedPreferenceUtils.addToSharedPreferences(context, "configSuccessTime", System.currentTimeMillis());
                            SharedPreferenceUtils.addToSharedPreferences(context, "appVersionCode", Constants.versionCode);
                            L.i_r("Init config success");
                            // Builds a summary like "spaceA:3-x-50,7-y-20;spaceB:". Spaces are
                            // separated by ";", and levSdk entries within a space are separated by
                            // ",".
                            Iterator<String> iterator = jsonObject.keys();
                            if (iterator != null) {
                                // 汇总每个广告位的 levSdk 配置用于上报，并收集百度的 spaceKey
                                while (iterator.hasNext()) {
                                    String spaceKey = iterator.next();
                                    // The ";" separator goes before every space after the first.
                                    // The builder is created lazily on the first key.
                                    if (space != null) {
                                        space.append(";");
                                    } else {
                                        space = new StringBuilder();
                                    }
                                    space.append(spaceKey);
                                    space.append(":");
                                    // A space whose value is not an object still appears as "key:"
                                    // with nothing after it.
                                    JSONObject everySpace = jsonObject.optJSONObject(spaceKey);
                                    if (everySpace != null) {
                                        // A missing type reads as 0. Only type 6 routes BAIDU keys
                                        // to the video list.
                                        int spaceType = everySpace.optInt("type");
                                        JSONArray spaceLevSdkArray = everySpace.optJSONArray("levSdk");
                                        if (spaceLevSdkArray != null) {
                                            final int spaceLevSdkArrayLen = spaceLevSdkArray.length();
                                            if (spaceLevSdkArrayLen > 0) {
                                                // A non-object levSdk element makes getJSONObject
                                                // throw. The partial summary built so far is still
                                                // reported, and initDu is not called.
                                                for (int i = 0; i < spaceLevSdkArray.length(); i++) {
                                                    JSONObject levSdkObj = spaceLevSdkArray.getJSONObject(i);
                                                    if (levSdkObj != null) {
                                                        // Adds a comma before each entry after the first
                                                        // within the same space.
                                                        if (i > 0) {
                                                            space.append(",");
                                                        }
                                                        // Missing fields fall back to id 0, an empty
                                                        // spaceKey and weight -1. For example, {"id":3} is
                                                        // summarised as "3--1".
                                                        int id = levSdkObj.optInt("id", 0);
                                                        space.append(id);
                                                        space.append("-");
                                                        String sdkSpaceKey = levSdkObj.optString("spaceKey", "");
                                                        space.append(sdkSpaceKey);
                                                        space.append("-");
                                                        space.append(levSdkObj.optInt("weight", -1));
                                                        // Any BAIDU-id entry creates dataSpacs, even when it
                                                        // is a video space. That list can therefore be
                                                        // non-null but empty, which initDu treats like an
                                                        // absent list.
                                                        if (id == HawkAdPlatform.PlatForms.BAIDU.id) {
                                                            if (dataSpacs == null) {
                                                                dataSpacs = new ArrayList<String>();
                                                            }
                                                            if (spaceType==6){
                                                                if (videoSpacs==null){
                                                                    videoSpacs=new ArrayList<String>();
                                                                }
                                                                videoSpacs.add(sdkSpaceKey);
                                                            }else{
                                                                dataSpacs.add(sdkSpaceKey);
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                            // Called once for each accepted space config, even when both lists are
                            // null. In that case initDu builds nothing and loads no class.
                            initDu(context,dataSpacs,videoSpacs);
                        }
                        // Saved after the space block, so an exception inside the space loop
                        // leaves adApi and reportInterval unsaved.
                        if (data.has("adApi")) {
                            SharedPreferenceUtils.addToSharedPreferences(context, "adApi", data.getString("adApi"));
                        }
                        if (data.has("reportInterval")) {
                            // optInt stores 0 when reportInterval is not numeric, instead of
                            // throwing.
                            SharedPreferenceUtils.addToSharedPreferences(context, "reportInterval", data.optInt("reportInterval"));
                        }

                    } else {
                        // Logs the whole response when the code is not "1". Nothing is saved and
                        // an empty string is returned.
                        L.i_r("Init config error response %1$s", dataStr);
                    }
                }
            } catch (JSONException e) {
                // The exception is kept in error, and code keeps whatever value it had already
                // reached.
                error = e;
                L.e_r(error, "json parse error: %1$s", dataStr);
            } catch (Throwable e) {
                // Any other failure is logged, and the method still reaches the report and return
                // below.
                L.e(e);
            }
        }
        // The report uses the space summary and code as they stood when parsing ended, successful
        // or not.
        EventTrace.getInstance(context, false).repoEvent(new RepoConfig(space == null ? null : space.toString(), code));
        // Holds the accepted space text even if a later step, such as saving adApi, threw.
        return newData;
    }

}
