package com.ralsalia.calculator.boost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.clean.plugin.CleanPluginHost;
import com.ralsadex.clean.plugin.callback.CleanResultCallback;
import com.ralsadex.clean.plugin.model.CleanResults;
import com.ralsadex.clean.plugin.notification.NotificationReceiver;
import com.ralsadex.clean.plugin.task.BackgroundExecutor;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.boost.ui.BoostActivity;
import com.zalvilor.android.adsdk.ads.AdSdkTestSupport;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zk.libthirdsdk.ads.SplashConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {
    private static final long GB = 1024L * 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final String configuredUrl = System.getProperty("adsdk.config.url");
    private AdSdkTestSupport.Server server;

    @Before
    public void setUp() {
        // 4 GB of memory, 2 GB of it in use.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4 * GB;
        info.availMem = 2 * GB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @After
    public void tearDown() throws InterruptedException {
        AdSdkTestSupport.restoreProperty("adsdk.config.url", configuredUrl);
        if (server != null) {
            server.close();
        }
        // Lets a boost still running in the plug-in end, so the next test can start one.
        drainPlugin();
    }

    private static void drainPlugin() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on until the condition holds; fails after ten seconds. */
    private static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /** Starts the ad SDK as the app does, against a config server with the given switch. */
    private void startAdSdk(int adSwitch) throws Exception {
        AdSdkTestSupport.resetSdk();
        server = new AdSdkTestSupport.Server();
        server.response = "{\"code\":1,\"data\":{\"adSwitch\":" + adSwitch + ",\"space\":{"
                + "\"" + SplashConfig.NATIVE_PLACEMENT_ID + "\":{\"type\":5,\"levSdk\":[{\"id\":1,\"spaceKey\":\"boost-native\"}]}}}}";
        System.setProperty("adsdk.config.url", server.url("/poly/config/levInit"));
        HkMobileAds.initialize(app, "app-key", SplashConfig.NATIVE_PLACEMENT_ID, SplashConfig.BANNER_PLACEMENT_ID);
        AdSdkTestSupport.await("stored config", () -> HkMobileAds.isInitConfigSuccess(app));
    }

    private static String text(BoostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs a boost screen until its result page has played and asked for its native ad. */
    private BoostActivity boostToResultPage() throws InterruptedException {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        runUntil("result page", () -> activity.findViewById(R.id.tv_title2) != null
                && activity.findViewById(R.id.rl_static).isShown());
        runUntil("wave end", () -> ((android.view.ViewGroup) activity.findViewById(R.id.recycleView)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void thePlugInsBoostActionOpensTheBoostScreen() {
        // The plug-in's reminder sends its key to NotificationReceiver, which hands the action to
        // the listener that the application set at start.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class)
                .putExtra("action", app.getPackageName() + ".ACTION_BOOST"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        CleanPluginHost.instance().listener.onAction(".ACTION_JUNK");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aBoostFliesToTheResultPageWithTheFreedMemoryAndRecordsIt() throws Exception {
        // The rocket flies (2.5 s of animation), then the result page shows.
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        runUntil("result page", () -> activity.findViewById(R.id.tv_title) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_complete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rocket_anim_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        // "Speed up N%" and N% of the 2 GB in use, in MB.
        Matcher percent = Pattern.compile("Speed up (\\d)%").matcher(text(activity, R.id.tv_des));
        assertTrue(text(activity, R.id.tv_des), percent.matches());
        int n = Integer.parseInt(percent.group(1));
        assertTrue(n >= 1 && n <= 5);
        Matcher released = Pattern.compile("Released ([\\d.]+)MB").matcher(text(activity, R.id.tv_title));
        assertTrue(text(activity, R.id.tv_title), released.matches());
        assertEquals(2048.0 * n / 100, Double.parseDouble(released.group(1)), 0.6);
        assertEquals(text(activity, R.id.tv_title), text(activity, R.id.tv_title2));

        assertEquals(1, app.getSharedPreferences("boost_record", Context.MODE_PRIVATE).getInt("boost_count", 0));
    }

    @Test
    public void aBoostThePlugInRefusesShowsTheBestStateAtOnce() throws Exception {
        // A boost is still running in the plug-in (its worker is held), so it refuses another.
        CountDownLatch hold = new CountDownLatch(1);
        BackgroundExecutor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        CleanPluginHost.instance().getBoostManager().startBoost(
                Robolectric.buildActivity(MainActivity.class).get(),
                new CleanResultCallback<CleanResults.BoostResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(CleanResults.BoostResult result) {
                    }
                });
        try {
            BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, activity.findViewById(R.id.rocket_anim_view).getVisibility());
            assertEquals("Your phone is in its best state", text(activity, R.id.tv_title));
            assertEquals(View.GONE, activity.findViewById(R.id.tv_des2).getVisibility());
            assertEquals(0, app.getSharedPreferences("boost_record", Context.MODE_PRIVATE).getInt("boost_count", 0));
        } finally {
            hold.countDown();
        }
    }

    @Test
    public void theResultPagesAdSlotFillsFromTheAdSdk() throws Exception {
        startAdSdk(1);
        BoostActivity activity = boostToResultPage();
        FrameLayout slot = activity.findViewById(R.id.ad_container_analysis);
        runUntil("native ad", () -> slot.getChildCount() > 0);
        assertEquals("Ad boost-native", ((TextView) slot.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFailedAdLeavesTheResultPageUsable() throws Exception {
        startAdSdk(0);
        BoostActivity activity = boostToResultPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_container_analysis)).getChildCount());
        assertTrue(text(activity, R.id.tv_title2).startsWith("Released "));

        activity.findViewById(R.id.image_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStyleablesReadByIndexHoldTheirAttributesInThatOrder() {
        assertArrayEquals(new int[]{R.attr.waveBounceDuration, R.attr.waveColor, R.attr.waveExpandDuration,
                R.attr.waveFrameColor, R.attr.waveInsetBottom, R.attr.waveMaxHeight}, R.styleable.WaveFrameLayout);
        assertArrayEquals(new int[]{R.attr.rocketLineColor, R.attr.rocketLineLengthRatio, R.attr.rocketLineMinLength,
                R.attr.rocketLineNumber}, R.styleable.BoostEngineRocketBackgroundView);
    }
}
