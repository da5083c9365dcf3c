package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectAdManager;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.direct.DirectNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.DefaultNativeAdMannager;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native ads: real-time (normal and pairing mode) through the AdMob/Facebook stand-ins, the default
 * (house) ad from its cached data, and the direct ad from the direct-ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> loaded = new ArrayList<>();
    private final List<Integer> failed = new ArrayList<>();
    private final List<String> clicks = new ArrayList<>();
    /** Networks asked for an ad, from the SDK's request reports. */
    private final List<Integer> asked = new CopyOnWriteArrayList<>();
    private final String directUrl = System.getProperty("adsdk.direct.url");

    private final HkNativeAdListener listener = new HkNativeAdListener() {
        @Override
        public void onNativeAdLoaded(Object ad) {
            loaded.add(ad);
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
            failed.add(errorCode);
        }

        @Override
        public void onAdClick() {
            clicks.add("native");
        }
    };

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
        clear(DefaultNativeAdMannager.class, "sDefaultNativeAdMannager");
        clear(DirectAdManager.class, "instance");
        HkMobileAds.registerDataListener(report -> {
            if (report instanceof RepoRequest) {
                asked.add(report.getPlatFormType());
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        clear(HkMobileAds.class, "mDataListener");
        AdSdkTestSupport.restoreProperty("adsdk.direct.url", directUrl);
    }

    @Test
    public void normalModeLoadsTheHeaviestNetworkOfThePlacement() throws Exception {
        HKNativeAd nativeAd = startWithConfig("{\"unit-n\":{\"type\":5,\"waitTime\":3,\"levSdk\":["
                + "{\"id\":2,\"spaceKey\":\"fb-n\",\"weight\":5},{\"id\":1,\"spaceKey\":\"ca-n\",\"weight\":10}]}}", "unit-n");

        nativeAd.loadAd();
        AdSdkTestSupport.await("native ad", () -> loaded.size() + failed.size() > 0);

        assertTrue(failed.isEmpty());
        com.google.android.gms.ads.nativead.NativeAd ad = (com.google.android.gms.ads.nativead.NativeAd) loaded.get(0);
        assertEquals("Ad ca-n", ad.getHeadline());
        assertSame(ad, nativeAd.getAd());
        assertEquals(Collections.singletonList(1), asked);
    }

    @Test
    public void pairingModeDeliversOneAdAndKeepsTheHeaviest() throws Exception {
        HKNativeAd nativeAd = startWithConfig("{\"unit-p\":{\"type\":5,\"waitTime\":3,\"requestMode\":2,\"conCount\":2,"
                + "\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-p\",\"weight\":5},{\"id\":2,\"spaceKey\":\"fb-p\",\"weight\":10}]}}", "unit-p");

        nativeAd.loadAd(new HawkAdRequest().setImgUrlMode(true));
        AdSdkTestSupport.await("native ad", () -> !loaded.isEmpty());
        AdSdkTestSupport.await("second network", () -> nativeAd.getAd() instanceof com.facebook.ads.NativeAd
                && "Ad fb-p".equals(((com.facebook.ads.NativeAd) nativeAd.getAd()).getAdvertiserName()));

        assertEquals(1, loaded.size());
        assertTrue(failed.isEmpty());
        assertTrue(asked.contains(1) && asked.contains(2));
    }

    @Test
    public void failsOnceWhenEveryNetworkFails() throws Exception {
        // The stand-ins refuse a request without a unit id; platform 5 has no adapter and is dropped.
        HKNativeAd nativeAd = startWithConfig("{\"unit-f\":{\"type\":5,\"waitTime\":3,\"levSdk\":["
                + "{\"id\":1,\"spaceKey\":\"\",\"weight\":10},{\"id\":5,\"spaceKey\":\"im-f\",\"weight\":8},"
                + "{\"id\":2,\"spaceKey\":\"\",\"weight\":5}]}}", "unit-f");

        nativeAd.loadAd();
        AdSdkTestSupport.await("failure", () -> !failed.isEmpty());
        AdSdkTestSupport.await("no more callbacks", () -> true);

        assertEquals(Arrays.asList(1, 2), asked);
        assertEquals(1, failed.size());
        assertTrue(loaded.isEmpty());
        assertNull(nativeAd.getAd());
    }

    /** House ads as the SDK's server sent them at the given time: one of this app, one of news. */
    private void cacheDefaultAds(long time) {
        context.getSharedPreferences("adSdk", Context.MODE_PRIVATE).edit()
                .putBoolean("defaultNativeSuccess", true)
                .putLong("defaultNativeTime", time)
                .putString("defaultNativeData", "{\"code\":1,\"data\":{\"verifyKey\":\"k\",\"content\":["
                        + "{\"adId\":\"own\",\"packageName\":\"" + context.getPackageName() + "\",\"type\":1,\"weight\":1,"
                        + "\"materiel\":{\"title\":\"Installed already\",\"clickTarget\":\"https://house.test/own\"}},"
                        + "{\"adId\":\"news\",\"packageName\":\"com.house.news\",\"type\":2,\"weight\":5,"
                        + "\"materiel\":{\"title\":\"House news\",\"desc\":\"Read it\",\"ctaText\":\"Open\","
                        + "\"clickTarget\":\"https://house.test/news\"}}]}}")
                .commit();
    }

    @Test
    public void defaultAdLoadsFromTheCachedDataAndAClickOpensItsLink() {
        cacheDefaultAds(System.currentTimeMillis());
        HKNativeAd nativeAd = new DefaultNativeAd(context, "unit-d");
        nativeAd.setNativeAdListener(listener);

        nativeAd.loadAd();

        assertEquals("House news", ((HawkNativeAd) loaded.get(0)).getAdTitle());
        assertEquals("Open", ((HawkNativeAd) nativeAd.getAd()).getAdCallToAction());
        View adView = new View(context);
        nativeAd.registerViewForInteraction(adView);
        adView.performClick();
        assertEquals(Collections.singletonList("native"), clicks);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://house.test/news", opened.getDataString());
    }

    @Test
    public void defaultAdCachedADayAgoIsAskedForAgainAndLoadsOnceFromTheCacheWhenTheRequestFails() throws Exception {
        cacheDefaultAds(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        HKNativeAd nativeAd = new DefaultNativeAd(context, "unit-d");
        nativeAd.setNativeAdListener(listener);

        nativeAd.loadAd();
        AdSdkTestSupport.await("default ad", () -> !loaded.isEmpty());
        // The request names no server and fails at once; its answer would be a second callback.
        Thread.sleep(500);
        AdSdkTestSupport.await("no more callbacks", () -> true);

        assertEquals(1, loaded.size());
        assertEquals("House news", ((HawkNativeAd) loaded.get(0)).getAdTitle());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void directAdIsFetchedFromTheServerAndCachedForItsUnit() throws Exception {
        DirectAdListener directListener = new DirectAdListener() {
            @Override
            public void onError(int code) {
            }

            @Override
            public void onAdClick(String type) {
                clicks.add(type);
            }
        };
        try (AdSdkTestSupport.Server server = new AdSdkTestSupport.Server()) {
            server.response = "{\"data\":{\"content\":[{\"type\":2,\"adType\":5,\"materiel\":{\"title\":\"Direct offer\","
                    + "\"ctaText\":\"Get\",\"clickTarget\":\"https://direct.test/offer?onAdClick=offer1&x=1\","
                    + "\"icon\":[{\"url\":\"https://direct.test/icon.png\"}],\"pic\":[{\"url\":\"https://direct.test/pic.png\"}]}}]}}";
            System.setProperty("adsdk.direct.url", server.url("/poly/aapi/getad/getNative/"));
            AdSdkTestSupport.startWithStoredConfig(context, "{\"unit-x\":{\"type\":5,\"levSdk\":[{\"id\":-1,\"weight\":1}]}}", "unit-x");

            assertNull(HKNativeAd.getDirectAd(context, "unit-x", directListener));
            AdSdkTestSupport.await("cached direct ad", () -> HKNativeAd.getDirectAd(context, "unit-x", directListener) != null);
            DirectNativeAd ad = HKNativeAd.getDirectAd(context, "unit-x", directListener);

            assertTrue(server.bodies.get(0).contains("spaceId=unit-x"));
            assertEquals("Direct offer", ad.getTitle());
            assertEquals("https://direct.test/pic.png", ad.getBgUrl());
            AdSdkTestSupport.await("cached link ad", () -> HKNativeAd.getDirectLinkAd(context, "unit-l", null) != null);
            assertNull(HKNativeAd.getDirectAd(context, "unit-l", null));

            View adView = new View(context);
            ad.setViews(Collections.singletonList(adView));
            adView.performClick();
            assertEquals(Collections.singletonList("offer1"), clicks);
            Intent opened = shadowOf(context).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://direct.test/offer?onAdClick=offer1&x=1", opened.getDataString());

            // A web ad sent without materiel has no link: its click is reported and opens nothing.
            server.response = "{\"data\":{\"content\":[{\"type\":2,\"adType\":5}]}}";
            // Another path, so the request does not queue behind the earlier ones to the same address.
            System.setProperty("adsdk.direct.url", server.url("/poly/aapi/getad/getNative/bare/"));
            AdSdkTestSupport.await("cached ad without link", () -> HKNativeAd.getDirectAd(context, "unit-y", directListener) != null);
            View bareView = new View(context);
            HKNativeAd.getDirectAd(context, "unit-y", directListener).setViews(Collections.singletonList(bareView));
            bareView.performClick();
            assertEquals(Arrays.asList("offer1", ""), clicks);
            assertNull(shadowOf(context).getNextStartedActivity());
        }
    }

    @Test
    public void aLoadBeforeTheConfigIsStoredDoesNotSpoilLoadsAfterIt() throws Exception {
        HKNativeAd nativeAd = HKNativeAd.newInstance(context, "unit-n");
        nativeAd.setNativeAdListener(listener);
        nativeAd.loadAd();
        AdSdkTestSupport.await("failure without config", () -> failed.contains(20));

        AdSdkTestSupport.startWithStoredConfig(context, "{\"unit-n\":{\"type\":5,\"waitTime\":3,"
                + "\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-n\",\"weight\":10}]}}", "unit-n");
        nativeAd.loadAd();
        AdSdkTestSupport.await("second load", () -> loaded.size() + failed.size() > 2);

        assertEquals(Arrays.asList(10, 20), failed);
        assertEquals("Ad ca-n", ((com.google.android.gms.ads.nativead.NativeAd) loaded.get(0)).getHeadline());
    }

    /** Starts the SDK with the config stored as a config request would have, and makes the placement's ad. */
    private HKNativeAd startWithConfig(String space, String unitId) throws Exception {
        AdSdkTestSupport.startWithStoredConfig(context, space, unitId);
        HKNativeAd nativeAd = HKNativeAd.newInstance(context, unitId);
        nativeAd.setNativeAdListener(listener);
        return nativeAd;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
