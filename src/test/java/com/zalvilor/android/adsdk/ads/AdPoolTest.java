package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The native ad pool: HkAdPool fills a pool per placement through the AdMob/Facebook stand-ins,
 * HkPoolNativeAd hands its ads out, expired ads are dropped and repeated ads refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPoolTest {

    private static final String SPACE = "{\"unit-a\":{\"type\":5,\"waitTime\":3,\"validTime\":1,\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-a\",\"weight\":10}]},"
            + "\"unit-e\":{\"type\":5,\"waitTime\":3,\"levSdk\":[{\"id\":1,\"spaceKey\":\"\",\"weight\":10}]},"
            + "\"unit-b\":{\"type\":5,\"waitTime\":3,\"levSdk\":[{\"id\":1,\"spaceKey\":\"ca-a\",\"weight\":10},{\"id\":2,\"spaceKey\":\"fb-b\",\"weight\":5}]}}";

    private final Application context = RuntimeEnvironment.getApplication();
    /** The pool's reports, as "<event> <network unit id>". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Object> loaded = new ArrayList<>();
    private final List<Integer> failed = new ArrayList<>();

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
        }
    };

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
        HkMobileAds.registerDataListener(report -> events.add(
                report.getClass().getSimpleName().substring(4).toLowerCase() + " " + report.getThirdPartyUnitId()));
        AdSdkTestSupport.startWithStoredConfig(context, SPACE, "unit-a", "unit-e", "unit-b");
    }

    @After
    public void tearDown() throws Exception {
        Field field = HkMobileAds.class.getDeclaredField("mDataListener");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void powerFillsThePoolOfAUnitUpToItsCount() throws Exception {
        new HkAdPool(context).power(new HawkAdRequest(), new String[]{"unit-a"}, new int[]{2});

        AdSdkTestSupport.await("two ads", () -> count("success ca-a") == 2);
        AdSdkTestSupport.await("no more callbacks", () -> true);

        assertEquals(2, count("request ca-a"));
    }

    @Test
    public void pooledAdIsHandedOutAndThePoolRefills() throws Exception {
        new HkAdPool(context).power(new HawkAdRequest(), "unit-a");
        AdSdkTestSupport.await("pool filled", () -> count("success ca-a") == 1);
        HKNativeAd nativeAd = HkNativeAdFactory.getAdPoolInstance(context, "unit-a");
        nativeAd.setNativeAdListener(listener);

        nativeAd.loadAd();
        AdSdkTestSupport.await("pooled ad", () -> !loaded.isEmpty());

        assertEquals("Ad ca-a", ((com.google.android.gms.ads.nativead.NativeAd) loaded.get(0)).getHeadline());
        assertSame(loaded.get(0), nativeAd.getAd());
        AdSdkTestSupport.await("refill", () -> count("success ca-a") == 2);
        assertTrue(failed.isEmpty());
    }

    @Test
    public void emptyPoolReportsItsFailureCode() throws Exception {
        new HkAdPool(context).append("unit-e");
        AdSdkTestSupport.await("failed load", () -> count("failed ") > 0);
        HKNativeAd nativeAd = HkNativeAdFactory.getAdPoolInstance(context, "unit-e");
        nativeAd.setNativeAdListener(listener);

        nativeAd.loadAd();
        AdSdkTestSupport.await("failure", () -> !failed.isEmpty());

        assertEquals(Collections.singletonList(12), failed);
        assertTrue(loaded.isEmpty());
        assertFalse(nativeAd.isLoaded());
    }

    @Test
    public void expiredAdIsDroppedByTheCheckAndReplaced() throws Exception {
        new HkAdPool(context).power(new HawkAdRequest(), "unit-a");
        AdSdkTestSupport.await("pool filled", () -> count("success ca-a") == 1);
        assertEquals(0, count("delete ca-a"));

        Thread.sleep(1_100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AdSdkTestSupport.await("expired ad dropped", () -> count("delete ca-a") == 1);
        AdSdkTestSupport.await("refill", () -> count("success ca-a") == 2);
    }

    @Test
    public void adAlreadyInAnotherPoolIsRefusedWhenEveryPoolCounts() throws Exception {
        assertEquals("Ad fb-b", adOfUnitBAfterUnitA(HawkAdRequest.WIPE_REPEATAD_ALL_UNID, "success fb-b", 1));
        assertEquals(1, count("repeat ca-a"));
    }

    @Test
    public void adInAnotherPoolIsTakenWhenOnlyItsOwnPoolCounts() throws Exception {
        assertEquals("Ad ca-a", adOfUnitBAfterUnitA(HawkAdRequest.WIPE_REPEATAD_UNID_INSIDE, "success ca-a", 2));
        assertEquals(0, count("repeat"));
    }

    /**
     * Fills unit-a's pool with the ad of ca-a, then unit-b's (ca-a first, else fb-b) and hands out
     * unit-b's ad; its title is returned.
     */
    private String adOfUnitBAfterUnitA(int rule, String filled, int times) throws Exception {
        HawkAdRequest request = new HawkAdRequest().setWipeRepeatTactices(rule);
        HkAdPool pool = new HkAdPool(context);
        pool.power(request, "unit-a");
        AdSdkTestSupport.await("unit-a filled", () -> count("success ca-a") == 1);
        pool.power(request, "unit-b");
        AdSdkTestSupport.await("unit-b filled", () -> count(filled) == times);
        HKNativeAd nativeAd = HkNativeAdFactory.getAdPoolInstance(context, "unit-b");
        nativeAd.setNativeAdListener(listener);

        nativeAd.loadAd();
        AdSdkTestSupport.await("pooled ad", () -> !loaded.isEmpty());

        Object ad = loaded.get(0);
        return ad instanceof com.facebook.ads.NativeAd ? ((com.facebook.ads.NativeAd) ad).getAdvertiserName()
                : ((com.google.android.gms.ads.nativead.NativeAd) ad).getHeadline();
    }

    private int count(String prefix) {
        int n = 0;
        for (String event : events) {
            if (event.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
