package com.beltara.hoood;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Loopback stand-in for the push back end of the tests: the SDK's requests reach it through the
 * beltara.server setting; it records each request and answers 200, with a file body for the
 * paths a test gives it.
 */
public class BeltaraBackEnd implements AutoCloseable {

    /** One request as the back end got it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public BeltaraBackEnd() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(),
                    new String(body.toByteArray(), StandardCharsets.UTF_8)));
            byte[] file = files.get(path);
            exchange.sendResponseHeaders(200, file == null ? -1 : file.length);
            if (file != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("beltara.server", url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, byte[] body) {
        files.put(path, body);
    }

    /** The next request to path with this method whose JSON body holds key (any body: null). */
    public Request take(String method, String path, String key) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (Request r; (r = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (r.method.equals(method) && r.path.equals(path) && (key == null || r.json().has(key))) {
                return r;
            }
        }
        throw new AssertionError("no " + method + " " + path + " request with " + key);
    }

    @Override
    public void close() {
        System.clearProperty("beltara.server");
        server.stop(1);
    }
}
