package push.lib.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravimex.library.R;
import com.bravimex.library.firebase.Message;

import java.util.ArrayList;
import java.util.List;

import push.lib.core.JobHelper;

/**
 * A push as the server and FCM send it (snake_case keys) and as {@link PayloadStore} keeps it:
 * the same column names in the tables "notification" and "push".
 */
public class PushNotification implements Cloneable {

    /** The notification types, in the order the renderer switches on; value is the wire value. */
    public enum PushType {
        NOTIF_TEXT(1),
        NOTIF_SWITCH_IMAGES(2),
        NOTIF_DROPDOWN_IMAGES(3),
        NOTIF_DROPDOWN_GRID_DOWNLOAD(4),
        NOTIF_DROPDOWN_SURVERY(8),
        NOTIF_TITLE_PIC_AND_TEXT(5),
        NOTIF_TITLE_SINGLE_PRODUCT(6),
        NOTIF_TITLE_MIXED(7);

        public final int value;

        PushType(int value) {
            this.value = value;
        }

        public static PushType fromValue(int value) {
            for (PushType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /** What a click does; value is the wire value (1, 2 and 4 carry an app package). */
    public enum PushSubType {
        OPEN_APP(1),
        DOWNLOAD(2),
        OPEN_H5(3),
        OPEN_H5_AND_DOWNLOAD(4),
        SURVEY(5);

        public final int value;

        PushSubType(int value) {
            this.value = value;
        }

        public static PushSubType fromValue(int value) {
            for (PushSubType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /** Maps the payload's channel_id (a channel group) to a notification channel of the app. */
    public static class ChannelHelper {
        public static final String CHANNEL_RECOMMEND = "push_recommend";
        public static final String CHANNEL_SURVEY = "push_survey";

        /** The channel for a group, or null for a group the app has no channel for. */
        public static String getChannelId(String group) {
            if ("recommend".equals(group)) return CHANNEL_RECOMMEND;
            if ("survey".equals(group)) return CHANNEL_SURVEY;
            return null;
        }

        public static String getChannelName(Context context, String channelId) {
            if (CHANNEL_SURVEY.equals(channelId)) {
                return context.getString(R.string.push_channel_survey);
            }
            return context.getString(R.string.push_channel_recommend);
        }
    }

    public Integer id;
    public String packageName;
    public String title;
    public String content;
    public String channelId = "";
    public String lockscreenDisplay = "";
    public String surveyMode = "";
    public String startTime = "";
    public String endTime = "";
    public String showDelay = "";
    public String maxInterval = "";
    public String needTrigger = "";
    public String autoDownload = "";
    public String persistent = "";
    public String appType = "";
    public PushType type;
    public PushSubType subType;
    public List<Message> messages;

    /** A push that stands for one app, as the hit trackers send it; the caller sets the id. */
    public PushNotification(String packageName) {
        this.packageName = packageName;
    }

    /** A row of the table "notification" or "push". */
    public PushNotification(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id_notif"));
        title = string(cursor, "title");
        content = string(cursor, "content");
        channelId = string(cursor, "channel_id");
        lockscreenDisplay = string(cursor, "lockscreen_display");
        surveyMode = string(cursor, "survey_mode");
        startTime = string(cursor, "start_time");
        endTime = string(cursor, "end_time");
        showDelay = string(cursor, "show_delay");
        maxInterval = string(cursor, "max_interval");
        needTrigger = string(cursor, "need_trigger");
        autoDownload = string(cursor, "auto_download");
        persistent = string(cursor, "persistent");
        appType = string(cursor, "app_type");
        type = PushType.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("notification_type")));
        subType = PushSubType.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("sub_type")));
        String text = cursor.getString(cursor.getColumnIndexOrThrow("messages"));
        messages = text == null ? null : new ArrayList<>(JSON.parseArray(text, Message.class));
    }

    private static String string(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    public static PushNotification fromJson(JSONObject json) {
        PushNotification push = new PushNotification((String) null);
        push.id = JobHelper.getInt(json, "id_notif");
        push.title = json.getString("title");
        push.content = json.getString("content");
        push.channelId = JobHelper.getString(json, "channel_id");
        push.lockscreenDisplay = JobHelper.getString(json, "lockscreen_display");
        push.surveyMode = JobHelper.getString(json, "survey_mode");
        push.startTime = JobHelper.getString(json, "start_time");
        push.endTime = JobHelper.getString(json, "end_time");
        push.showDelay = JobHelper.getString(json, "show_delay");
        push.maxInterval = JobHelper.getString(json, "max_interval");
        push.needTrigger = JobHelper.getString(json, "need_trigger");
        push.autoDownload = JobHelper.getString(json, "auto_download");
        push.persistent = JobHelper.getString(json, "persistent");
        push.appType = JobHelper.getString(json, "app_type");
        push.type = PushType.fromValue(JobHelper.getInt(json, "notification_type"));
        push.subType = PushSubType.fromValue(JobHelper.getInt(json, "sub_type"));
        // FCM data carries every value as a string, the server sends an array: both are read.
        JSONArray array = json.getJSONArray("messages");
        if (array != null) {
            push.messages = new ArrayList<>(array.toJavaList(Message.class));
        }
        return push;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_notif", id);
        values.put("title", title);
        values.put("content", content);
        values.put("channel_id", channelId);
        values.put("lockscreen_display", lockscreenDisplay);
        values.put("survey_mode", surveyMode);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("show_delay", showDelay);
        values.put("max_interval", maxInterval);
        values.put("need_trigger", needTrigger);
        values.put("auto_download", autoDownload);
        values.put("persistent", persistent);
        values.put("app_type", appType);
        values.put("notification_type", type == null ? 0 : type.value);
        values.put("sub_type", subType == null ? 0 : subType.value);
        values.put("messages", messages == null ? null : JSON.toJSONString(messages));
        return values;
    }

    @Override
    protected PushNotification clone() {
        try {
            return (PushNotification) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
