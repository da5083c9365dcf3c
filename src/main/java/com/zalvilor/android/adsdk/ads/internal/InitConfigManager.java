/*
 * Loads the ad SDK's initialization config from the config server, falls back to a copy cached in
 * SharedPreferences, and keeps it fresh with a periodic re-fetch. A caller gets the singleton with
 * getInstance, which also replaces the shared context reference, and then calls initConfig. That
 * path either answers from a cache younger than the stored refresh period, or posts a request
 * through OpenAPIClient whose success and error listeners parse, deliver or fall back to the
 * cache. Results land in the static space field and are pushed to any registered PostMan with code
 * 1000, while outcomes are reported through EventTrace with a numeric status. After a first
 * result, a fixed-delay timer re-fetches with no listener, reusing the last URL that answered.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Tools;

import dev.config.app.flags.DevModeFlags;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init config data
 */

public class InitConfigManager {

    /**
     * Last config string produced by parsing a server response or read back from the cache.
     * getSpace treats an empty value as not loaded yet and starts a fetch.
     */
    public static String space;

    /**
     * Replaced on every getInstance call, so every read here uses the context from the most recent
     * caller. Being a soft reference, its get can return null once that context has been
     * collected.
     */
    private static SoftReference<Context> mContextReference;

    private String[] mUnitIds;

    /**
     * Receiver set by getSpace; each config delivery sends it the config string with code 1000.
     */
    private PostMan mPostMan;
    /**
     * Tag put on every config request, so OpenAPIClient.cancelRequestByTAG can drop pending ones.
     */
    private String ADSDK_REQUEST_TAG = "adSdk_request_tag";

    private String appId;

    /**
     * Created once, by the constructor, and reused whenever startInitConfigTimer rebuilds the
     * executor.
     */
    private TimerTask mTimerTask;
    private ScheduledExecutorService executorService;

    //当前请求的地址，用于定时请求配置
    private String currentUrl;

    //广告尺寸 w * h,
    private int adWidth = 0;
    private int adHeight = 0;

    /**
     * Refresh period in milliseconds that is currently scheduled. startInitConfigTimer compares
     * the stored configFreqTime against it and rebuilds the executor when they differ.
     */
    private long mConfigTime = 86400000L;//24h

    /**
     * Set just before a request is queued and cleared at the top of both listeners. While it is
     * set, a new initConfigData call fails its listener with 20001 instead of sending.
     */
    private boolean isInitconfigLoading = false;
    private boolean initRequestSuccessed = false;

    private static InitConfigManager sInitConfigManager;

    /**
     * The config server's address; the system property adsdk.config.url points it elsewhere.
     */
    private static String levInitUrl() {
        return System.getProperty("adsdk.config.url", "https://ads-api.adsdk.example/poly/config/levInit");
    }

    /**
     * The timer task and its executor exist from construction, but nothing is scheduled until
     * startInitConfigTimer runs.
     */
    private InitConfigManager() {
        initTimer();
    }

    /**
     * 获取缓存数据
     */
    private String getExistsConfig() {
        // Returns the cache only when the is_init_config flag is set and the stored space string
        // is non-empty. Otherwise, or before any getInstance call, it returns an empty string,
        // which callers treat as no cache.
        if (null != mContextReference) {
            boolean isInit = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(),
                    "is_init_config", false);
            String configData = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(),
                    "space", "");
            if (isInit && !TextUtils.isEmpty(configData)) {
                return configData;
            }
        }
        return "";
    }

    public static InitConfigManager getInstance(Context context) {
        // The context reference is replaced before the singleton check, on every call, even when
        // the instance already exists.
        mContextReference = new SoftReference<>(context);
        // Double-checked under the class lock, so concurrent first calls build only one instance.
        if (sInitConfigManager == null) {
            synchronized (InitConfigManager.class) {
                if (sInitConfigManager == null) {
                    sInitConfigManager = new InitConfigManager();
                }
            }
        }
        return sInitConfigManager;
    }

    /**
     * 初始化请求
     */
    private void initConfigData(final Context context, String url, final HkMobileAds.InitListener listener) {
        L.i("initConfig: 拉取配置信息");
        // A listener-less call from the timer or getSpace that hits this guard is simply dropped.
        if (isInitconfigLoading) {
            if (null != listener) {
                listener.onInitFail(20001);
            }
            return;
        }
        final String finalURL = url;
        Response.Listener stringListener = new Response.Listener<String>() {
            public void onResponse(String response) {
                isInitconfigLoading = false;
                try {
                    L.i("init config response is : %1$s", response);
                    // A non-empty body is parsed and delivered. An empty one is reported with
                    // 10006 and then falls back to the cache, failing the listener with 10001 only
                    // if no cache exists.
                    if (!TextUtils.isEmpty(response)) {
                        // JSONParser turns the response into the config string for this appId. The
                        // listener is told of success, and PostMan receives the value, even when
                        // that string is empty.
                        space = JSONParser.getInstance().parserInitConfigData(InitConfigManager.this.appId, response, context);
                        boolean empty = TextUtils.isEmpty(space);
                        if (empty) {
                            initRequestSuccessed = true;
                        }
                        if (null != mPostMan) {
                            mPostMan.send(1000, space);
                        }
                        // Stored only on success, so the timer and getSpace keep re-fetching from
                        // the last URL that answered; before any success they use levInitUrl.
                        currentUrl = finalURL;
                        if (null != listener) {
                            listener.onInitSuccess();
                        }

                        // Constants.initTmerTaskStart is a shared flag set once scheduling
                        // succeeds, so repeated successes do not schedule again.
                        if (!Constants.initTmerTaskStart) {
                            startInitConfigTimer();
                        }

                    } else {
                        //request success but config data is null
                        EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10006));
                        L.i_r("init config response is null");
                        useLocalConfigCallback(listener, 10001);
                    }
                } catch (Exception e) {
                    L.e(e);
                    // Any exception while parsing or delivering drops to the cache fallback, which
                    // fails the listener with 10002 only when no cache exists.
                    useLocalConfigCallback(listener, 10002);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                isInitconfigLoading = false;
                try {
                    if (null != error && null != error.networkResponse
                            && null != error.networkResponse.data) {
                        String data = new String(error.networkResponse.data);
                        L.e_r("init config response error : %1$s", data);
                    }
                    // A usable cache wins over every error: the timer is started and the listener
                    // succeeds from the cache. The error codes below are reached only when there
                    // is no cache.
                    String configData = getExistsConfig();
                    if (!TextUtils.isEmpty(configData)) {
                        if (!Constants.initTmerTaskStart) {
                            startInitConfigTimer();
                        }
                        useLocalConfigCallback(listener, -1);
                        return;
                    }
                    // The server error body is expected to be JSON with an int "code"; a non-JSON
                    // body or one without "code" is reported to the listener as 10006.
                    if (null != error && null != error.networkResponse && null != error.networkResponse.data) {
                        String error_str = new String(error.networkResponse.data);
                        JSONObject json;
                        try {
                            json = new JSONObject(error_str);
                        } catch (JSONException e) {
                            json = new JSONObject();
                        }
                        if (json.has("code")) {
                            int errorCode = json.getInt("code");
                            if (null != listener) {
                                listener.onInitFail(errorCode);
                            }
                            EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, errorCode));
                        } else {
                            if (null != listener) {
                                listener.onInitFail(10006);
                            }
                            EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10006));
                        }
                    } else {
                        // Without a response body, the Volley error type picks the code:
                        // NoConnectionError gives 10004, TimeoutError 10005, ServerError 10006 and
                        // anything else 10003. These events are reported only when a listener is
                        // present, so timer-driven failures here report nothing.
                        if (null != error) {
                            L.e_r("init config response error : %1$s", error.getClass().getName());
                            if (null != listener) {
                                if (error instanceof NoConnectionError) {
                                    listener.onInitFail(10004);
                                    EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10004));
                                } else if (error instanceof TimeoutError) {
                                    listener.onInitFail(10005);
                                    EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10005));
                                } else if (error instanceof ServerError) {
                                    listener.onInitFail(10006);
                                    EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10006));
                                } else {
                                    listener.onInitFail(10003);
                                    EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10003));
                                }
                            }
                        } else {
                            // A null error is reported as 10006, and no listener is called.
                            EventTrace.getInstance(context, false).repoEvent(new RepoConfig(null, 10006));
                        }
                    }
                } catch (Exception e) {
                    L.e(e);
                }
            }
        };

        Map mParam = new HashMap();
        StringBuilder stringBuilder = new StringBuilder();
        // Unit ids are joined with commas, so a and b give spaceId "a,b"; a null or empty array
        // sends an empty string.
        if (mUnitIds != null && mUnitIds.length > 0) {
            for (int i = 0; i < mUnitIds.length; i++) {
                stringBuilder.append(mUnitIds[i]);
                if (i < mUnitIds.length - 1) {
                    stringBuilder.append(",");
                }
            }
        }

        // intervalTime is the number of whole days since configFirstSuccessTime. A time stored 2.5
        // days ago gives 216000000 / 86400000 = 2. With nothing stored (0), or with a clock
        // earlier than the stored time, it stays 0.
        long first_request_time = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "configFirstSuccessTime", 0L);
        int intervalTime = 0;
        if (first_request_time > 0) {
            long interval = System.currentTimeMillis() - first_request_time;
            intervalTime = (int) (interval / 86400000);
            if (intervalTime <= 0) {
                intervalTime = 0;
            }
        }

        mParam.put("intervalTime", String.valueOf(intervalTime));
        // A null appId is sent as the literal NIL rather than being left out.
        mParam.put("appId", appId == null ? "NIL" : appId);
        String verifykey = SharedPreferenceUtils.getValueOfSharedPreferences(context, "verifykey", "");
        mParam.put("verifyKey", verifykey);
        mParam.put("spaceId", stringBuilder.toString());
        mParam.put("adW", String.valueOf(adWidth));
        mParam.put("adH", String.valueOf(adHeight));

        // Default params are merged last, so any key they share with the entries above replaces
        // that value.
        mParam.putAll(Tools.getDefaultParams(mContextReference.get()));

        // With an empty URL nothing is sent, the loading flag stays clear, and the listener is
        // never called.
        if (!TextUtils.isEmpty(url)) {
            isInitconfigLoading = true;
            // Method 1 is Volley's POST. Passing true lets OpenAPIClient apply the stored timeout
            // and retry settings.
            OpenAPIClient.getInstance(context).requestFunc(context, 1, ADSDK_REQUEST_TAG, url, stringListener, errorListener, mParam, true);
        } else {
            L.i("url is null");
        }

    }


    /**
     * 初始化定时器请求
     */
    private void initTimer() {
        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each run calls initConfigData with no listener, so its result reaches
                    // callers only through space and PostMan.
                    Context c = mContextReference.get();
                    String url = currentUrl == null ? levInitUrl() : currentUrl;
                    initConfigData(c, url, null);
                }
            };
        }
        // A single-thread scheduler, so timed fetches never overlap one another.
        executorService = Executors.newScheduledThreadPool(1);
    }

    /**
     * 启动定时器请求配置
     */
    private void startInitConfigTimer() {
        // Nothing is scheduled until a config has been stored (is_init_config) and the context,
        // executor and task are all present.
        if (null == mContextReference || null == executorService || null == mTimerTask
                || !SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "is_init_config", false)) {
            return;
        }
        // configFreqTime is the refresh period in milliseconds. For example, 3600000 schedules a
        // fetch one hour after this call and then one hour after each run ends.
        long configTime = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "configFreqTime", 0);
        boolean changed = mConfigTime != configTime;
        try {
            // A different period needs a new executor. shutdown cancels the periodic task already
            // scheduled on the old one, and clearing the shared flag lets the block below schedule
            // again.
            if (changed) {
                executorService.shutdown();
                executorService = Executors.newScheduledThreadPool(1);
                Constants.initTmerTaskStart = false;
            }
            // A stored period of 0 or less schedules nothing and leaves mConfigTime unchanged.
            if (configTime > 0 && !Constants.initTmerTaskStart) {
                executorService.scheduleWithFixedDelay(mTimerTask, configTime, configTime, TimeUnit.MILLISECONDS);
                Constants.initTmerTaskStart = true;
                mConfigTime = configTime;
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * 使用sharedpreference中的数据进行回调
     */
    private void useLocalConfigCallback(HkMobileAds.InitListener listener, int errorCode) {
        // With a cache present this behaves like a successful fetch: it sets space, notifies
        // PostMan and the listener, and reports the cached config. Without a cache it only fails a
        // present listener with errorCode.
        String configData = getExistsConfig();
        if (!TextUtils.isEmpty(configData)) {
            space = configData;
            initRequestSuccessed = true;
            if (null != mPostMan) {
                mPostMan.send(1000, configData);
            }
            if (null != listener) {
                listener.onInitSuccess();
            }
            L.e("使用本地缓存配置");
            if (DevModeFlags.enabled) {
                L.i_r(" config data :" + configData);
            }
            // The walk below builds a summary of the cached config for the event report. Sections
            // are joined by semicolons, and each is written as key: followed by id-spaceKey-weight
            // entries joined by commas. A section s1 with one levSdk entry of id 3, spaceKey k and
            // weight 5 gives s1:3-k-5; missing values default to 0, an empty string and -1.
            JSONObject jsonObject = JsonPraseUtil.praseJsonStr(space);
            Iterator<String> iterator = jsonObject.keys();
            StringBuilder _tempBuilder = null;
            List<String> duAppIdsList = null;
            List<String> duAppSecretsList = null;
            if (null != iterator) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (null == _tempBuilder) {
                        _tempBuilder = new StringBuilder();
                    } else {
                        _tempBuilder.append(";");
                    }
                    _tempBuilder.append(key);
                    _tempBuilder.append(":");
                    JSONObject arrayJson = jsonObject.optJSONObject(key);
                    // type is read once per top-level section, as 0 when the section is not an
                    // object, and decides which list a matching entry's spaceKey joins.
                    int type = null == arrayJson ? 0 : arrayJson.optInt("type");

                    if (null != arrayJson) {
                        JSONArray jsonArray = arrayJson.optJSONArray("levSdk");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject adObject = null;
                                try {
                                    adObject = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (null != adObject) {
                                    if (i > 0) {
                                        _tempBuilder.append(",");
                                    }
                                    int platformId = adObject.optInt("id", 0);
                                    _tempBuilder.append(platformId);
                                    _tempBuilder.append("-");
                                    String appKey = adObject.optString("spaceKey", "");
                                    _tempBuilder.append(adObject.optString("spaceKey", ""));
                                    _tempBuilder.append("-");
                                    _tempBuilder.append(adObject.optInt("weight", -1));

                                    // Only entries whose id equals this platform constant feed the
                                    // lists: in a section of type 6 the spaceKey goes into
                                    // duAppSecretsList, and for any other type into duAppIdsList.
                                    if (platformId == HawkAdPlatform.PlatForms.BAIDU.id) {
                                        if (null == duAppIdsList) {
                                            duAppIdsList = new ArrayList<>();
                                        }
                                        if (null == duAppSecretsList) {
                                            duAppSecretsList = new ArrayList<>();
                                        }
                                        if (type == 6) {
                                            duAppSecretsList.add(appKey);
                                        } else {
                                            duAppIdsList.add(appKey);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Both lists stay null when the cache holds no matching entry, and they are passed to
            // initDu that way.
            JSONParser.getInstance().initDu(mContextReference.get(), duAppIdsList, duAppSecretsList);
            // Status 1 marks use of the cache; the summary is null when the config has no keys.
            EventTrace.getInstance(mContextReference.get(), false).repoEvent(new RepoConfig(null == _tempBuilder ? null : _tempBuilder.toString(), 1));
        } else {
            if (null != listener) {
                listener.onInitFail(errorCode);
                L.e("初始化失败，没有找到可用的 本地缓存配置");
            }
        }
    }

    /**
     * 获取请求配置的应用id
     *
     * @return {@link #appId}
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Registers postman for later deliveries. When space is already set it is returned at once,
     * without sending to postman. Otherwise a listener-less fetch starts and an empty string is
     * returned; the value then arrives through postman with code 1000 if the fetch or the cache
     * fallback produces one.
     */
    public String getSpace(PostMan postman) {
        mPostMan = postman;
        if (TextUtils.isEmpty(space)) {
            Context c = mContextReference.get();
            String url = currentUrl == null ? levInitUrl() : currentUrl;
            initConfigData(c, url, null);
        } else {
            return space;
        }
        return "";
    }

    public void initConfig(final String appId, final String[] uintIds, HkMobileAds.InitListener initListener) {
        this.appId = appId;
        this.mUnitIds = uintIds;

        // The cache is reused only when a config is stored, its age is under configFreqTime and it
        // parses. With configFreqTime 3600000 and the last success 1200000 ms ago, the cache
        // answers; a period of 0 never lets it answer.
        if (SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "is_init_config", false)) {
            long configTime = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "configFreqTime", 0);
            long lastConfigTime = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "configSuccessTime", 0L);
            long currentTime = System.currentTimeMillis();
            JSONObject existObject = JsonPraseUtil.praseJsonStr(getExistsConfig());
            if (currentTime - lastConfigTime < configTime && null != existObject) {
                L.i("request has success ,return the config data");
                L.i("initConfig: 配置缓存有效，使用缓存");
                useLocalConfigCallback(initListener, -1);
                return;
            }

        }

        // A fresh fetch always starts at levInitUrl, not at currentUrl.
        initConfigData(mContextReference.get(), levInitUrl(), initListener);
    }

    public void initConfig(final String appId, final String[] uintIds, HkMobileAds.InitListener initListener, int versionCode, String configData) {
        this.appId = appId;
        this.mUnitIds = uintIds;
        Constants.versionCode = versionCode;

        //版本号与之前不同时，需重新拉取配置数据
        try {
            // A missing appVersionCode reads as -1, so on a first run any non-negative versionCode
            // takes the version-changed branch.
            int appVer = SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "appVersionCode", -1);
            if (versionCode == appVer) {
                initConfig(appId, uintIds, initListener);
            } else {
                L.i("The default config data :" + configData);
                if (null != mContextReference || !TextUtils.isEmpty(configData)) {
                    // The caller's default config is handed to JSONParser before the fetch below,
                    // and its result is not kept in space.
                    JSONParser.getInstance().parserInitConfigData(appId, configData, mContextReference.get());
                }
                // This branch always fetches, skipping the cache-age check of the three-argument
                // initConfig.
                initConfigData(mContextReference.get(), levInitUrl(), initListener);

            }
        } catch (Exception e) {
            // An exception here is only logged, and the listener is not called.
            L.e(e);
        }
    }

}
