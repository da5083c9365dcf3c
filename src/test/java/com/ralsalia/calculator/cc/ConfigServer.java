package com.ralsalia.calculator.cc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsalia.calculator.cc.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The cloud-control config server on this machine: POSTs to /config/ get the test's reply (with a
 * "Seq" number added, so each stored reply can be told apart), /ad.png is a small image. While
 * open, the system property calculator.cc.url points CCUpdate here.
 */
class ConfigServer implements AutoCloseable {
    private final HttpServer server;
    private final LinkedBlockingQueue<String[]> posts = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> images = new LinkedBlockingQueue<>();
    private final String previousUrl = System.getProperty("calculator.cc.url");
    private volatile int status = 200;
    private volatile String reply = "{}";
    private int seq;

    ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            int code = 200;
            if (exchange.getRequestURI().getPath().equals("/ad.png")) {
                BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                answer = png.toByteArray();
                images.add(exchange.getRequestURI().getPath());
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    in.transferTo(body);
                }
                String sent;
                try {
                    sent = new JSONObject(reply).put("Seq", ++seq).toString();
                } catch (Exception e) {
                    throw new IOException(e);
                }
                code = status;
                answer = sent.getBytes(StandardCharsets.UTF_8);
                posts.add(new String[]{exchange.getRequestURI().getPath(), body.toString(StandardCharsets.UTF_8), sent});
            }
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("calculator.cc.url", url("/config/"));
    }

    /**
     * Robolectric's default network has no type name, which the strategies read as "no network";
     * this makes the active network a connected WIFI and returns it.
     */
    static NetworkInfo connectWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return wifi;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void reply(int status, String reply) {
        this.status = status;
        this.reply = reply;
    }

    /**
     * Waits for the next POST and, for a 200 answer, until the app has stored that answer.
     * Returns {path, body, answer}.
     */
    String[] awaitPost() throws InterruptedException {
        String[] post = posts.poll(20, TimeUnit.SECONDS);
        assertNotNull("no config request", post);
        for (int i = 0; i < 200 && status == 200; i++) {
            if (post[2].equals(PreferenceUtils.getFMCC())) {
                return post;
            }
            Thread.sleep(50);
        }
        if (status == 200) {
            fail("reply not stored: " + post[2]);
        }
        return post;
    }

    String nextImage() throws InterruptedException {
        return images.poll(20, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
        if (previousUrl == null) {
            System.clearProperty("calculator.cc.url");
        } else {
            System.setProperty("calculator.cc.url", previousUrl);
        }
        // Later tests start from an empty config; CCManager keeps it for the whole process.
        CCManager.setCCJson("{}");
    }
}
