package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalvilor.android.adsdk.ads.database.RepoDataDao;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.RepoShow;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTraceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AdSdkTestSupport.Server server;
    private final String configuredUrl = System.getProperty("adsdk.report.url");

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.resetSdk();
        server = new AdSdkTestSupport.Server();
        server.response = "{\"code\":1}";
        System.setProperty("adsdk.report.url", server.url("/api/log"));
    }

    @After
    public void tearDown() {
        AdSdkTestSupport.restoreProperty("adsdk.report.url", configuredUrl);
        server.close();
    }

    @Test
    public void storedEventsAreUploadedInOneBatchThenDeleted() throws Exception {
        EventTrace trace = EventTrace.getInstance(context, false);
        for (int i = 0; i < 50; i++) {
            trace.repoEvent(new RepoRequest(1, "unit-" + i, "ca-" + i, "s", 0, true));
        }
        trace.repoEvent(new RepoRequest(1, "unit-0", "ca-0", "s", 0, true));
        RepoDataDao dao = RepoDataDao.getInstance(context);
        AdSdkTestSupport.await("50 stored rows, the repeated event counted twice", () -> {
            JSONObject stored = dao.getRepoJson(context, -1, 100);
            JSONArray rows = stored == null ? null : stored.optJSONArray("data");
            return rows != null && rows.length() == 50 && rows.optJSONObject(0).optInt("count") == 2;
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AdSdkTestSupport.await("upload and delete", () -> !server.bodies.isEmpty() && dao.getRepoJson(context, -1, 100) == null);

        assertEquals(1, server.bodies.size());
        JSONObject batch = new JSONObject(server.bodies.get(0));
        assertEquals(50, batch.getJSONArray("data").length());
        assertEquals("POLY_REQUEST", batch.getJSONArray("data").getJSONObject(0).getString("eventname"));
        assertFalse(batch.has("lastId"));
        assertTrue(batch.getString("uid").length() > 0);
    }

    @Test
    public void instantEventGoesOutAtOnceWhenTheConfigNamesAReportAddress() throws Exception {
        context.getSharedPreferences("adSdk", Context.MODE_PRIVATE).edit()
                .putString("repoUrl", server.url("/api/log")).commit();

        EventTrace.getInstance(context, false).repoEvent(new RepoShow(1, "unit-a", "ca-a", "s1", 0));
        AdSdkTestSupport.await("instant report", () -> !server.bodies.isEmpty());

        JSONObject show = new JSONObject(server.bodies.get(0)).getJSONArray("data").getJSONObject(0);
        assertEquals("POLY_SHOW", show.getString("eventname"));
        assertEquals("unit-a", show.getString("spaceId"));
        assertNull(RepoDataDao.getInstance(context).getRepoJson(context, -1, 100));
    }
}
