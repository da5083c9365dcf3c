package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalvilor.android.adsdk.ads.database.DBHelper;
import com.zalvilor.android.adsdk.ads.database.RepoDataDao;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.OpenAPIClient;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoHandler;
import com.zalvilor.android.adsdk.ads.internal.report.ReportBase;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdPoolScheduler;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdRepetiPool;
import com.zalvilor.android.adsdk.ads.mediator.adPool.repetad.RepeatCheck;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

/**
 * For the ad SDK's tests: a loopback server that answers from the test's data, the SDK's process
 * singletons made fresh for each test, and waiting while the main looper runs.
 */
public final class AdSdkTestSupport {

    private AdSdkTestSupport() {
    }

    /** Answers every request with the current status and body and keeps the request bodies. */
    public static final class Server implements AutoCloseable {

        public final List<String> bodies = new CopyOnWriteArrayList<>();
        public volatile int status = 200;
        public volatile String response = "";
        private final HttpServer http;

        public Server() throws Exception {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                bodies.add(body.toString(StandardCharsets.UTF_8.name()));
                byte[] answer = response.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            http.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            http.stop(0);
        }
    }

    /** Drops the SDK's singletons so this test's application and settings are used. */
    public static void resetSdk() throws Exception {
        set(InitConfigManager.class, "sInitConfigManager", null);
        InitConfigManager.space = null;
        set(EventTrace.class, "mEventTrace", null);
        set(RequestManager.class, "sRequestManager", null);
        set(OpenAPIClient.class, "mQueue", null);
        set(RepoDataDao.class, "dao", null);
        set(DBHelper.class, "instance", null);
        set(ReportBase.class, "adTypeMap", null);
        set(HawkNativeAdapter.class, "mFilter", null);
        set(Tools.class, "finalDefaultParams", null);
        set(Tools.class, "baseJson", null);
        Field thread = RepoHandler.class.getDeclaredField("BIThread");
        thread.setAccessible(true);
        ((HandlerThread) thread.get(get(RepoHandler.class, "mInstance"))).quit();
        set(RepoHandler.class, "mContext", null);
        set(RepoHandler.class, "isStartAutoUpload", false);
        Constructor<RepoHandler> constructor = RepoHandler.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        set(RepoHandler.class, "mInstance", constructor.newInstance());
        set(AdPoolScheduler.class, "sAdPoolScheduler", null);
        set(RepeatCheck.class, "mRepeatCheck", null);
        Field parked = AdRepetiPool.class.getDeclaredField("repetAds");
        parked.setAccessible(true);
        ((Map<?, ?>) parked.get(AdRepetiPool.getSingleInstance())).clear();
    }

    /**
     * Starts the SDK as the app does, with the placement config already stored as a config request
     * would have stored it, and checks that init reports success.
     */
    public static void startWithStoredConfig(Context context, String space, String... unitIds) throws Exception {
        context.getSharedPreferences("adSdk", Context.MODE_PRIVATE).edit()
                .putBoolean("is_init_config", true)
                .putString("space", space)
                .putInt("configFreqTime", 3_600_000)
                .putLong("configSuccessTime", System.currentTimeMillis())
                .commit();
        List<String> init = new ArrayList<>();
        HkMobileAds.initialize(context, new HkMobileAds.InitListener() {
            @Override
            public void onInitSuccess() {
                init.add("success");
            }

            @Override
            public void onInitFail(int errCode) {
                init.add("fail " + errCode);
            }
        }, "app-key", unitIds);
        await("init", () -> !init.isEmpty());
        assertEquals("success", init.get(0));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Puts a setting back as it was before the test. */
    public static void restoreProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
