package com.beltara.hoood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeltaraHooodTest {

    private Application app;
    private BeltaraBackEnd backEnd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backEnd = new BeltaraBackEnd();
        Robolectric.setupContentProvider(BeltaraContextProvider.class, "com.ralsalia.calculator.BeltaraContextProvider");
    }

    @After
    public void tearDown() {
        backEnd.close();
    }

    @Test
    public void providerStartsTheSdk() {
        assertSame(app, BeltaraHoood.getContext().getApplicationContext());
        assertNotNull(BeltaraHoood.getBeltaraLruImageLoader());
    }

    @Test
    public void initRegistersTheUserWithTheBackEnd() throws Exception {
        BeltaraPrefManager.setToken("fcm-token-1");
        BeltaraHoood.mSendUser = true;

        BeltaraHoood.push().init();

        BeltaraBackEnd.Request request = backEnd.take("POST", "/v2/users", "token");
        assertEquals("type=mobile", request.query);
        JSONObject user = request.json();
        assertEquals("fcm-token-1", user.getString("token"));
        assertEquals("com.ralsalia.calculator", user.getString("app"));
        // The API key comes from the manifest's meta-data.
        assertEquals("BELTARA_API_KEY_PLACEHOLDER", user.getJSONObject("u").getString("utm_ht"));
        long end = System.currentTimeMillis() + 5000;
        while (!BeltaraPrefManager.isPushInitialized() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the back end's 200 marks push as set up", BeltaraPrefManager.isPushInitialized());
    }

    @Test
    public void crashReportsArePosted() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            BeltaraPrefManager.setToken("fcm-token-2");
            BeltaraHoood.crash().init();
            IllegalStateException crash = new IllegalStateException("division by zero: división ÷ 0");

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            JSONObject report = backEnd.take("POST", "/v2/activity", "msg").json();
            assertTrue(report.getString("msg").startsWith("java.lang.IllegalStateException: division by zero"));
            // The body is sent as UTF-8, so text outside ASCII reaches the back end as it was.
            assertTrue(report.getString("msg"), report.getString("msg").contains("división ÷ 0"));
            assertEquals("BELTARA_API_KEY_PLACEHOLDER", report.getJSONObject("u").getString("utm_ht"));
            assertSame("the crash goes on to the handler that was there before", crash, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
