package push.lib.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayloadStoreTest {

    /** A push as the server sends it; the messages list may come as an array or, from FCM, as text. */
    private static final String PUSH = "{\"id_notif\":7,\"title\":\"Try these\",\"content\":\"New games\","
            + "\"channel_id\":\"recommend\",\"notification_type\":\"8\",\"sub_type\":2,\"app_type\":\"game\","
            + "\"lockscreen_display\":\"true\",\"end_time\":\"2099-01-01 00:00:00\",\"need_trigger\":\"yes\","
            + "\"messages\":\"[{\\\"appPackage\\\":\\\"com.example.chess\\\",\\\"appName\\\":\\\"Chess\\\","
            + "\\\"pic\\\":\\\"http://img.example/chess.png\\\"},{\\\"appPackage\\\":\\\"com.example.go\\\"}]\"}";

    @Test
    public void savedPushSurvivesTheStoreRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        PayloadStore store = PayloadStore.getInstance(context);
        store.savePush(PushNotification.fromJson(JSON.parseObject(PUSH)));

        List<String> appTypes = store.getNotificationAppTypes("com.example.go");
        assertEquals(Collections.singletonList("game"), appTypes);
        assertEquals(Collections.emptyList(), store.getNotificationAppTypes("com.example"));

        PushNotification push;
        try (Cursor cursor = store.dbHelper.getReadableDatabase().query("push", null, "app_type = ?",
                new String[]{appTypes.get(0)}, null, null, "id_notif desc")) {
            cursor.moveToNext();
            push = new PushNotification(cursor);
        }
        assertEquals(Integer.valueOf(7), push.id);
        assertEquals("Try these", push.title);
        assertEquals(PushNotification.PushType.NOTIF_DROPDOWN_SURVERY, push.type);
        assertEquals(PushNotification.PushSubType.DOWNLOAD, push.subType);
        assertEquals("true", push.lockscreenDisplay);
        assertEquals("2099-01-01 00:00:00", push.endTime);
        assertEquals(2, push.messages.size());
        assertEquals("Chess", push.messages.get(0).getAppName());
        assertEquals("http://img.example/chess.png", push.messages.get(0).getPic());
        assertEquals("", push.surveyMode);
    }

    @Test
    public void shownPushIsFoundUpdatedAndDeletedByIdAndPackage() {
        Context context = RuntimeEnvironment.getApplication();
        PayloadStore store = PayloadStore.getInstance(context);
        PushNotification shown = PushNotification.fromJson(JSON.parseObject(PUSH));
        store.dbHelper.getWritableDatabase().insert("notification", null, shown.toContentValues());

        PushNotification found = store.findNotificationByPackage("com.example.chess");
        assertEquals(Integer.valueOf(7), found.id);
        assertNull(store.findNotificationByPackage("com.example"));

        found.messages.get(0).setStatus(13);
        assertEquals(1, store.update(found));
        assertEquals(13, store.getNotification(7).messages.get(0).getStatusCode());

        assertEquals(1, store.delete(7));
        assertNull(store.getNotification(7));
    }
}
