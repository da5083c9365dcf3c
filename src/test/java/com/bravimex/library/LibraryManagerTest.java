package com.bravimex.library;

import static com.bravimex.library.PushServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bravimex.library.firebase.DownloadItem;
import com.bravimex.library.firebase.Message;
import com.bravimex.library.firebase.MyJobService;
import com.bravimex.library.keepalive.ForegroundService;
import com.bravimex.library.keepalive.StickService;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementTypeAdapter;
import com.cyratra.android.plus.shared.TBLNotificationManager;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.google.gson.GsonBuilder;
import com.ralsalia.calculator.ProcessStart;
import com.ralsalia.calculator.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import push.lib.core.data.DownloadQueue;
import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;
import push.lib.core.data.PushUtils;

/** The push library as MainActivity starts it through LibraryManager's host hooks. */
@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {

    private Application app;
    private JobScheduler scheduler;
    private PushServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        LibraryManager.sInstance = null;
        server = new PushServer()
                .answer("/mobile-config/your-publisher-name/v2_0/conf1/config.json", resource("config.json"))
                .answer("/mobile-config/your-publisher-name/localization.json", resource("localization.json"));
        for (String host : new String[]{"cdn.example", "analytics.example", "trc.example", "news-api.cyratra.com"}) {
            System.setProperty(HttpManager.SERVER_PROPERTY_PREFIX + host, server.url(""));
        }
    }

    @After
    public void tearDown() {
        for (String host : new String[]{"cdn.example", "analytics.example", "trc.example", "news-api.cyratra.com"}) {
            System.setProperty(HttpManager.SERVER_PROPERTY_PREFIX + host, "http://127.0.0.1:9");
        }
        server.close();
    }

    /** The content SDK's config and languages, as its own test serves them. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = LibraryManagerTest.class.getResourceAsStream("/com/cyratra/android/plus/core/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void hostHooksStartTheServicesTheJobsAndTheContentSdk() {
        ProcessStart.createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        List<String> started = new ArrayList<>();
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(ForegroundService.class.getName()));
        assertTrue(started.toString(), started.contains(StickService.class.getName()));
        JobInfo ads = scheduler.getPendingJob(PushUtils.ADS_JOB_ID);
        assertEquals("ADS_ACTION", ads.getExtras().getString("action"));
        assertEquals("com.bravimex.library.firebase.MyJobService", ads.getService().getClassName());
        assertEquals(app.getString(com.ralsalia.calculator.R.string.app_name), LibraryManager.getInstance(app).getNotificationTitle());

        // TaboolaSdkPlus.init got its config, and the scheduled notifications reached LibraryManager.
        waitFor(() -> LibraryManager.getInstance(app).mScheduledNotificationManager != null);

        // A click on one of the content SDK's notifications comes back to the running MainActivity.
        TBPlacement placement = new GsonBuilder().registerTypeAdapter(TBPlacement.class, new TBPlacementTypeAdapter()).create()
                .fromJson("{\"items\":[{\"extraDataMap\":{\"id\":\"7\",\"url\":\"https://news.example/story-7\"}}]}", TBPlacement.class);
        Intent click = new Intent(TBLNotificationManager.NOTIFICATION_CLICK_INTENT_ACTION)
                .putExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_PLACEMENT", placement)
                .putExtra("com.cyratra.android.plus.notifications.scheduled.NOTIFICATION_CLICK_EVENT_ITEM_INDEX", 0)
                .putExtra(TBLNotificationManager.NOTIFICATION_TYPE, "Scheduled")
                .setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        controller.newIntent(click);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://news.example/story-7"), opened.getData());

        controller.pause().stop().destroy();
        assertNull(LibraryManager.getInstance(app).mHandler);
    }

    @Test
    public void installAndRemovalOfAPushedAppAreTracked() {
        server.answer("/push/recordHit", "");
        PayloadStore store = PayloadStore.getInstance(app);
        PushNotification shown = PushNotification.fromJson(JSON.parseObject(PushServer.push(50, 7, 2, "no", "org.example.installed", "org.example.kept")));
        shown.messages.get(0).setStatus(10);
        store.dbHelper.getWritableDatabase().insert("notification", null, shown.toContentValues());
        // Two pushes started downloads of the same app.
        DownloadQueue.getInstance().addDownload("org.example.installed", "51");
        DownloadQueue.getInstance().addDownload("org.example.installed", "52");
        LibraryManager manager = LibraryManager.getInstance(app);

        manager.onPackageAdded(app, "org.example.installed");

        waitFor(() -> server.hits("13").size() == 3);
        String installs = server.hits("13").toString();
        assertTrue(installs, installs.contains("id_notif=50") && installs.contains("id_notif=51") && installs.contains("id_notif=52"));
        assertEquals(13, store.getNotification(50).messages.get(0).getStatusCode());
        for (DownloadItem item : DownloadQueue.getInstance().items) {
            assertNotEquals("org.example.installed", item.getPackageName());
        }

        manager.onPackageRemoved(app, "org.example.installed");
        waitFor(() -> server.hits("16").size() == 1);
        assertTrue(server.hits("16").get(0).contains("pkg=org.example.installed"));
        assertEquals(Collections.singletonList("org.example.kept"), packages(store.getNotification(50)));
        manager.onPackageRemoved(app, "org.example.kept");
        assertNull(store.getNotification(50));
    }

    private static List<String> packages(PushNotification push) {
        List<String> packages = new ArrayList<>();
        for (Message message : push.messages) packages.add(message.getAppPackage());
        return packages;
    }

    @Test
    public void storedPushIsShownWhenAnAppItNamesIsOpened() {
        server.answer("/img/0.png", PushServer.IMAGE);
        PushNotification saved = PushNotification.fromJson(JSON.parseObject(PushServer.push(60, 1, 3, "yes", "org.example.opened")));
        saved.messages.get(0).setPic(server.url("/img/0.png"));
        PayloadStore.getInstance(app).savePush(saved);
        app.getSharedPreferences("Launcher", 0).edit().remove("TRIGGER_TIME").commit();

        LibraryManager.getInstance(app).checkCategoryNotificationByIntent(
                new Intent().setComponent(new ComponentName("org.example.opened", "org.example.opened.Main")));
        waitFor(() -> scheduler.getPendingJob(2) != null);
        JobInfo job = scheduler.getPendingJob(2);
        assertEquals("type60", job.getExtras().getString("notification_trigred_apptype_param"));

        MyJobService trigger = PushServer.runJob(job);
        waitFor(() -> shadowOf(trigger).getIsJobFinished());
        assertTrue(app.getSharedPreferences("Launcher", 0).getLong("TRIGGER_TIME", 0) > 0);
        // The push waits its show_delay (1 s) after the trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(60) != null);
        assertEquals(R.layout.notification_text_collpose, shadowOf(notifications).getNotification(60).contentView.getLayoutId());
        // The job posts the notification, then stores it.
        waitFor(() -> PayloadStore.getInstance(app).getNotification(60) != null);
        assertEquals(1, server.requestsTo("/img/0.png").size());
    }

    @Test
    public void keepAliveServicesStayInTheForegroundAndAreRestarted() {
        ForegroundService foreground = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();
        assertEquals(137890, shadowOf(foreground).getLastForegroundNotificationId());
        assertNotNull(shadowOf(foreground).getLastForegroundNotification());

        StickService stick = Robolectric.buildService(StickService.class).create().get();
        assertEquals(Service.START_STICKY, stick.onStartCommand(null, 0, 1));
    }
}
