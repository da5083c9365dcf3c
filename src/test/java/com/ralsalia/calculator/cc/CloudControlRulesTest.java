package com.ralsalia.calculator.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ralsalia.calculator.cc.CCType.CCBooleanType;
import com.ralsalia.calculator.cc.CCType.CCJsonArrayType;
import com.ralsalia.calculator.cc.CCType.CCJsonType;
import com.ralsalia.calculator.cc.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The checks in CCManager and its strategies, rates and results, on a config as update() stores it. */
@RunWith(RobolectricTestRunner.class)
public class CloudControlRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ConfigServer.connectWifi(app);
    }

    @After
    public void tearDown() {
        CCManager.setCCJson("{}");
    }

    private static void config(String json) {
        CCManager.setCCJson(json);
    }

    private JSONObject update(String softwareUg) {
        config("{\"SoftwareUg\":" + softwareUg + "}");
        return CloudControl.getJson(app, CCJsonType.UPDATE);
    }

    @Test
    public void disabledOrMissingEntriesGiveNothing() throws Exception {
        assertNull(update("{\"UgType\":{\"Normal\":true},\"VersionCode\":9}"));
        assertNull(update("{\"Enabled\":false,\"UgType\":{\"Normal\":true},\"VersionCode\":9}"));
        JSONObject on = update("{\"Enabled\":true,\"UgType\":{\"Normal\":true},\"VersionCode\":9}");
        assertEquals(1, on.getInt("upType"));
        assertEquals(9, on.getLong("VersionCode"));
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.AD_1));

        // An unparsable reply leaves the config in place.
        config("not json");
        assertNotNull(CloudControl.getJson(app, CCJsonType.UPDATE));

        // Each operate ad is checked on its own; none enabled gives null, not an empty list.
        config("{\"OperateAd\":{\"Ads\":[{\"Enabled\":false,\"PicURL\":\"a\"},"
                + "{\"Enabled\":true,\"PicURL\":\"b\",\"DownLoadURL\":\"c\",\"Extra\":1}]}}");
        JSONArray ads = CloudControl.getJsonArray(app, CCJsonArrayType.OPERATE_AD);
        assertEquals(1, ads.length());
        assertEquals("{\"PicURL\":\"b\",\"DownLoadURL\":\"c\"}", ads.getJSONObject(0).toString());
        config("{\"OperateAd\":{\"Ads\":[{\"Enabled\":false}]}}");
        assertNull(CloudControl.getJsonArray(app, CCJsonArrayType.OPERATE_AD));
    }

    @Test
    public void updateTypeForceWinsOverIgnoreOverNormal() throws Exception {
        assertEquals(2, update("{\"Enabled\":true,\"UgType\":{\"Normal\":true,\"Ignore\":true}}").getInt("upType"));
        JSONObject force = update("{\"Enabled\":true,\"UgType\":{\"Normal\":true,\"Ignore\":true,\"Force\":true}}");
        assertEquals(3, force.getInt("upType"));
        assertEquals(0, force.getLong("VersionCode"));
        assertNull(update("{\"Enabled\":true,\"UgType\":{\"Normal\":false},\"VersionCode\":9}"));
        assertNull(update("{\"Enabled\":true,\"VersionCode\":9}"));
    }

    @Test
    public void exclusionListsNamedInKeysVExcludeThisDevice() {
        String country = Locale.getDefault().getCountry();
        String on = "{\"Enabled\":true,\"UgType\":{\"Normal\":true},";
        assertNull(update(on + "\"KeysV\":[\"CountryV\"],\"CountryV\":[\"ZZ\",\"" + country + "\"]}"));
        assertNotNull(update(on + "\"KeysV\":[\"CountryV\"],\"CountryV\":[\"ZZ\"]}"));
        // A list that KeysV does not name is not checked.
        assertNotNull(update(on + "\"KeysV\":[\"BrandV\"],\"BrandV\":[\"other\"],\"CountryV\":[\"" + country + "\"]}"));
        assertNull(update(on + "\"KeysV\":[\"LanguageV\",\"BrandV\"],\"LanguageV\":[\"xx\"],\"BrandV\":[\"" + Build.BRAND + "\"]}"));
        assertNull(update(on + "\"KeysV\":[\"ModelV\"],\"ModelV\":[\"" + Build.MODEL + "\"]}"));
        assertNull(update(on + "\"KeysV\":[\"AndroidSDKV\"],\"AndroidSDKV\":[" + Build.VERSION.SDK_INT + "]}"));
        assertNull(update(on + "\"KeysV\":[\"VersionCodeV\"],\"VersionCodeV\":[1]}"));
        assertNotNull(update(on + "\"KeysV\":[\"VersionCodeV\"],\"VersionCodeV\":[2]}"));
    }

    @Test
    public void strategiesNeedNetworkAndUnsetGuideFlags() {
        config("{\"PraiseGuide\":{\"Enabled\":true},\"SoftwareUg\":{\"Enabled\":true,\"UgType\":{\"Normal\":true}},"
                + "\"OperateAd\":{\"Ads\":[{\"Enabled\":true}]}}");
        // Until the first "=" has been seen, the guide stays off.
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
        PreferenceUtils.setFirstEqual(false);
        assertTrue(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
        assertNull(CloudControl.getJsonArray(app, CCJsonArrayType.OPERATE_AD));
        // Update and the other switches do not ask for a network.
        assertNotNull(CloudControl.getJson(app, CCJsonType.UPDATE));
        assertTrue(CloudControl.getBoolean(app, CCBooleanType.GUIDE_FAV));
        ConfigServer.connectWifi(app);
        assertTrue(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));

        // "Later" pauses it for seven days; a rating choice for good (5 stars) or for this version.
        PreferenceUtils.setGuideLatter();
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
        app.getSharedPreferences("sp_tct_cc", Context.MODE_PRIVATE).edit()
                .putLong("guide_latter", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        assertTrue(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
        PreferenceUtils.setGuideRateXX(true);
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
        PreferenceUtils.setGuideRateXX(false);
        PreferenceUtils.setGuideRate5(true);
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
    }

    @Test
    public void eachTypeRollsItsOwnRate() {
        config("{\"PraiseGuide\":{\"Enabled\":true,\"Rate\":0,\"Rate1\":100,\"Rate2\":0},"
                + "\"CommerceAd\":{\"Ad1\":{\"Enabled\":true,\"Rate\":-5,\"Rate1\":100},\"Ad2\":{\"Enabled\":true}}}");
        PreferenceUtils.setFirstEqual(false);
        assertTrue(CloudControl.getBoolean(app, CCBooleanType.GUIDE_PAUSE));
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.GUIDE_FAV));
        assertFalse(CloudControl.getBoolean(app, CCBooleanType.AD_1));
        // No rate given counts as 100.
        assertTrue(CloudControl.getBoolean(app, CCBooleanType.AD_2));

        // A rate between acts as a percentage: over many rolls both answers come up.
        config("{\"CommerceAd\":{\"Ad3\":{\"Enabled\":true,\"Rate\":50}}}");
        int yes = 0;
        for (int i = 0; i < 400; i++) {
            if (CloudControl.getBoolean(app, CCBooleanType.AD_3)) {
                yes++;
            }
        }
        assertTrue("yes=" + yes, yes > 100 && yes < 300);
    }
}
