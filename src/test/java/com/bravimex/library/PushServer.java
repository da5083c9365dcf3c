package com.bravimex.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.os.Looper;

import com.bravimex.library.firebase.MyFirebaseMessagingService;
import com.bravimex.library.firebase.MyJobService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import push.lib.core.data.PushNetwork;
import push.lib.core.data.PushNotification;

/**
 * The push server on this machine, set as the push library's server: it answers each path from
 * the test's own data (404 for others) and keeps every request as "METHOD path?query body".
 */
public class PushServer implements AutoCloseable {

    /** A 2x2 PNG, as the push's images. */
    public static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR42mP4z8DwH4QZYAwAR8oH+Rq28akAAAAASUVORK5CYII=");

    private final HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (query == null ? "" : "?" + query) + " " + body.toString(StandardCharsets.UTF_8));
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null) out.write(answer);
            }
        });
        server.start();
        System.setProperty(PushNetwork.SERVER_PROPERTY, url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public PushServer answer(String path, String body) {
        return answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public PushServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    /** The requests made so far to this path. */
    public List<String> requestsTo(String path) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.split(" ")[1].split("\\?")[0].equals(path)) found.add(request);
            }
        }
        return found;
    }

    /** A push as the push server sends it, with one message per app of the given packages. */
    public static String push(int id, int type, int subType, String needTrigger, String... packages) {
        StringBuilder messages = new StringBuilder();
        for (int i = 0; i < packages.length; i++) {
            messages.append(i == 0 ? "" : ",").append("{\"id\":").append(100 + i).append(",\"appPackage\":\"").append(packages[i])
                    .append("\",\"appName\":\"App ").append(i).append("\",\"msg\":\"Message ").append(i)
                    .append("\",\"openConfigure\":\"https://example.org/").append(i).append("\"}");
        }
        return "{\"id_notif\":" + id + ",\"title\":\"Push " + id + "\",\"content\":\"Body\",\"channel_id\":\"recommend\","
                + "\"notification_type\":" + type + ",\"sub_type\":" + subType + ",\"need_trigger\":\"" + needTrigger + "\","
                + "\"auto_download\":\"no\",\"app_type\":\"type" + id + "\",\"lockscreen_display\":\"true\","
                + "\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2099-01-01 00:00:00\",\"show_delay\":\"1\","
                + "\"max_interval\":\"0\",\"messages\":[" + messages + "]}";
    }

    /** The hits of this status sent so far. */
    public List<String> hits(String status) {
        List<String> hits = new ArrayList<>();
        for (String request : requestsTo("/push/recordHit")) {
            if (request.contains("status=" + status)) hits.add(request);
        }
        return hits;
    }

    /** Runs the main looper (where Volley answers) until the condition holds, at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a scheduled job on a new MyJobService, as JobScheduler would. */
    public static MyJobService runJob(JobInfo job) {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        return service;
    }

    /** Shows a push on a new MyJobService from a worker thread, as its jobs do (its images load there). */
    public static MyJobService show(PushNotification push, int index, boolean isCallbackData) throws InterruptedException {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        service.notificationChannel = MyFirebaseMessagingService.createNotificationChannel(service, push.channelId, true);
        Thread worker = new Thread(() -> service.buildAndShowNotification(push, index, isCallbackData));
        worker.start();
        worker.join(30_000);
        return service;
    }

    @Override
    public void close() {
        System.setProperty(PushNetwork.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop(0);
    }
}
