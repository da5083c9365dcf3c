package com.bravimex.library.firebase;

import static com.bravimex.library.PushServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravimex.ShortcutAdsUtils;
import com.bravimex.library.LibraryManager;
import com.bravimex.library.PushServer;
import com.bravimex.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;
import push.lib.core.data.PushUtils;
import push.lib.core.data.SelectionState;

/** The push library's jobs that ask the push server: the shortcut offer, journeys, and the buttons of a shown push. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private Application app;
    private JobScheduler scheduler;
    private NotificationManager notifications;
    private PushServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new PushServer().answer("/push/recordHit", "");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The text a view of the shown notification's expanded layout holds. */
    static String expandedText(NotificationManager notifications, int id, int viewId) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return ((TextView) notification.bigContentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(viewId)).getText().toString();
    }

    @Test
    public void shortcutOfferIsFetchedKeptAndHandedToTheLauncher() {
        server.answer("/icon.png", PushServer.IMAGE).answer("/push/offer", "[{\"id\":\"ad1\",\"pkg\":\"org.example.shop\","
                + "\"url\":\"https://shop.example/\",\"title\":\"Shop\",\"md5\":\"m1\",\"iconUrl\":\"" + server.url("/icon.png")
                + "\",\"shortcutId\":\"ad1\"}]");
        app.getSharedPreferences("com.android.launcher3.prefs", 0).edit().remove("ads_data").commit();
        PushUtils.scheduleNotificationJobs(app);

        PushServer.runJob(scheduler.getPendingJob(PushUtils.ADS_JOB_ID));
        waitFor(() -> offer() != null);
        Intent offer = offer();
        assertEquals("ad1", offer.getStringExtra("shortcutId"));
        assertTrue(server.requestsTo("/push/offer").get(0).contains("pkg=com.ralsalia.calculator"));
        assertEquals("org.example.shop", LibraryManager.getInstance(app).getAdsPair().first);

        // The launcher's receiver turns the broadcast into an install-shortcut request.
        Intent shortcut = ShortcutAdsUtils.getAdsIntent(app, offer);
        assertEquals("Shop", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Uri.parse("https://shop.example/"), open.getData());
        assertTrue(ShortcutAdsUtils.isAds(open));
    }

    private Intent offer() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_ADV".equals(sent.getAction())) return sent;
        }
        return null;
    }

    @Test
    public void journeyPushesAreShownNowOrKeptForLater() {
        server.answer("/push/findUserJourneyMessage", "[" + PushServer.push(110, 1, 3, "no", "org.example.news")
                + "," + PushServer.push(111, 1, 3, "yes", "org.example.maps") + "]");
        PushUtils.scheduleNotificationJobs(app);
        waitFor(() -> scheduler.getPendingJob(PushUtils.JOURNEY_JOB_ID) != null);

        PushServer.runJob(scheduler.getPendingJob(PushUtils.JOURNEY_JOB_ID));
        waitFor(() -> shadowOf(notifications).getNotification(110) != null);
        String request = server.requestsTo("/push/findUserJourneyMessage").get(0);
        assertTrue(request, request.startsWith("POST") && request.contains("vfcm=") && request.contains("server_time="));
        assertEquals("Push 110", expandedText(notifications, 110, R.id.expand_title_tv));
        waitFor(() -> PayloadStore.getInstance(app).getNotificationAppTypes("org.example.maps").contains("type111"));
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void carouselAndSurveyButtonsRunTheirJob() throws InterruptedException {
        // Next on the last picture of a carousel shows the first one again.
        PushNotification carousel = PushNotification.fromJson(JSON.parseObject(
                PushServer.push(120, 2, 3, "no", "org.example.a", "org.example.b", "org.example.c")));
        PushServer.show(carousel, 2, false);
        assertEquals("Message 2", expandedText(notifications, 120, R.id.expand_desc_content_tv));
        press("NEXT_ACTION", 120, 2);
        waitFor(() -> "Message 0".equals(expandedText(notifications, 120, R.id.expand_desc_content_tv)));

        // A survey: an answer is picked, then the answers are sent and the survey goes away.
        server.answer("/push/recordSurvey", "ok");
        PushNotification survey = PushNotification.fromJson(JSON.parseObject(
                PushServer.push(121, 8, 5, "no", "org.example.a", "org.example.b", "org.example.c")));
        PushServer.show(survey, 0, false);
        press("SELECTED_ACTION", 121, 1);
        waitFor(() -> SelectionState.getInstance().getSelection(121).get(1));
        MyJobService submit = press("SURVEY_ACTION", 121, 0);
        waitFor(() -> !server.requestsTo("/push/recordSurvey").isEmpty());
        String answers = server.requestsTo("/push/recordSurvey").get(0);
        assertTrue(answers, answers.endsWith(" ids=101&"));
        assertNull(shadowOf(notifications).getNotification(121));
        waitFor(() -> shadowOf(submit).getIsJobFinished());

        // With no network the answers are not sent: a toast says so and the job still ends.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyJobService offline = press("SURVEY_ACTION", 121, 0);
        waitFor(() -> app.getString(R.string.notification_survery_network_tips).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shadowOf(offline).getIsJobFinished());
        assertEquals(1, server.requestsTo("/push/recordSurvey").size());
    }

    /** A button of the notification: its broadcast, then the job the receiver schedules. */
    private MyJobService press(String action, int id, int index) {
        new MyFirebaseMessagingService.NotificationReceiver().onReceive(app, new Intent(app, MyFirebaseMessagingService.NotificationReceiver.class)
                .setAction(action).putExtra("notification_id_param", id).putExtra("current_index_param", index));
        JobInfo job = scheduler.getPendingJob(3);
        assertNotNull(job);
        assertEquals(action, job.getExtras().getString("action"));
        return PushServer.runJob(job);
    }
}
