package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalvilor.android.adsdk.ads.internal.Constants;
import com.zalvilor.android.adsdk.ads.mediator.MediatorAdView;
import com.zalvilor.android.adsdk.ads.view.InterstitialDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad formats an app places itself: interstitial, rewarded video and banner view, started as the
 * app starts the SDK and filled by the real adapters through the network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {

    private Activity activity;
    private AdSdkTestSupport.Server server;
    private final String configuredUrl = System.getProperty("adsdk.config.url");
    private final StringBuilder log = new StringBuilder();
    private final HkAdRequest request = new HkAdRequest.Builder().build();

    private final HkAdListener listener = new HkAdListener() {
        @Override
        public void onAdLoaded(String adId) {
            log.append("loaded ").append(adId).append(' ');
        }

        @Override
        public void onAdFailedLoad(int errorCode) {
            log.append("failed ").append(errorCode).append(' ');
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
        public void onAdOpen() {
            log.append("open ");
        }

        @Override
        public void onAdShowed() {
            log.append("showed ");
        }
    };

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
        Constants.mLimitShowParam.clear();
        Constants.mLimitShowFrequency.clear();
        server = new AdSdkTestSupport.Server();
        System.setProperty("adsdk.config.url", server.url("/poly/config/levInit"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.response = "{\"code\":1,\"data\":{\"adSwitch\":1,\"adApi\":{\"viewUrl\":\"" + server.url("/view") + "\"},"
                + "\"space\":{"
                + "\"inter\":{\"frequency\":3,\"waitTime\":5,\"levSdk\":[{\"id\":2,\"spaceKey\":\"fb-inter\"}]},"
                + "\"own\":{\"waitTime\":5,\"levSdk\":[{\"id\":88,\"spaceKey\":\"own-inter\"}]},"
                + "\"reward\":{\"waitTime\":5,\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-reward\"}]},"
                + "\"banner\":{\"adFreqTime\":60,\"waitTime\":5,\"levSdk\":[{\"id\":2,\"spaceKey\":\"\",\"weight\":2},"
                + "{\"id\":1,\"spaceKey\":\"ca-banner\",\"weight\":1}]}}}}";
        HkMobileAds.initialize(activity.getApplicationContext(), "app-key", "inter", "own", "reward", "banner");
        AdSdkTestSupport.await("stored config", () -> HkMobileAds.isInitConfigSuccess(activity));
    }

    @After
    public void tearDown() {
        AdSdkTestSupport.restoreProperty("adsdk.config.url", configuredUrl);
        server.close();
    }

    @Test
    public void interstitialLoadsAndShowsThenTheFrequencyCapRefusesTheNextLoad() throws Exception {
        HkInterstitialAd ad = new HkInterstitialAd(activity);
        ad.setAdUnitId("inter");
        ad.setAdListner(listener);

        ad.loadAd(request);
        AdSdkTestSupport.await("interstitial", ad::isLoaded);
        assertEquals("loaded inter ", log.toString());
        assertNull("the network does not show the ad by itself", ShadowDialog.getLatestDialog());

        assertTrue(ad.show());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded inter showed closed ", log.toString());

        ad.loadAd(request);
        assertEquals("loaded inter showed closed failed 21 ", log.toString());
    }

    @Test
    public void interstitialFromTheSdkServerIsShownInItsDialog() throws Exception {
        HkInterstitialAd ad = loadOwnServerInterstitial("<html><body>own ad</body></html>");
        AdSdkTestSupport.await("server interstitial", ad::isLoaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("loaded own ", log.toString());

        assertTrue(ad.show());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InterstitialDialog);
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("loaded own closed ", log.toString());
    }

    @Test
    public void interstitialFromTheSdkServerFailsOnceWhenTheServerSendsNothing() throws Exception {
        HkInterstitialAd ad = loadOwnServerInterstitial("");
        AdSdkTestSupport.await("failure", () -> log.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("failed 4 ", log.toString());
        assertFalse(ad.isLoaded());
    }

    /** Loads an interstitial of the "own" unit, which the SDK's server answers with this body. */
    private HkInterstitialAd loadOwnServerInterstitial(String response) {
        server.response = response;
        HkInterstitialAd ad = new HkInterstitialAd(activity);
        ad.setAdUnitId("own");
        ad.setAdListner(listener);
        ad.loadAd(request);
        return ad;
    }

    @Test
    public void rewardedVideoLoadsShowsAndReportsTheReward() throws Exception {
        HKRewardVedioAd ad = new HKRewardVedioAd(activity, "reward");
        ad.setAdListener(new RewardVedioAdListener() {
            @Override
            public void onAdLoaded(String adId) {
                log.append("loaded ").append(adId).append(' ');
            }

            @Override
            public void onAdFailedLoad(int errorCode) {
                log.append("failed ").append(errorCode).append(' ');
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
            public void onAdShow() {
                log.append("show ");
            }

            @Override
            public void onRewardedVideoCompleted() {
                log.append("reward ");
            }
        });

        ad.loadAd();
        AdSdkTestSupport.await("rewarded video", () -> log.length() > 0);
        assertEquals("loaded ADMOB ", log.toString());
        assertTrue(ad.isAdLoaded());

        ad.show();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded ADMOB show reward closed ", log.toString());
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void bannerViewLoadsABannerIntoItselfAfterTheFirstNetworkFails() throws Exception {
        HkAdView adView = new HkAdView(activity, "banner", "BANNER");
        activity.setContentView(adView);
        adView.setAdListner(listener);

        adView.loadAd(request);
        AdSdkTestSupport.await("banner", () -> log.length() > 0);
        assertEquals("loaded banner showed ", log.toString());

        MediatorAdView mediator = (MediatorAdView) adView.getChildAt(0);
        TextView ad = (TextView) ((AdView) mediator.getChildAt(0)).getChildAt(0);
        assertEquals("Ad ca-banner", ad.getText().toString());
        assertTrue(adView.getMeasuredHeight() > 0);

        ad.performClick();
        assertEquals("loaded banner showed clicked open ", log.toString());
    }
}
