package com.cyratra.android.plus.notifications.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusInitCallback;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.notifications.scheduled.time_window.AllowedTimeWindows;
import com.cyratra.android.plus.notifications.scheduled.time_window.TimeWindowUtil;
import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;
import com.cyratra.android.plus.shared.SdkPlusContextProvider;
import com.cyratra.android.plus.shared.TBLNotificationManager;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Scheduled news notifications as the app runs them: the SDK starts from its provider and
 * {@code TaboolaSdkPlus.init} (LibraryManager's call) against a loopback server that serves this
 * test's config, the recommendations of each placement and their thumbnails; notifications are
 * posted through the manager and the refresh job, and every interaction arrives at
 * {@link ScheduledNotificationStateReceiver} through the PendingIntent the notification holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationsTest {

    private static final String CONFIG_PATH = "/mobile-config/your-publisher-name/v2_0/conf1/config.json";
    private static final String LANGUAGES_PATH = "/mobile-config/your-publisher-name/localization.json";
    private static final int ID = ScheduledNotificationsRenderer.NOTIFICATION_ID;
    private static final String CLICK_ACTION = "com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT";

    private Application context;
    private NotificationManager notificationManager;
    private HttpServer server;
    private String local;
    private String languages;
    private byte[] png;
    private JsonObject config;
    private JsonObject scheduled;
    /** Placement name to the item ids the recommendation server gives for it. */
    private final Map<String, List<String>> placements = new ConcurrentHashMap<>();
    private final Set<String> brokenImages = ConcurrentHashMap.newKeySet();
    private final List<String> requestedPlacements = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean trending;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        config = JsonParser.parseString(resource("/com/cyratra/android/plus/core/config.json")).getAsJsonObject();
        scheduled = config.getAsJsonObject("scheduledNotifications");
        scheduled.getAsJsonObject("notificationsContent").add("categoryToPlacement",
                JsonParser.parseString("{\"general\": \"calc-general\", \"sport\": \"calc-sport\"}"));
        notificationsConfig().addProperty("minIntervalBetweenRenderMs", 0);
        languages = resource("/com/cyratra/android/plus/core/localization.json");
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        png = bytes.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int code = 200;
            if (CONFIG_PATH.equals(path)) {
                body = config.toString().getBytes(StandardCharsets.UTF_8);
            } else if (LANGUAGES_PATH.equals(path)) {
                body = languages.getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/recommendations")) {
                body = recommendations(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                boolean broken = brokenImages.contains(path.split("/")[2]);
                code = broken ? 404 : 200;
                body = broken ? body : png;
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        local = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String host : new String[]{"cdn.example", "analytics.example", "trc.example", "news-api.cyratra.com"}) {
            System.setProperty(HttpManager.SERVER_PROPERTY_PREFIX + host, local);
        }
        // The receiver throttles taps and page turns by the time of the last one, process-wide.
        ReflectionHelpers.setStaticField(ScheduledNotificationStateReceiver.class, "lastNotificationClickTimestamp", 0L);
        ReflectionHelpers.setStaticField(ScheduledNotificationStateReceiver.class, "lastContentScrollActionClickTimestamp", 0L);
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

    private JsonObject notificationsConfig() {
        return scheduled.getAsJsonObject("smartNotificationFrequency").getAsJsonArray("engagementGroups")
                .get(0).getAsJsonObject().getAsJsonObject("notificationsConfig");
    }

    /** The recommendation server: the first recCount items of the placement asked for. */
    private byte[] recommendations(String request) {
        JsonObject placementRequest = JsonParser.parseString(request).getAsJsonObject()
                .getAsJsonArray("placements").get(0).getAsJsonObject();
        String name = placementRequest.get("name").getAsString();
        requestedPlacements.add(name + ":" + placementRequest.get("recCount").getAsInt());
        JsonArray items = new JsonArray();
        for (String id : placements.getOrDefault(name, Collections.emptyList())) {
            if (items.size() < placementRequest.get("recCount").getAsInt()) {
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                data.addProperty("name", "Story " + id);
                data.addProperty("branding", "Brand " + id);
                data.addProperty("description", "About " + id);
                data.addProperty("url", "https://news.example/" + id);
                data.addProperty("created", "Tue, 03 Mar 2020 10:15:00 GMT");
                data.addProperty("origin", "sponsored");
                data.addProperty("thumbnail", "[{\"url\":\"" + local + "/img/" + id + "/300x200/a.png\"}]");
                if (trending) {
                    data.addProperty("is-dc", "true");
                }
                JsonObject item = new JsonObject();
                item.add("extraDataMap", data);
                items.add(item);
            }
        }
        JsonObject placement = new JsonObject();
        placement.add("items", items);
        JsonObject answer = new JsonObject();
        answer.add("placements", new JsonObject());
        answer.getAsJsonObject("placements").add(name, placement);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Process start, then LibraryManager.initTaboola's init of the scheduled notifications. */
    private TBScheduledNotificationsManager start() {
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.ralsalia.calculator.SdkPlusContextProvider");
        SdkPlusPublisherInfo publisherInfo = new SdkPlusPublisherInfo();
        publisherInfo.setConfigId("conf1");
        publisherInfo.setPublisherName("your-publisher-name");
        publisherInfo.setActiveFeatures(PlusFeature.SCHEDULED_NOTIFICATIONS);
        List<PlusFeature> started = new ArrayList<>();
        List<Throwable> failures = new ArrayList<>();
        // Only recorded: a config answer still on its way when the test ends reaches this callback
        // in a later test's looper.
        TaboolaSdkPlus.init(publisherInfo, new SdkPlusInitCallback() {
            @Override
            public void onFeatureInitFailed(PlusFeature plusFeature, Throwable cause) {
                failures.add(cause);
            }

            @Override
            public void onFeatureInitSuccessful(TaboolaSdkPlus taboolaSdkPlus, PlusFeature plusFeature) {
                started.add(plusFeature);
            }
        });
        waitFor(() -> !started.isEmpty() || !failures.isEmpty());
        assertEquals(Collections.emptyList(), failures);
        return (TBScheduledNotificationsManager) TaboolaSdkPlus.getScheduledNotificationManager();
    }

    /** Starts the SDK and LibraryManager's steps after it: categories, then enable; waits for the notification. */
    private TBScheduledNotificationsManager startAndShow(String... categories) {
        TBScheduledNotificationsManager manager = start();
        manager.setCategories(Arrays.asList(categories));
        manager.enable();
        waitFor(() -> posted() != null);
        waitForThumbnails();
        return manager;
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idle();
        }
    }

    /**
     * Lets the main looper, the SDK's disk thread and Picasso's threads run for a moment; the clock
     * moves on a little, as Picasso's dispatcher hands results on in delayed batches.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted() {
        return shadowOf(notificationManager).getNotification(ID);
    }

    /** The text a view of the notification's collapsed layout shows. */
    private String shown(Notification notification, int viewId) {
        return ((TextView) inflate(notification.contentView).findViewById(viewId)).getText().toString();
    }

    private View inflate(RemoteViews views) {
        return views.apply(context, new FrameLayout(context));
    }

    private ImageView thumbnail(RemoteViews views) {
        return inflate(views).findViewById(R.id.content_img);
    }

    private boolean hasThumbnail(RemoteViews views) {
        ImageView thumbnail = thumbnail(views);
        return thumbnail == null || thumbnail.getDrawable() != null;
    }

    /**
     * Waits until Picasso has put the thumbnails into both views of the posted notification (a
     * picture that comes late posts its notification again, over a newer one or after a dismiss).
     */
    private void waitForThumbnails() {
        waitFor(() -> hasThumbnail(posted().contentView) && hasThumbnail(posted().bigContentView));
    }

    /** Taps a view of the expanded layout and waits for the page with the given title. */
    private void turnTo(int viewId, String title) {
        ReflectionHelpers.setStaticField(ScheduledNotificationStateReceiver.class, "lastContentScrollActionClickTimestamp", 0L);
        tap(inflate(posted().bigContentView), viewId);
        waitFor(() -> title.equals(shown(posted(), R.id.title)));
        waitForThumbnails();
    }

    private List<String> events() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(intent -> "tb.analytics.action.name".equals(intent.getAction()))
                .map(intent -> intent.getStringExtra("key_event_name"))
                .collect(Collectors.toList());
    }

    @Test
    public void enablingFetchesEachCategoryStoresTheContentAndPostsOneNotification() {
        placements.put("calc-general", Arrays.asList("g1", "g2"));
        placements.put("calc-sport", Arrays.asList("s1"));

        TBScheduledNotificationsManager manager = startAndShow("general", "sport");

        // One request per category's placement, with the configured batch size (default 5).
        assertEquals(Arrays.asList("calc-general:5", "calc-sport:5"), requestedPlacements.stream().sorted().collect(Collectors.toList()));
        Notification notification = posted();
        assertEquals(ScheduledNotificationsRenderer.CHANNEL_ID, notification.getChannelId());
        assertEquals(1, shadowOf(notificationManager).size());
        // Sponsored items show in the sponsored layouts, the first item first.
        assertEquals(R.layout.layout_sponsored_content_collapsed_default, notification.contentView.getLayoutId());
        assertEquals(R.layout.layout_sponsored_content_expanded_default, notification.bigContentView.getLayoutId());
        assertEquals("Story g1", shown(notification, R.id.title));
        waitForThumbnails();
        assertNotEquals(R.drawable.placeholder, shadowOf(thumbnail(notification.contentView).getDrawable()).getCreatedFromResId());
        assertEquals(3, manager.getScheduledLocalStorage().getContent().getContentSize());
        assertEquals(1, manager.getScheduledLocalStorage().getCountOfRenderedNotificationsToday());
        assertTrue(events().containsAll(Arrays.asList("ContentRefreshScss", "BeforeRender", "RenderEvent_v2")));
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(ID);
        assertEquals("general, sport", job.getExtras().getString("com.cyratra.android.plus.notification.job.extras.categories"));
        assertTrue(job.isPersisted());
    }

    /** The job as JobScheduler starts it, with the extras it was scheduled with. */
    private TBNotificationRefreshJob runRefreshJob() {
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(ID);
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, ID), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        TBNotificationRefreshJob service = Robolectric.buildService(TBNotificationRefreshJob.class).create().get();
        assertTrue(service.onStartJob(params));
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        return service;
    }

    @Test
    public void refreshJobFetchesAgainOnceItsIntervalPassedAndPostsTheNewContent() {
        placements.put("calc-general", Arrays.asList("g1", "g2"));
        TBScheduledNotificationsManager manager = startAndShow("general");
        Notification first = posted();
        placements.put("calc-general", Arrays.asList("t1", "t2"));
        trending = true;

        // Run before the refresh interval passed: nothing is fetched.
        runRefreshJob();
        assertEquals(1, requestedPlacements.size());
        assertSame(first, posted());

        manager.getScheduledLocalStorage().setRefreshedTimestamp(System.currentTimeMillis() - 16 * 60 * 1000);
        runRefreshJob();

        assertEquals(2, requestedPlacements.size());
        Notification renewed = posted();
        assertNotSame(first, renewed);
        // Items of distributed content ("is-dc") are no sponsored items: the trending layouts show them.
        assertEquals(R.layout.layout_notification_hint_collapsed, renewed.contentView.getLayoutId());
        assertEquals(R.layout.layout_notification_expanded, renewed.bigContentView.getLayoutId());
        assertEquals("Story t1", shown(renewed, R.id.title));
        assertEquals(2, manager.getScheduledLocalStorage().getContent().getContentSize());
    }

    /** Taps a view of a notification's layout: its click fires the PendingIntent the renderer set on it. */
    private void tap(View root, int viewId) {
        root.findViewById(viewId).performClick();
        idle();
    }

    private void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private int shownPage(TBScheduledNotificationsManager manager) {
        return manager.getScheduledLocalStorage().getNotificationContentState().getFirstPlacementIndex();
    }

    @Test
    public void nextAndPreviousTurnThePagesAndWrapAround() {
        placements.put("calc-general", Arrays.asList("g1", "g2", "g3"));
        TBScheduledNotificationsManager manager = startAndShow("general");

        turnTo(R.id.next_layout, "Story g2");
        assertEquals(1, shownPage(manager));
        turnTo(R.id.prev_layout, "Story g1");
        turnTo(R.id.prev_layout, "Story g3");
        assertEquals(2, shownPage(manager));

        // A second tap right after the first is ignored.
        ReflectionHelpers.setStaticField(ScheduledNotificationStateReceiver.class, "lastContentScrollActionClickTimestamp", 0L);
        View expanded = inflate(posted().bigContentView);
        expanded.findViewById(R.id.prev_layout).performClick();
        expanded.findViewById(R.id.prev_layout).performClick();
        waitFor(() -> "Story g2".equals(shown(posted(), R.id.title)));
        waitForThumbnails();
        assertEquals(1, shownPage(manager));
        assertTrue(events().containsAll(Arrays.asList("NextItemEvent", "PrevItemEvent")));
        // Page turns count as engagement: the third reaches the group's threshold of 3 and promotes
        // the user (counters start again; the fourth counts 1). They are no new notifications.
        assertTrue(events().contains("UserNotifEgmtPromot"));
        assertEquals(1, manager.getScheduledLocalStorage().getCountOfEngagedActions());
        assertEquals(1, manager.getScheduledLocalStorage().getCountOfRenderedNotificationsToday());
    }

    private PendingIntent autoNextAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarms that the app's start arms for other SDKs are left out.
        return shadowOf(alarmManager).getScheduledAlarms().stream().map(a -> a.operation)
                .filter(o -> ScheduledNotificationStateReceiver.class.getName().equals(
                        shadowOf(o).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    @Test
    public void autoNextAlarmTurnsThePageUnlessTheUserJustDid() {
        notificationsConfig().addProperty("autoNextIntervalMs", 60000);
        placements.put("calc-general", Arrays.asList("g1", "g2", "g3"));
        TBScheduledNotificationsManager manager = startAndShow("general");

        send(autoNextAlarm());
        waitFor(() -> "Story g2".equals(shown(posted(), R.id.title)));
        waitForThumbnails();
        assertTrue(events().contains("AutoNextItem"));
        assertEquals(0, manager.getScheduledLocalStorage().getCountOfEngagedActions());

        // After a page turn by the user, the alarm waits a whole interval.
        turnTo(R.id.next_layout, "Story g3");
        send(autoNextAlarm());
        idle();
        assertEquals(2, shownPage(manager));
    }

    @Test
    public void tapOpensTheHostClickActivityWithTheItemAndTakesTheItemOff() {
        placements.put("calc-general", Arrays.asList("g1", "g2"));
        TBScheduledNotificationsManager manager = startAndShow("general");

        send(posted().contentIntent);

        Intent click = shadowOf(context).getNextStartedActivity();
        assertEquals(CLICK_ACTION, click.getAction());
        assertEquals(context.getPackageName(), click.getPackage());
        assertEquals("Scheduled", click.getStringExtra(TBLNotificationManager.NOTIFICATION_TYPE));
        assertEquals("com.ralsalia.calculator.activity.MainActivity",
                context.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        waitFor(() -> "Story g2".equals(shown(posted(), R.id.title)));
        assertEquals(1, manager.getScheduledLocalStorage().getContent().getContentSize());
        assertTrue(events().contains("TapNotif"));

        // The host activity hands the click on: the item's page opens.
        TBLNotificationManager.handleClick(click, context);
        idle();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/g1"), opened.getData());
    }

    @Test
    public void tapsOnALockedDeviceGoThroughTheUnlockActivity() {
        scheduled.add("scheduledNotificationsLayout",
                JsonParser.parseString("{\"preferredContentNotificationLayout\": \"multipleItemNotificationsLayout\"}"));
        placements.put("calc-general", Arrays.asList("g1", "g2", "g3"));
        startAndShow("general");
        Notification notification = posted();
        assertEquals(R.layout.layout_multiple_notification_collapsed, notification.contentView.getLayoutId());
        assertEquals(R.layout.layout_multiple_notification_expanded, notification.bigContentView.getLayoutId());
        ViewGroup items = inflate(notification.contentView).findViewById(R.id.items_container);
        assertEquals(3, items.getChildCount());
        assertEquals("Story g2", ((TextView) items.getChildAt(1).findViewById(R.id.content_title)).getText().toString());
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        shadowOf(keyguard).setKeyguardLocked(true);

        tap(items.getChildAt(1), R.id.item_root);

        Intent unlock = shadowOf(context).getNextStartedActivity();
        assertEquals(TaboolaUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        TaboolaUnlockActivity activity = Robolectric.buildActivity(TaboolaUnlockActivity.class, unlock).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The user unlocks: the click goes on to the host, with the tapped item.
        shadowOf(keyguard).setKeyguardLocked(false);
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(CLICK_ACTION, click.getAction());
        TBPlacement placement = click.getParcelableExtra(TBScheduledNotificationsManager.NOTIFICATION_CLICK_INTENT_EXTRA_PLACEMENT);
        assertEquals("g2", placement.getItems().get(0).getExtraDataMap().get("id"));
        assertTrue(activity.isFinishing());

        // The sponsored label (attribution) on a locked device unlocks first as well.
        ReflectionHelpers.setStaticField(ScheduledNotificationStateReceiver.class, "lastNotificationClickTimestamp", 0L);
        tap(items.getChildAt(0), R.id.sponsored_content_title);
        unlock = shadowOf(context).getNextStartedActivity();
        assertEquals(TaboolaUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(unlock.getBooleanExtra("com.cyratra.android.plus.notifications.scheduled.UNLOCK_ATTRIBUTION", false));
    }

    @Test
    public void attributionTapOpensTheAttributionPage() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        placements.put("calc-general", Arrays.asList("g1"));
        startAndShow("general");

        tap(inflate(posted().contentView), R.id.sponsored_content_title);

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://popup.sample.example/US"), opened.getData());
        assertNotNull(posted());
    }

    @Test
    public void dismissIsCountedAsUnengagedAndHoldsBackTheNextNotification() {
        placements.put("calc-general", Arrays.asList("g1", "g2"));
        TBScheduledNotificationsManager manager = startAndShow("general");
        assertNotNull(autoNextAlarm());

        // The user swipes it away: it leaves the shade and its delete intent fires.
        Notification notification = posted();
        notificationManager.cancel(ID);
        send(notification.deleteIntent);
        waitFor(() -> events().contains("DismissedEvent"));

        assertEquals(1, manager.getScheduledLocalStorage().getCountOfUnengagedActions());
        assertNull(autoNextAlarm());
        // The next refresh is held back for the dismiss delay (at least 15 minutes).
        manager.getScheduledLocalStorage().setRefreshedTimestamp(0);
        runRefreshJob();
        assertEquals(1, requestedPlacements.size());
        assertNull(posted());
    }

    @Test
    public void imageThatFailsToLoadShowsThePlaceholderAndIsReported() {
        placements.put("calc-general", Arrays.asList("g1", "g2"));
        brokenImages.add("g1");
        TBScheduledNotificationsManager manager = start();
        manager.setCategories(Arrays.asList("general"));
        manager.enable();
        waitFor(() -> posted() != null);
        Notification first = posted();

        // Picasso shows the placeholder; the failure is reported, and the item with the broken
        // image is taken off: the next one is shown.
        waitFor(() -> hasThumbnail(first.contentView) && hasThumbnail(first.bigContentView));
        assertEquals(R.drawable.placeholder, shadowOf(thumbnail(first.contentView).getDrawable()).getCreatedFromResId());
        waitFor(() -> posted() != first);
        waitForThumbnails();
        assertEquals("Story g2", shown(posted(), R.id.title));
        assertEquals(1, manager.getScheduledLocalStorage().getContent().getContentSize());
        waitFor(() -> events().contains("ImageLoadFail"));
        String failed = shadowOf(context).getBroadcastIntents().stream()
                .filter(intent -> "ImageLoadFail".equals(intent.getStringExtra("key_event_name")))
                .findFirst().get().getStringExtra("key_event_properties");
        assertTrue(failed, JsonParser.parseString(failed).getAsJsonObject().get("image_url").getAsString().contains("/img/g1/"));
    }

    @Test
    public void readMorePageFollowsOnceEveryItemWasSeenAndItsTapOpensTheStory() {
        scheduled.add("readMoreItem", JsonParser.parseString("{\"isReadMoreFeatureEnabled\": true, \"placementName\": \"calc-more\"}"));
        placements.put("calc-general", Arrays.asList("g1", "g2", "g3"));
        placements.put("calc-more", Arrays.asList("m1"));
        TBScheduledNotificationsManager manager = startAndShow("general");
        assertTrue(requestedPlacements.contains("calc-more:1"));
        // The category's last item becomes the read-more page's picture.
        assertEquals(2, manager.getScheduledLocalStorage().getContent().getContentSize());

        turnTo(R.id.next_layout, "Story g2");
        ReflectionHelpers.setStaticField(ScheduledNotificationStateReceiver.class, "lastContentScrollActionClickTimestamp", 0L);
        tap(inflate(posted().bigContentView), R.id.next_layout);
        waitFor(() -> posted().contentView.getLayoutId() == R.layout.layout_notification_read_more_collapsed);
        waitForThumbnails();

        View readMore = inflate(posted().contentView);
        assertEquals("Story m1", ((TextView) readMore.findViewById(R.id.content_title)).getText().toString());
        tap(readMore, R.id.action_next_button);

        Intent click = shadowOf(context).getNextStartedActivity();
        TBPlacement placement = click.getParcelableExtra(TBScheduledNotificationsManager.NOTIFICATION_CLICK_INTENT_EXTRA_PLACEMENT);
        assertEquals("m1", placement.getItems().get(0).getExtraDataMap().get("id"));
        // A read-more tap closes the notification.
        waitFor(() -> posted() == null);
    }

    private static ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups group(String notificationsConfig) {
        return new Gson().fromJson("{\"groupName\": \"Default\", \"notificationsConfig\": {" + notificationsConfig + "}}",
                ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups.class);
    }

    @Test
    public void renderingRestrictionsEachHoldBackTheNotification() {
        TBScheduledNotificationsManager manager = start();
        // The framework's clock (DateUtils) keeps the wall clock's day, as on a device.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        ScheduledNotificationRenderingRestrictionsUtil rules = manager.getRenderRestrictionsUtil();
        ScheduledNotificationsConfig config = manager.getNotificationConfig();
        ScheduledNotificationsLocalStorage storage = manager.getScheduledLocalStorage();
        long now = System.currentTimeMillis();
        String noInterval = "\"minIntervalBetweenRenderMs\": 0";
        assertFalse(rules.isNotificationRenderingRestricted(group(noInterval), config));

        // Wi-Fi only, by the config or by the host at run time (which wins); the device is on mobile data.
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval + ", \"shouldFetchOnlyOverWifi\": true"), config));
        manager.setIsWifiOnlyMode(false);
        assertFalse(rules.isNotificationRenderingRestricted(group(noInterval + ", \"shouldFetchOnlyOverWifi\": true"), config));
        manager.setIsWifiOnlyMode(true);
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval), config));
        manager.setIsWifiOnlyMode(null);

        // The user switched the app's notifications off, then on again: both are reported once.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval), config));
        shadowOf(notificationManager).setNotificationsEnabled(true);
        assertFalse(rules.isNotificationRenderingRestricted(group(noInterval), config));
        idle();
        assertTrue(events().containsAll(Arrays.asList("NotifDsbldBySys", "NotifEnbldBySys")));

        // The daily cap counts today's notifications only.
        storage.setCountOfRenderedNotificationsToday(3);
        storage.setLastShownNotificationTime(now - 1000);
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval + ", \"maxRenderCountPerDay\": 3"), config));
        assertFalse(rules.isNotificationRenderingRestricted(group(noInterval + ", \"maxRenderCountPerDay\": -1"), config));
        storage.setLastShownNotificationTime(now - 24 * 3600 * 1000);
        assertFalse(rules.isNotificationRenderingRestricted(group(noInterval + ", \"maxRenderCountPerDay\": 3"), config));

        // The minimum interval between two notifications.
        storage.setLastShownNotificationTime(now - 1000);
        assertTrue(rules.isNotificationRenderingRestricted(group("\"minIntervalBetweenRenderMs\": 60000"), config));
        storage.setLastShownNotificationTime(now - 61000);
        assertFalse(rules.isNotificationRenderingRestricted(group("\"minIntervalBetweenRenderMs\": 60000"), config));

        // Allowed time windows: the next hour's window holds back a notification now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval + ", \"allowedTimeWindows\": [{\"startHour\": \""
                + (hour + 1) % 24 + "\", \"startMin\": \"0\", \"endHour\": \"" + (hour + 2) % 24 + "\", \"endMin\": \"0\"}]"), config));

        // The delay after a dismiss is at least 15 minutes, whatever the config asks.
        storage.setLastDismissEventTimestamp(now - 60000);
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval + ", \"minNotificationDismissDelayMs\": 1000"), config));
        storage.setLastDismissEventTimestamp(now - 16 * 60000);
        assertFalse(rules.isNotificationRenderingRestricted(group(noInterval + ", \"minNotificationDismissDelayMs\": 1000"), config));

        // The first notification waits the configured hours after the first start.
        ScheduledNotificationsConfig later = new ScheduledNotificationsConfigValidator()
                .parseConfig(JsonParser.parseString("{\"showScheduledNotificationAfterTime\": 1}"), ScheduledNotificationsConfig.class);
        assertTrue(rules.isNotificationRenderingRestricted(group(noInterval), later));
    }

    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    private static AllowedTimeWindows window(int startHour, int endHour) {
        return new AllowedTimeWindows().setStartHour(String.valueOf(startHour)).setStartMin("0")
                .setEndHour(String.valueOf(endHour)).setEndMin("0");
    }

    @Test
    public void timeWindowsLetThroughOnlyTheirOwnHours() {
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(Collections.emptyList(), today(3, 0)));
        List<AllowedTimeWindows> daytime = Arrays.asList(window(9, 11), window(18, 20));
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(daytime, today(10, 30)));
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(daytime, today(19, 0)));
        assertTrue(TimeWindowUtil.isBlockedByAllowedTimeWindows(daytime, today(12, 0)));
        // The window is taken on the day of the given time.
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(daytime, today(10, 30) - 86_400_000L));
        // A window whose start is its end is open all day.
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(Arrays.asList(window(9, 11), window(7, 7)), today(3, 0)));
        // A window over midnight lets through the night on both sides of it.
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(Collections.singletonList(window(22, 6)), today(23, 30)));
        assertFalse(TimeWindowUtil.isBlockedByAllowedTimeWindows(Collections.singletonList(window(22, 6)), today(3, 0)));
        assertTrue(TimeWindowUtil.isBlockedByAllowedTimeWindows(Collections.singletonList(window(22, 6)), today(12, 0)));
    }
}
