package com.cyratra.android.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusInitCallback;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.shared.SdkPlusContextProvider;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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

import javax.imageio.ImageIO;

/**
 * The content SDK started as a publisher starts it (its provider at process start, then
 * {@code TaboolaSdkPlus.init}) against a loopback server for every host the SDK names: it answers
 * the config and languages from the test's data, recommendations from {@link #recommendations},
 * thumbnails with a small PNG, and takes every analytics report.
 */
public class LoopbackSdkPlus {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile String recommendations = "{\"placements\":{}}";
    private final HttpServer server;

    public LoopbackSdkPlus(String config) throws IOException {
        String languages = resource("/com/cyratra/android/plus/core/localization.json");
        byte[] png = png();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = path.endsWith("/config.json") ? bytes(config)
                    : path.endsWith("/localization.json") ? bytes(languages)
                    : path.endsWith("/recommendations") ? bytes(recommendations)
                    : path.endsWith(".png") ? png : new byte[0];
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        for (String host : new String[]{"cdn.example", "analytics.example", "trc.example", "news-api.cyratra.com"}) {
            System.setProperty(HttpManager.SERVER_PROPERTY_PREFIX + host, url());
        }
    }

    public static String resource(String name) throws IOException {
        try (InputStream in = LoopbackSdkPlus.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int count(String requestPrefix) {
        synchronized (requests) {
            return (int) requests.stream().filter(r -> r.startsWith(requestPrefix)).count();
        }
    }

    /** Process start, then init with the given features; every feature must come up. */
    public void start(PlusFeature... features) {
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.ralsalia.calculator.SdkPlusContextProvider");
        SdkPlusPublisherInfo publisherInfo = new SdkPlusPublisherInfo();
        publisherInfo.setConfigId("conf1");
        publisherInfo.setPublisherName("your-publisher-name");
        publisherInfo.setActiveFeatures(features);
        List<PlusFeature> succeeded = new ArrayList<>();
        List<PlusFeature> failed = new ArrayList<>();
        TaboolaSdkPlus.init(publisherInfo, new SdkPlusInitCallback() {
            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Throwable cause) {
                failed.add(plusFeature);
            }

            @Override
            public void onFeatureInitSuccessful(TaboolaSdkPlus taboolaSdkPlus, PlusFeature plusFeature) {
                succeeded.add(plusFeature);
            }
        });
        waitFor(() -> succeeded.size() + failed.size() == features.length);
        assertEquals(Arrays.asList(features), succeeded);
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
