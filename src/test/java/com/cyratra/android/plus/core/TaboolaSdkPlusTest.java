package com.cyratra.android.plus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementTypeAdapter;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.UrlOpenUtil;
import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.core.kill_switch.KillSwitchUtil;
import com.cyratra.android.plus.core.kill_switch.SdkPlusExceptionHandler;
import com.cyratra.android.plus.shared.SdkPlusContextProvider;
import com.cyratra.android.plus.shared.TBLNotificationManager;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The content SDK started as the app starts it: its provider wires the core at process start,
 * then {@code TaboolaSdkPlus.init} runs with LibraryManager's publisher info against a loopback
 * config server answering from this test's config.json and localization.json.
 */
@RunWith(RobolectricTestRunner.class)
public class TaboolaSdkPlusTest {

    private static final String CONFIG_PATH = "/mobile-config/your-publisher-name/v2_0/conf1/config.json";
    private static final String LANGUAGES_PATH = "/mobile-config/your-publisher-name/localization.json";
    private static final String CONFIG_CACHE = "com.cyratra.android.reader.SHARED_PREFERENCES_KEY";
    private static final String NEW_CONFIG_KEY = "NEW_SDK_CONFIG_JSON_v1_2";
    private static final int CONFIG_JOB_ID = 64879728;
    private static final int NOTIFICATION_JOB_ID = 64879717;

    private Application context;
    private JobScheduler jobScheduler;
    private HttpServer server;
    private volatile String config;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** What one init call reported, feature by feature. */
    private static class InitResult implements SdkPlusInitCallback {
        final List<PlusFeature> succeeded = new ArrayList<>();
        final List<PlusFeature> failed = new ArrayList<>();

        @Override
        public void onFeatureInitFailed(PlusFeature plusFeature, Throwable cause) {
            failed.add(plusFeature);
        }

        @Override
        public void onFeatureInitSuccessful(TaboolaSdkPlus taboolaSdkPlus, PlusFeature plusFeature) {
            succeeded.add(plusFeature);
        }

        int reported() {
            return succeeded.size() + failed.size();
        }
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        config = resource("config.json");
        String languages = resource("localization.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String body = CONFIG_PATH.equals(path) ? config : LANGUAGES_PATH.equals(path) ? languages : null;
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // Analytics endpoints take anything; the recommendation server has nothing to give.
            int code = body != null || path.startsWith("/libtrc") || path.startsWith("/putes") ? 200 : 404;
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String host : new String[]{"cdn.example", "analytics.example", "trc.example", "news-api.cyratra.com"}) {
            System.setProperty(HttpManager.SERVER_PROPERTY_PREFIX + host, local);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String resource(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Process start: Android creates the SDK's provider from the manifest. */
    private void startProcess() {
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.ralsalia.calculator.SdkPlusContextProvider");
    }

    /** LibraryManager.initTaboola's call, with the given features. */
    private InitResult init(PlusFeature... features) {
        SdkPlusPublisherInfo publisherInfo = new SdkPlusPublisherInfo();
        publisherInfo.setConfigId("conf1");
        publisherInfo.setPublisherName("your-publisher-name");
        publisherInfo.setActiveFeatures(features);
        InitResult result = new InitResult();
        TaboolaSdkPlus.init(publisherInfo, result);
        waitFor(() -> result.reported() == features.length);
        return result;
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private int configRequests() {
        synchronized (requests) {
            return (int) requests.stream().filter(r -> r.startsWith("GET " + CONFIG_PATH)).count();
        }
    }

    private String cachedConfig() {
        return context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE).getString(NEW_CONFIG_KEY, null);
    }

    /** LibraryManager's steps after a successful init: categories, then enable. */
    private void enableScheduledNotifications() {
        TaboolaSdkPlus.getScheduledNotificationManager().setCategories(Arrays.asList("general"));
        TaboolaSdkPlus.getScheduledNotificationManager().enable();
    }

    @Test
    public void initFetchesValidatesAndCachesTheConfigAndReportsEachFeature() {
        startProcess();
        InitResult result = init(PlusFeature.SCHEDULED_NOTIFICATIONS);

        assertEquals(Collections.singletonList(PlusFeature.SCHEDULED_NOTIFICATIONS), result.succeeded);
        assertNotNull(TaboolaSdkPlus.getScheduledNotificationManager());
        String request = requests.stream().filter(r -> r.startsWith("GET " + CONFIG_PATH)).findFirst().orElse("");
        assertTrue(request, request.contains("appId=com.ralsalia.calculator") && request.contains("sdkPlusVersion=2.2.0"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET " + LANGUAGES_PATH)));
        assertTrue(cachedConfig().contains("local-api-key"));
        JobInfo configJob = jobScheduler.getPendingJob(CONFIG_JOB_ID);
        assertEquals(3600000L, configJob.getIntervalMillis());
        // The config sampled Kusto in at 1.0: the refresh event reached the analytics server.
        waitFor(() -> requests.stream().anyMatch(r -> r.contains("/libtrc/tr5") && r.contains("NotifCfgRefresh")));

        // A config without an API key fails the core, and with it every active feature.
        ConfigManager.clearConfigCache(context);
        config = config.replace("\"taboolaApiKey\": \"local-api-key\",", "");
        startProcess();
        result = init(PlusFeature.SCHEDULED_NOTIFICATIONS, PlusFeature.HOT_KEYWORDS);

        assertTrue(result.succeeded.isEmpty());
        assertEquals(Arrays.asList(PlusFeature.SCHEDULED_NOTIFICATIONS, PlusFeature.HOT_KEYWORDS), result.failed);
    }

    @Test
    public void aFailedFeatureDoesNotKeepALaterFeatureSuccessFromThePublisher() throws IOException {
        // This config has a re-engaged notification section but no hot keywords section.
        config = resource("/com/cyratra/android/plus/home-features-config.json");
        startProcess();
        InitResult result = init(PlusFeature.HOT_KEYWORDS, PlusFeature.RE_ENGAGED_NOTIFICATION);

        assertEquals(Collections.singletonList(PlusFeature.HOT_KEYWORDS), result.failed);
        assertEquals(Collections.singletonList(PlusFeature.RE_ENGAGED_NOTIFICATION), result.succeeded);
    }

    @Test
    public void secondInitUsesTheCachedConfigThenRefreshesIt() {
        startProcess();
        init(PlusFeature.SCHEDULED_NOTIFICATIONS);
        assertEquals(1, configRequests());

        config = config.replace("local-A", "local-B");
        startProcess();
        InitResult result = init(PlusFeature.SCHEDULED_NOTIFICATIONS);

        assertEquals(Collections.singletonList(PlusFeature.SCHEDULED_NOTIFICATIONS), result.succeeded);
        assertEquals("local-A", context.getSharedPreferences("shared_local_storage", Context.MODE_PRIVATE)
                .getString("tb_config_variant", null));
        waitFor(() -> cachedConfig().contains("local-B"));
        assertEquals(2, configRequests());
    }

    @Test
    public void remoteConfigRefreshJobRefreshesTheCacheAndFinishes() {
        startProcess();
        init(PlusFeature.SCHEDULED_NOTIFICATIONS);
        config = config.replace("local-A", "local-B");

        RemoteConfigRefreshJob job = Robolectric.buildService(RemoteConfigRefreshJob.class).create().get();
        assertTrue(job.onStartJob(null));

        waitFor(() -> shadowOf(job).getIsJobFinished());
        assertTrue(cachedConfig().contains("local-B"));
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void appUpdateReschedulesTheConfigAndNotificationJobs() {
        startProcess();
        init(PlusFeature.SCHEDULED_NOTIFICATIONS);
        enableScheduledNotifications();
        waitFor(() -> jobScheduler.getPendingJob(NOTIFICATION_JOB_ID) != null);
        jobScheduler.cancelAll();

        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(jobScheduler.getPendingJob(CONFIG_JOB_ID));
        assertNotNull(jobScheduler.getPendingJob(NOTIFICATION_JOB_ID));
    }

    @Test
    public void repeatedSdkCrashesSetTheKillSwitchThatBlocksNotifications() {
        startProcess();
        init(PlusFeature.SCHEDULED_NOTIFICATIONS);
        SdkPlusCore[] core = new SdkPlusCore[1];
        BridgeInternalCore.getSdkPlusCoreAsync(new InternalSdkPlusCoreInitCallback() {
            @Override
            public void onSdkPlusCoreInitSuccessful(ISdkPlusCore sdkPlusCore) {
                core[0] = (SdkPlusCore) sdkPlusCore;
            }

            @Override
            public void onSdkPlusCoreInitFailed(Throwable throwable) {
            }
        });
        waitFor(() -> core[0] != null);
        FrequentCrashBlockConfig crashBlock = new FrequentCrashBlockConfig();
        // The handler the core registers with the parent SDK's global handler (not called here:
        // the app's crash reporter behind it would end the test process).
        SdkPlusExceptionHandler handler = new SdkPlusExceptionHandler(context, crashBlock, core[0].getCoreAnalyticsManager());
        RuntimeException sdkCrash = crash("com.cyratra.android.plus.notifications.scheduled.ScheduledNotificationsRenderer");
        RuntimeException appCrash = crash("com.ralsalia.calculator.activity.MainActivity");

        for (int i = 0; i < 5; i++) {
            crashOnWorkerThread(handler, sdkCrash);
            crashOnWorkerThread(handler, appCrash);
        }
        assertFalse(KillSwitchUtil.isNotificationBlockedByFrequentCrashes(context, crashBlock));
        crashOnWorkerThread(handler, sdkCrash);
        assertTrue(KillSwitchUtil.isNotificationBlockedByFrequentCrashes(context, crashBlock));

        enableScheduledNotifications();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(jobScheduler.getPendingJob(NOTIFICATION_JOB_ID));
    }

    private static RuntimeException crash(String className) {
        RuntimeException crash = new RuntimeException("failed in " + className);
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 1)});
        return crash;
    }

    /**
     * An uncaught exception of a worker thread as the parent SDK's global handler hands it on;
     * the crash reports it sends are answered on the main thread.
     */
    private static void crashOnWorkerThread(SdkPlusExceptionHandler handler, Throwable crash) {
        Thread worker = new Thread(() -> {
            if (handler.isHandling(crash)) {
                handler.handle(crash);
            }
        });
        worker.start();
        waitFor(() -> !worker.isAlive());
    }

    @Test
    public void scheduledNotificationClickOpensItsItem() {
        startProcess();
        init(PlusFeature.SCHEDULED_NOTIFICATIONS);
        TBPlacement placement = new GsonBuilder().registerTypeAdapter(TBPlacement.class, new TBPlacementTypeAdapter()).create()
                .fromJson("{\"items\":[{\"extraDataMap\":{\"id\":\"7\",\"url\":\"https://news.example/story-7\"}}]}", TBPlacement.class);
        // The click intent as ScheduledNotificationStateReceiver starts it for the host activity.
        Intent click = new Intent(TBLNotificationManager.NOTIFICATION_CLICK_INTENT_ACTION)
                .putExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_PLACEMENT", placement)
                .putExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_ITEM_INDEX", 0)
                .putExtra(TBLNotificationManager.NOTIFICATION_TYPE, "Scheduled");

        TBLNotificationManager.handleClick(click, context);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/story-7"), opened.getData());
    }

    @Test
    public void urlOpensInTheBrowserWhenThereAreNoCustomTabs() {
        assertFalse(UrlOpenUtil.openUrlInTabsOrBrowser(context, "https://news.example/a"));
        assertNull(shadowOf(context).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);

        assertTrue(UrlOpenUtil.openUrlInTabsOrBrowser(context, "https://news.example/a"));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/a"), opened.getData());
    }
}
