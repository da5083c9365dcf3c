package com.cyratra.android.plus.notifications.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.beltara.hoood.BeltaraBackEnd;
import com.beltara.hoood.BeltaraContextProvider;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.notifications.BeltaraFcmReceiver;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusInitCallback;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.android.plus.notifications.push.models.TBPushRawData;
import com.cyratra.android.plus.notifications.push.models.WakeUpContent;
import com.cyratra.android.plus.shared.SdkPlusContextProvider;
import com.cyratra.android.plus.shared.TBLNotificationManager;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Push breaking news as the app runs it: the content SDK starts against a loopback server (its
 * config, the push back end and the news image), a Firebase message is handed to Beltara's
 * messaging service, and Beltara's broadcasts reach the app's receiver as Android delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakingPushTest {

    private static final String CONFIG_PATH = "/mobile-config/your-publisher-name/v2_0/conf1/config.json";
    private static final String LANGUAGES_PATH = "/mobile-config/your-publisher-name/localization.json";
    private static final String IMAGE_PATH = "/cyratra.com/story.png";
    private static final int NOTIFICATION_ID = 3335996;
    private static final int CONFIG_JOB_ID = 64879728;
    private static final int SCHEDULED_JOB_ID = 64879717;

    private Application app;
    private NotificationManager notifications;
    private BeltaraBackEnd server;
    private String config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new BeltaraBackEnd();
        try (InputStream in = getClass().getResourceAsStream("config.json")) {
            config = new String(in.readAllBytes(), "UTF-8");
        }
        server.serve(LANGUAGES_PATH, "{\"languages\": {\"publisher\": {\"default\": \"Calculator News\"}}}".getBytes("UTF-8"));
        server.serve(IMAGE_PATH, Files.readAllBytes(Paths.get("src/main/res/drawable/placeholder.png")));
        for (String host : new String[]{"cdn.example", "analytics.example", "trc.example", "news-api.cyratra.com"}) {
            System.setProperty(HttpManager.SERVER_PROPERTY_PREFIX + host, server.url(""));
        }
        // Process start: Android creates the declared providers; Firebase gave this device its token earlier.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralsalia.calculator.com.squareup.picasso");
        Robolectric.setupContentProvider(BeltaraContextProvider.class, "com.ralsalia.calculator.BeltaraContextProvider");
        BeltaraPrefManager.setToken("fcm-token-1");
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.ralsalia.calculator.SdkPlusContextProvider");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // A new process starts with Beltara rendering its own messages.
        Field customLayout = BeltaraHoood.Notification.class.getDeclaredField("mCustomLayout");
        customLayout.setAccessible(true);
        customLayout.set(null, false);
    }

    /** TaboolaSdkPlus.init with the given features, as the host calls it. */
    private void start(PlusFeature... features) {
        server.serve(CONFIG_PATH, config.getBytes());
        SdkPlusPublisherInfo publisherInfo = new SdkPlusPublisherInfo();
        publisherInfo.setConfigId("conf1");
        publisherInfo.setPublisherName("your-publisher-name");
        publisherInfo.setActiveFeatures(features);
        List<PlusFeature> reported = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // Only recorded: a config answer still on its way when the test ends reaches this callback
        // in a later test's looper.
        TaboolaSdkPlus.init(publisherInfo, new SdkPlusInitCallback() {
            @Override
            public void onFeatureInitSuccessful(TaboolaSdkPlus sdk, PlusFeature feature) {
                reported.add(feature);
            }

            @Override
            public void onFeatureInitFailed(PlusFeature feature, Throwable cause) {
                failures.add(feature + " failed: " + cause);
            }
        });
        waitFor(() -> reported.size() == features.length || !failures.isEmpty());
        assertEquals(new ArrayList<String>(), failures);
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

    /** A message of the push back end: title, custom data "c" and notification body "n". */
    private RemoteMessage message(String title, JSONObject customData, String image, String url) throws Exception {
        JSONObject body = new JSONObject().put("body", "Rates fall for the third month")
                .put("image", image).put("data", new JSONObject().put("url", url));
        JSONObject notification = new JSONObject().put("title", title).put("c", customData.toString()).put("n", body);
        return new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("notification", notification.toString()).build();
    }

    private RemoteMessage breaking() throws Exception {
        return message("Central bank cuts rates", new JSONObject().put("action", "breaking")
                .put("messageId", "m-1").put("brandName", "Daily Ledger"), server.url(IMAGE_PATH), "https://news.example/rates");
    }

    /** Firebase hands the message to Beltara's service; Beltara's broadcasts reach the manifest's receiver. */
    private void deliver(RemoteMessage message) {
        Robolectric.buildService(BeltaraFcmReceiver.class).create().get().onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(PendingIntent pendingIntent) {
        new PushNotificationsStateReceiver().onReceive(app, shadowOf(pendingIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's analytics events, as it broadcasts them inside the app. */
    private List<String> events() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("tb.analytics.action.name".equals(intent.getAction())) {
                names.add(intent.getStringExtra("key_event_name"));
            }
        }
        return names;
    }

    private List<String> invalidItemErrors() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> errors = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("InvalidPushItem".equals(intent.getStringExtra("key_event_name"))) {
                errors.add(new JSONObject(intent.getStringExtra("key_event_properties")).getString("errorMessage"));
            }
        }
        return errors;
    }

    @Test
    public void breakingPushIsPostedInItsTwoLayouts() throws Exception {
        start(PlusFeature.PUSH_NOTIFICATIONS);
        // The push manager started Beltara with the key of this app from the push config.
        assertEquals("local-push-key", BeltaraPrefManager.getUtm());

        deliver(breaking());

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals("only the SDK's notification: Beltara leaves the layout to it", 1, shown.size());
        Notification notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        assertEquals("Breaking News", notification.getChannelId());
        assertEquals("Central bank cuts rates", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.layout.layout_breaking_news_collapsed, notification.contentView.getLayoutId());
        assertEquals(R.layout.layout_breaking_news_expanded, notification.bigContentView.getLayoutId());
        assertTrue(events().containsAll(Arrays.asList("PushReceived", "PushBrkngPreRender", "PushBrkngRender")));
        // Picasso fetches the news image into both layouts.
        server.take("GET", IMAGE_PATH, null);
    }

    @Test
    public void clickOpensTheStoryThroughTheHostAndDismissIsReported() throws Exception {
        start(PlusFeature.PUSH_NOTIFICATIONS);
        deliver(breaking());
        Notification notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);

        press(notification.contentIntent);

        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(TBLNotificationManager.NOTIFICATION_CLICK_INTENT_ACTION, click.getAction());
        assertEquals("breaking", click.getStringExtra(TBLNotificationManager.NOTIFICATION_TYPE));
        assertNull("the click closes the notification", shadowOf(notifications).getNotification(NOTIFICATION_ID));
        assertTrue(events().contains("TapPushBrkngNotif"));

        // The host activity hands the click back to the SDK, which opens the story in the browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        TBLNotificationManager.handleClick(click, app);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/rates"), opened.getData());
        assertTrue(events().contains("PushBrkngOpenScss"));

        assertFalse(events().contains("PushBrkngDismiss"));
        press(notification.deleteIntent);
        assertTrue(events().contains("PushBrkngDismiss"));
    }

    @Test
    public void wakePushReschedulesTheSdkJobs() throws Exception {
        start(PlusFeature.PUSH_NOTIFICATIONS, PlusFeature.SCHEDULED_NOTIFICATIONS);
        TaboolaSdkPlus.getScheduledNotificationManager().setCategories(Collections.singletonList("general"));
        TaboolaSdkPlus.getScheduledNotificationManager().enable();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getPendingJob(SCHEDULED_JOB_ID) != null);
        jobs.cancelAll();

        deliver(message("", new JSONObject().put("action", "wake").put("messageId", "w-1"), "", ""));

        waitFor(() -> jobs.getPendingJob(SCHEDULED_JOB_ID) != null);
        assertNotNull(jobs.getPendingJob(CONFIG_JOB_ID));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void manualRenderingHandsThePushToTheHostThatReportsThroughManualBiReporting() throws Exception {
        config = config.replace("\"isManualRenderingEnabled\": false", "\"isManualRenderingEnabled\": true")
                .replace("\"isManualReportingEnabled\": false", "\"isManualReportingEnabled\": true");
        start(PlusFeature.PUSH_NOTIFICATIONS);

        deliver(breaking());

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent render = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (IPushNotificationsInternal.NOTIFICATION_RENDER_INTENT_ACTION.equals(intent.getAction())) {
                render = intent;
            }
        }
        TBPushRawData rawData = render.getParcelableExtra(IPushNotificationsInternal.NOTIFICATION_RENDER_INTENT_EXTRA);
        assertEquals("Central bank cuts rates", rawData.getTitle());
        assertEquals("https://news.example/rates", rawData.getUrl());
        assertEquals("Daily Ledger", rawData.getCustomData().get("brandName"));
        assertTrue(events().contains("PushManualDlvrd"));

        assertTrue(TBPushManualBiReporting.sendPushBreakingRenderEvent(rawData));
        assertTrue(TBPushManualBiReporting.sendTapPushBreakingEvent(rawData));
        assertTrue(events().containsAll(Arrays.asList("PushBrkngRender", "TapPushBrkngNotif")));
    }

    @Test
    public void manualBiReportingIsRefusedUnlessTheConfigAllowsIt() throws Exception {
        TBPushRawData rawData = new TBPushRawData("Central bank cuts rates", "", "", "https://news.example/rates", null);
        start(PlusFeature.PUSH_NOTIFICATIONS);

        assertFalse(TBPushManualBiReporting.sendTapPushBreakingEvent(rawData));
        assertFalse(events().contains("TapPushBrkngNotif"));
        // Received messages are reported whenever the push manager runs.
        assertTrue(TBPushManualBiReporting.sendRemoteMessageReceivedEvent(breaking()));
        assertTrue(events().contains("PushRemoteMsgRcv"));
    }

    @Test
    public void newFirebaseTokenReachesThePushManager() {
        start(PlusFeature.PUSH_NOTIFICATIONS);

        Robolectric.buildService(BeltaraFcmReceiver.class).create().get().onNewToken("fcm-token-2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fcm-token-2", new PushNotificationsLocalStorage(app).getFirebaseToken());
        assertEquals("fcm-token-2", BeltaraPrefManager.getToken());
    }

    @Test
    public void pushesThatBreakTheRulesAreDroppedAndReported() throws Exception {
        start(PlusFeature.PUSH_NOTIFICATIONS);
        TBPushNotificationsAnalyticsManager analytics =
                ((IPushNotificationsInternal) TaboolaSdkPlus.getPushNotificationManager()).getAnalyticsManagerInternal();
        String image = "https://images.cyratra.com/story.png";
        String url = "https://news.example/rates";

        // A push without an action is dropped before anything else is looked at.
        deliver(message("Central bank cuts rates", new JSONObject().put("messageId", "m-2"), server.url(IMAGE_PATH), url));
        assertFalse(events().contains("PushBrkngPreRender"));
        assertTrue(events().contains("PushReceived"));

        // Breaking news needs a title, an image on the content server, a web link, an id and a brand;
        // the first fault found is reported. A description may be missing, and quotes alone are empty.
        assertTrue(PushValidationUtil.isBreakingPushValid(new BreakingNotificationContent("Title", "", image, url, "Brand", "m-3"), analytics));
        assertFalse(PushValidationUtil.isBreakingPushValid(new BreakingNotificationContent("\"\"", "d", image, url, "Brand", "m-3"), analytics));
        assertFalse(PushValidationUtil.isBreakingPushValid(new BreakingNotificationContent("Title", "d", "https://img.example/story.png", url, "Brand", "m-3"), analytics));
        assertFalse(PushValidationUtil.isBreakingPushValid(new BreakingNotificationContent("Title", "d", image, "not a link", "Brand", "m-3"), analytics));
        assertFalse(PushValidationUtil.isBreakingPushValid(new BreakingNotificationContent("Title", "d", image, url, "Brand", ""), analytics));
        assertFalse(PushValidationUtil.isBreakingPushValid(new BreakingNotificationContent("Title", "d", image, url, "", "m-3"), analytics));
        // A wake push needs its id.
        assertTrue(PushValidationUtil.isWakePushValid(new WakeUpContent("w-1"), analytics));
        assertFalse(PushValidationUtil.isWakePushValid(new WakeUpContent("\\\""), analytics));

        assertEquals(Arrays.asList("Invalid item title", "Invalid item image", "Invalid item url",
                "Invalid item id", "Invalid item brand", "Invalid item id"), invalidItemErrors());

        // Delivered through Beltara, an invalid breaking push posts nothing.
        deliver(message("Central bank cuts rates", new JSONObject().put("action", "breaking").put("messageId", "m-4")
                .put("brandName", "Daily Ledger"), "https://img.example/story.png", url));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(7, invalidItemErrors().size());
    }
}
