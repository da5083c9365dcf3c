package com.cyratra.android.hotkeywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.cyratra.android.hotkeywords.model.HotKeywordsConfig;
import com.cyratra.android.hotkeywords.model.HotTopics;
import com.cyratra.android.hotkeywords.util.HotKeywordsConfigValidator;
import com.cyratra.android.plus.core.ConfigManager;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusInitCallback;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.shared.SdkPlusContextProvider;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The hot keywords view as a host asks for it: the SDK starts with HOT_KEYWORDS against a loopback
 * config server (the core test's config.json plus a hotKeywordsConfig section), and the same
 * loopback server answers the hot topics request.
 */
@RunWith(RobolectricTestRunner.class)
public class TBHotKeywordsManagerTest {

    private static final String CONFIG_PATH = "/mobile-config/your-publisher-name/v2_0/conf1/config.json";
    private static final String LANGUAGES_PATH = "/mobile-config/your-publisher-name/localization.json";
    private static final String TOPICS_PATH = "/v1/calculator-hot/topics";
    private static final String TOPICS = "{\"topics\":["
            + "{\"id\":\"t1\",\"name\":\"Football\",\"url\":\"https://news.example/?placement=hk-sport\"},"
            + "{\"id\":\"t2\",\"name\":\"Markets\",\"url\":\"https://news.example/?placement=hk-money\"}]}";

    private Application context;
    private HttpServer server;
    private JsonObject config;
    private String languages;
    private volatile String topics = TOPICS;
    private final List<String> topicRequests = Collections.synchronizedList(new ArrayList<>());

    /** What one getHotKeywordsView call reported. */
    private static class ViewResult implements TBHotKeywordsRenderer.OnHotKeywordsCreated, TBHotKeywordsRenderer.OnHotKeywordSelected {
        IHotKeywordsViewGroup created;
        Throwable failed;
        final List<String> selected = new ArrayList<>();

        @Override
        public void onHotKeywordsViewCreated(IHotKeywordsViewGroup keywordsViewGroup) {
            created = keywordsViewGroup;
        }

        @Override
        public void onHotKeywordsViewFailed(Throwable throwable) {
            failed = throwable;
        }

        @Override
        public void onHotKeywordsSelectedListener(HotTopics.KeyWords keyWords) {
            selected.add(keyWords.getId());
        }
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        config = JsonParser.parseString(resource("config.json")).getAsJsonObject();
        config.add("hotKeywordsConfig", JsonParser.parseString("{\"isHotKeywordsFeatureEnabled\": true,"
                + " \"protocolVersion\": \"v1\", \"methodName\": \"topics\", \"appType\": \"calculator\","
                + " \"keywordLifespanIntervalMs\": 86400000}"));
        languages = resource("localization.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = CONFIG_PATH.equals(path) ? config.toString() : LANGUAGES_PATH.equals(path) ? languages : "";
            if (TOPICS_PATH.equals(path)) {
                topicRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("TABOOLA-API-KEY")
                        + " " + exchange.getRequestHeaders().getFirst("TABOOLA-APP-TYPE")
                        + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = topics;
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // Analytics endpoints take anything; a missing body stands for a server failure.
            int code = body != null ? 200 : 500;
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
        try (InputStream in = getClass().getResourceAsStream("/com/cyratra/android/plus/core/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Process start (the SDK's provider), then the host's init call with HOT_KEYWORDS. */
    private List<PlusFeature> start() {
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.ralsalia.calculator.SdkPlusContextProvider");
        SdkPlusPublisherInfo publisherInfo = new SdkPlusPublisherInfo();
        publisherInfo.setConfigId("conf1");
        publisherInfo.setPublisherName("your-publisher-name");
        publisherInfo.setActiveFeatures(PlusFeature.HOT_KEYWORDS);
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
        waitFor(() -> succeeded.size() + failed.size() == 1);
        return succeeded;
    }

    private static ViewResult getHotKeywordsView() {
        ViewResult result = new ViewResult();
        TaboolaSdkPlus.getHotKeywordsManager().getHotKeywordsView("calculator-hot", result, result);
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

    private static ChipGroup chipGroup(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof HorizontalScrollView) {
                return (ChipGroup) ((HorizontalScrollView) root.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    private List<String> analyticsEvents() {
        List<String> events = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ("tb.analytics.action.name".equals(intent.getAction())) {
                events.add(intent.getStringExtra("key_event_name") + " " + intent.getStringExtra("key_event_properties"));
            }
        }
        return events;
    }

    @Test
    public void viewShowsItsPlaceholderThenAChipPerTopicAndACheckedChipIsStoredAndReported() {
        assertEquals(Collections.singletonList(PlusFeature.HOT_KEYWORDS), start());
        ViewResult result = getHotKeywordsView();

        // The view is handed out at once, with only its placeholder showing.
        ViewGroup root = result.created.getHotKeywordsView();
        assertEquals(1, root.getChildCount());
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());

        waitFor(() -> chipGroup(root) != null);
        assertNull(result.failed);
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        String request = topicRequests.get(0);
        assertTrue(request, request.startsWith("POST local-api-key calculator {\"user\":"));
        ChipGroup chips = chipGroup(root);
        assertEquals(2, chips.getChildCount());
        Chip football = (Chip) chips.getChildAt(0);
        assertEquals("Football", football.getText().toString());
        assertFalse(football.isChecked());
        waitFor(() -> analyticsEvents().contains("hotKeywordsAppeared {}"));

        football.performClick();

        assertTrue(football.isChecked());
        assertEquals(Collections.singletonList("t1"), result.selected);
        assertTrue(context.getSharedPreferences("tb_hot_keywords", Context.MODE_PRIVATE)
                .getString("already_read_hot_keywords", "").contains("t1"));
        waitFor(() -> analyticsEvents().contains(
                "hotKeywordClick {\"hotKeywordName\":\"Football\",\"hotKeywordPlacement\":\"hk-sport\"}"));

        // A later view, within the keyword lifespan, shows the read keyword checked.
        ViewGroup next = getHotKeywordsView().created.getHotKeywordsView();
        waitFor(() -> chipGroup(next) != null);
        assertTrue(((Chip) chipGroup(next).getChildAt(0)).isChecked());
        assertFalse(((Chip) chipGroup(next).getChildAt(1)).isChecked());
    }

    @Test
    public void serverErrorDisabledFeatureAndInvalidConfigReportTheFailure() {
        start();
        topics = null;
        ViewResult serverError = getHotKeywordsView();
        waitFor(() -> serverError.failed != null);
        assertNotNull(serverError.created);

        // Disabled remotely: no view and no request.
        config.getAsJsonObject("hotKeywordsConfig").addProperty("isHotKeywordsFeatureEnabled", false);
        ConfigManager.clearConfigCache(context);
        assertEquals(Collections.singletonList(PlusFeature.HOT_KEYWORDS), start());
        ViewResult disabled = getHotKeywordsView();
        assertNull(disabled.created);
        assertEquals("Hot keywords feature disabled via remote config", disabled.failed.getMessage());
        assertEquals(1, topicRequests.size());

        // A config section without its app type fails the feature's init.
        config.getAsJsonObject("hotKeywordsConfig").remove("appType");
        ConfigManager.clearConfigCache(context);
        assertTrue(start().isEmpty());
        assertNull(TaboolaSdkPlus.getHotKeywordsManager());
    }

    @Test
    public void topicsAnswerThatIsNotJsonReportsTheFailure() {
        start();
        topics = "<html>busy</html>";
        ViewResult result = getHotKeywordsView();
        waitFor(() -> result.failed != null);
        assertNotNull(result.created);
    }

    @Test
    public void configValidatorRequiresEachFieldButTheLifespan() {
        HotKeywordsConfigValidator validator = new HotKeywordsConfigValidator();
        JsonObject section = new JsonObject();
        section.addProperty("isHotKeywordsFeatureEnabled", true);
        section.addProperty("protocolVersion", "v1");
        section.addProperty("methodName", "topics");
        section.addProperty("appType", "calculator");

        assertTrue(validator.isConfigValid(section));
        assertEquals(86400000L, validator.parseConfig(section, HotKeywordsConfig.class).getKeywordLifespanIntervalMs());
        for (String field : HotKeywordsConfig.getRequiredFields()) {
            JsonObject missing = section.deepCopy();
            missing.remove(field);
            assertFalse(field, validator.isConfigValid(missing));
        }
    }
}
