package push.lib.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.library.firebase.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The push library's SQLite store. Table "notification" holds the pushes that were shown, table
 * "push" the pushes saved to be shown later, when an app they name is opened. Both tables have
 * the columns of {@link PushNotification#toContentValues()}, keyed by id_notif.
 */
public class PayloadStore {

    private static final String COLUMNS = "(id_notif INTEGER PRIMARY KEY, title TEXT, content TEXT,"
            + " channel_id TEXT, lockscreen_display TEXT, survey_mode TEXT, start_time TEXT,"
            + " end_time TEXT, show_delay TEXT, max_interval TEXT, need_trigger TEXT,"
            + " auto_download TEXT, persistent TEXT, app_type TEXT, notification_type INTEGER,"
            + " sub_type INTEGER, messages TEXT)";

    private static PayloadStore instance;

    public final SQLiteOpenHelper dbHelper;

    private PayloadStore(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "push_payload.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE notification " + COLUMNS);
                db.execSQL("CREATE TABLE push " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized PayloadStore getInstance(Context context) {
        if (instance == null) instance = new PayloadStore(context.getApplicationContext());
        return instance;
    }

    public PushNotification getNotification(int id) {
        List<PushNotification> found = query("notification", "id_notif = ?", String.valueOf(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Keeps a push to be shown when an app it names is opened; a push with the same id is replaced. */
    public void savePush(PushNotification push) {
        dbHelper.getWritableDatabase().insertWithOnConflict("push", null, push.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The newest shown push with a message for this package, or null. */
    public PushNotification findNotificationByPackage(String packageName) {
        for (PushNotification push : query("notification", "messages like ?", "%" + packageName + "%")) {
            if (names(push, packageName)) return push;
        }
        return null;
    }

    public int update(PushNotification push) {
        return dbHelper.getWritableDatabase().update("notification", push.toContentValues(),
                "id_notif = ?", new String[]{String.valueOf(push.id)});
    }

    public int delete(int id) {
        return dbHelper.getWritableDatabase().delete("notification", "id_notif = ?",
                new String[]{String.valueOf(id)});
    }

    /** The app types (keys of the table "push") of the saved pushes that name this package. */
    public List<String> getNotificationAppTypes(String packageName) {
        List<String> appTypes = new ArrayList<>();
        for (PushNotification push : query("push", "messages like ?", "%" + packageName + "%")) {
            if (names(push, packageName) && !appTypes.contains(push.appType)) appTypes.add(push.appType);
        }
        return appTypes;
    }

    private static boolean names(PushNotification push, String packageName) {
        if (push.messages == null) return false;
        for (Message message : push.messages) {
            if (packageName.equals(message.getAppPackage()) || packageName.equals(message.getOpenConfigure())) {
                return true;
            }
        }
        return false;
    }

    private List<PushNotification> query(String table, String selection, String arg) {
        List<PushNotification> found = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query(table, null, selection,
                new String[]{arg}, null, null, "id_notif DESC")) {
            while (cursor.moveToNext()) {
                found.add(new PushNotification(cursor));
            }
        }
        return found;
    }
}
