package com.zk.libthirdsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalvilor.android.adsdk.ads.AdSdkTestSupport;
import com.zalvilor.android.adsdk.ads.HkMobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashConfigTest {

    private Activity activity;
    private FrameLayout nativeContainer;
    private FrameLayout bannerContainer;
    private AdSdkTestSupport.Server server;
    private final String configuredUrl = System.getProperty("adsdk.config.url");

    /** Records the callbacks in order. */
    private static class Calls implements SplashAdListener {
        final StringBuilder log = new StringBuilder();

        @Override
        public void onAdLoaded() {
            log.append("loaded ");
        }

        @Override
        public void onAdShow() {
            log.append("show ");
        }

        @Override
        public void onAdClicked() {
            log.append("clicked ");
        }

        @Override
        public void onAdClosed() {
            log.append("closed ");
        }

        @Override
        public void onAdFailed(String msg) {
            log.append("failed: ").append(msg);
        }
    }

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
        server = new AdSdkTestSupport.Server();
        System.setProperty("adsdk.config.url", server.url("/poly/config/levInit"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        nativeContainer = new FrameLayout(activity);
        bannerContainer = new FrameLayout(activity);
        screen.addView(nativeContainer);
        screen.addView(bannerContainer);
        activity.setContentView(screen);
    }

    @After
    public void tearDown() {
        AdSdkTestSupport.restoreProperty("adsdk.config.url", configuredUrl);
        server.close();
    }

    /** Starts the ad SDK as the app does, against a config server with the given switch. */
    private void startSdk(int adSwitch) throws Exception {
        server.response = "{\"code\":1,\"data\":{\"adSwitch\":" + adSwitch + ",\"space\":{"
                + "\"" + SplashConfig.NATIVE_PLACEMENT_ID + "\":{\"type\":5,\"levSdk\":[{\"id\":2,\"spaceKey\":\"fb-n\"},{\"id\":1,\"spaceKey\":\"ca-native\"}]},"
                + "\"" + SplashConfig.BANNER_PLACEMENT_ID + "\":{\"type\":1,\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-banner\"}]}}}}";
        HkMobileAds.initialize(activity.getApplicationContext(), "app-key",
                SplashConfig.NATIVE_PLACEMENT_ID, SplashConfig.BANNER_PLACEMENT_ID);
        AdSdkTestSupport.await("stored config", () -> HkMobileAds.isInitConfigSuccess(activity));
    }

    @Test
    public void fillsContainersWithANativeAdAndABanner() throws Exception {
        startSdk(1);
        Calls nativeCalls = new Calls();
        Calls bannerCalls = new Calls();

        SplashConfig.getInstance().loadNativeAd(activity, nativeContainer, nativeCalls);
        SplashConfig.getInstance().loadBannerAd(activity, bannerContainer, bannerCalls);
        AdSdkTestSupport.await("both ads", () -> nativeCalls.log.length() > 0 && bannerCalls.log.length() > 0);

        assertEquals("loaded show ", nativeCalls.log.toString());
        assertEquals("Ad ca-native", ((TextView) nativeContainer.getChildAt(0)).getText().toString());
        assertEquals("loaded show ", bannerCalls.log.toString());
        AdView banner = (AdView) bannerContainer.getChildAt(0);
        TextView bannerAd = (TextView) banner.getChildAt(0);
        assertEquals("Ad ca-banner", bannerAd.getText().toString());

        bannerAd.performClick();
        nativeContainer.getChildAt(0).performClick();
        assertEquals("loaded show clicked ", bannerCalls.log.toString());
        assertEquals("loaded show clicked ", nativeCalls.log.toString());
    }

    @Test
    public void reportsAFailureWhenTheAdSwitchIsOff() throws Exception {
        startSdk(0);
        Calls calls = new Calls();

        SplashConfig.getInstance().loadBannerAd(activity, bannerContainer, calls);

        assertEquals("failed: ShowSplashSwitch is off", calls.log.toString());
        assertEquals(0, bannerContainer.getChildCount());
        assertTrue(HkMobileAds.isInitConfigSuccess(activity));
    }
}
