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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bravimex.library.PushServer;
import com.bravimex.library.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import push.lib.core.data.DownloadQueue;
import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;

/** What the buttons and the swipe of a shown push do (the PendingIntents MyJobService builds). */
@RunWith(RobolectricTestRunner.class)
public class HandleNotificationServiceTest {

    private Application app;
    private NotificationManager notifications;
    private PushServer server;
    private HandleNotificationService service;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new PushServer().answer("/push/recordHit", "");
        service = Robolectric.buildService(HandleNotificationService.class).create().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A push on screen, as MyJobService keeps it. */
    private PushNotification shown(int id, int type, int subType, String... packages) {
        PushNotification push = PushNotification.fromJson(JSON.parseObject(PushServer.push(id, type, subType, "no", packages)));
        push.persistent = "no";
        PayloadStore.getInstance(app).dbHelper.getWritableDatabase().insert("notification", null, push.toContentValues());
        notifications.notify(id, new Notification());
        return push;
    }

    private void handle(String action, int id, String... extras) {
        Intent intent = new Intent(app, HandleNotificationService.class).setAction(action).putExtra("notification_id_param", id);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        service.onHandleIntent(intent);
    }

    private static Bundle lastEvent() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        return analytics.events.get(analytics.events.size() - 1);
    }

    @Test
    public void clicksOpenTheLinkTheAppOrTheStoreAndAreTracked() {
        shown(80, 1, 3, "org.example.news");
        handle("OPEN_URI_ACTION", 80, "openUrl_param", "https://example.org/0", "notification_action_param", "open");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/0"), opened.getData());
        assertEquals("notification_action", lastEvent().getString("name"));
        assertEquals("80", lastEvent().getString("id_notif"));

        // An installed app opens through its launcher activity, and the push goes away.
        shown(81, 1, 1, "org.example.game");
        PackageInfo game = new PackageInfo();
        game.packageName = "org.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("org.example.game", "org.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        handle("OPEN_APPLICATION_ACTION", 81, "packageName_param", "org.example.game", "notification_appname_param", "Game");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf(notifications).getNotification(81));
        assertEquals("startup", lastEvent().getString("notification_action"));

        // One that is gone is told with a toast.
        handle("OPEN_APPLICATION_ACTION", 81, "packageName_param", "org.example.gone");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_open_app_error_tips), ShadowToast.getTextOfLatestToast());

        // A download goes to the store and waits in the queue for the app's install.
        shown(82, 6, 2, "org.example.chess");
        handle("DOWNLOAD_APK_ACTION", 82);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse("market://details?id=org.example.chess"), store.getData());
        assertEquals("82", DownloadQueue.getInstance().items.get(DownloadQueue.getInstance().items.size() - 1).getNotificationId());
        assertNull(shadowOf(notifications).getNotification(82));

        waitFor(() -> server.hits("11").size() == 2 && server.hits("15").size() == 1);
        assertTrue(server.hits("15").get(0).contains("pkg=org.example.game"));
    }

    @Test
    public void dismissRemovesThePushAndASwipeForgetsAPushThatIsNotKept() {
        shown(90, 6, 1, "org.example.game", "org.example.chess");
        handle("DISMISS_ACTION", 90);
        assertNull(shadowOf(notifications).getNotification(90));
        assertEquals("notification_dismiss", lastEvent().getString("name"));
        waitFor(() -> server.hits("12").size() == 2);

        shown(91, 1, 3, "org.example.news");
        handle("NOTIFICATION_CANCEL_ACTION", 91);
        assertNull(PayloadStore.getInstance(app).getNotification(91));
        // A download push stays: its app's install is still to be reported.
        shown(92, 1, 2, "org.example.news");
        handle("NOTIFICATION_CANCEL_ACTION", 92);
        assertNotNull(PayloadStore.getInstance(app).getNotification(92));
    }
}
