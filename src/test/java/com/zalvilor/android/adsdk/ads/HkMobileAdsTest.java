package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HkMobileAdsTest {

    private static final String CONFIG = "{\"code\":1,\"data\":{\"adSwitch\":1,\"timeoutTime\":5,"
            + "\"configFreqTime\":3600,\"reportInterval\":30,\"repoUrl\":\"https://report.test/log\","
            + "\"space\":{\"unit-a\":{\"type\":5,\"waitTime\":3,\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-unit-a\",\"weight\":10}]}}}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private AdSdkTestSupport.Server server;
    private final String configuredUrl = System.getProperty("adsdk.config.url");
    private final StringBuilder calls = new StringBuilder();

    private final HkMobileAds.InitListener listener = new HkMobileAds.InitListener() {
        @Override
        public void onInitSuccess() {
            calls.append("success");
        }

        @Override
        public void onInitFail(int errCode) {
            calls.append("fail ").append(errCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
        server = new AdSdkTestSupport.Server();
        System.setProperty("adsdk.config.url", server.url("/poly/config/levInit"));
    }

    @After
    public void tearDown() {
        AdSdkTestSupport.restoreProperty("adsdk.config.url", configuredUrl);
        server.close();
    }

    @Test
    public void initFetchesAndStoresTheRemoteConfig() throws Exception {
        server.response = CONFIG;

        HkMobileAds.initialize(context, listener, "app-key", "unit-a");
        AdSdkTestSupport.await("init callback", () -> calls.length() > 0);

        assertEquals("success", calls.toString());
        assertTrue(server.bodies.get(0).contains("appId=app-key"));
        assertTrue(server.bodies.get(0).contains("spaceId=unit-a"));
        SharedPreferences prefs = context.getSharedPreferences("adSdk", Context.MODE_PRIVATE);
        assertTrue(HkMobileAds.isInitConfigSuccess(context));
        assertEquals("ca-unit-a", new JSONObject(prefs.getString("space", "")).getJSONObject("unit-a")
                .getJSONArray("levSdk").getJSONObject(0).getString("spaceKey"));
        assertEquals(prefs.getString("space", ""), InitConfigManager.space);
        assertEquals(5000, prefs.getInt("timeoutTime", 0));
        assertEquals("https://report.test/log", prefs.getString("repoUrl", ""));
    }

    @Test
    public void initReportsTheServersErrorCode() throws Exception {
        server.status = 500;
        server.response = "{\"code\":10010}";

        HkMobileAds.initialize(context, listener, "app-key", "unit-a");
        AdSdkTestSupport.await("init callback", () -> calls.length() > 0);

        assertEquals("fail 10010", calls.toString());
        assertFalse(HkMobileAds.isInitConfigSuccess(context));
    }
}
