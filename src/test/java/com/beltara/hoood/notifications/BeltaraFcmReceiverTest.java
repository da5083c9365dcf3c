package com.beltara.hoood.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.beltara.hoood.BeltaraBackEnd;
import com.beltara.hoood.BeltaraContextProvider;
import com.beltara.hoood.BeltaraHoood;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeltaraFcmReceiverTest {

    private static final String APP_RECEIVER = "com.cyratra.android.plus.notifications.push.BeltaraPushReceiver";
    private static final String APP_ACTIONS = "com.cyratra.android.plus.notifications.push";

    private Application app;
    private NotificationManager notifications;
    private BeltaraBackEnd backEnd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        backEnd = new BeltaraBackEnd();
        backEnd.serve("/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/placeholder.png")));
        Robolectric.setupContentProvider(BeltaraContextProvider.class, "com.ralsalia.calculator.BeltaraContextProvider");
        BeltaraHoood.push();
    }

    @After
    public void tearDown() {
        backEnd.close();
    }

    /** A rates message with a link and two buttons, as Firebase hands it to the service. */
    private RemoteMessage ratesMessage() throws Exception {
        JSONObject body = new JSONObject()
                .put("body", "EUR is up 2%")
                .put("icon", backEnd.url("/icon.png"))
                .put("data", new JSONObject().put("url", "https://rates.example/eur"))
                .put("actions", new JSONArray()
                        .put(new JSONObject().put("title", "Open").put("url", "https://rates.example/open"))
                        .put(new JSONObject().put("title", "Later")));
        JSONObject notification = new JSONObject().put("title", "Rates updated").put("n", body);
        return new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("notification", notification.toString())
                .build();
    }

    private Notification deliver(RemoteMessage message) {
        Robolectric.buildService(BeltaraFcmReceiver.class).create().get().onMessageReceived(message);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void press(android.app.PendingIntent pendingIntent) {
        new BeltaraNotificationActions().onReceive(app, shadowOf(pendingIntent).getSavedIntent());
    }

    @Test
    public void messageIsRecognisedParsedShownAndHandedToTheAppReceiver() throws Exception {
        RemoteMessage message = ratesMessage();
        assertTrue(BeltaraHoood.notification().isBeltaraMessage(message));

        Notification shown = deliver(message);

        assertEquals("com.ralsalia.calculator.beltara.notification.channel.id", shown.getChannelId());
        assertEquals("Rates updated", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.contentView);
        assertNotNull(shown.bigContentView);
        assertEquals(2, shown.actions.length);
        assertEquals("Later", shown.actions[1].title.toString());
        backEnd.take("GET", "/icon.png", null);

        Intent received = lastBroadcast();
        assertEquals(APP_ACTIONS + ".BELTARA_NOTIFICATION_RECEIVED", received.getAction());
        assertEquals(APP_RECEIVER, received.getComponent().getClassName());
        BeltaraNotificationObject object = received.getParcelableExtra("beltara_object");
        assertEquals("Rates updated", object.getTitle());
        assertEquals("EUR is up 2%", object.getDescription());
        assertEquals("https://rates.example/eur", object.getUrl());
    }

    @Test
    public void notificationActionsOpenTheLinkPressButtonsAndDismiss() throws Exception {
        Notification shown = deliver(ratesMessage());

        press(shown.contentIntent);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://rates.example/eur"), browser.getData());
        assertEquals(APP_ACTIONS + ".BELTARA_NOTIFICATION_CLICK", lastBroadcast().getAction());

        // The first button opens its own link and closes the notification.
        press(shown.actions[0].actionIntent);
        assertEquals(Uri.parse("https://rates.example/open"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, shadowOf(notifications).size());

        // The second has no link: it only tells the app the message was dismissed.
        press(shown.actions[1].actionIntent);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(APP_ACTIONS + ".BELTARA_NOTIFICATION_DISMISSED", lastBroadcast().getAction());

        shadowOf(app).clearBroadcastIntents();
        press(shown.deleteIntent);
        assertEquals(APP_ACTIONS + ".BELTARA_NOTIFICATION_DISMISSED", lastBroadcast().getAction());
        assertEquals(APP_RECEIVER, lastBroadcast().getComponent().getClassName());
    }
}
