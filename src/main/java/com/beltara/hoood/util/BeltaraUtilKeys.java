/*
 * Holds the shared string and int constants that name stored objects, payload keys, resource
 * names, notification channels and dotted action names, so every class reads the same spelling.
 * Because every field is a static final compile-time constant, Java copies its value into each
 * class that uses it, so changing one means recompiling those classes too.
 */
package com.beltara.hoood.util;

public class BeltaraUtilKeys {

    /**
     * These three values have no leading dot, unlike the action constants further down, so each is
     * a complete string by itself.
     */
    public static final String BELTARA_OBJECT = "beltara_object";
    public static final String TOKEN = "token";
    public static final String BELTARA_USER_NOTIFICATION_OBJECT = "beltara_user_notification_object";

    /**
     * A payload field is only read when the key matches the sender's spelling exactly, including
     * case, because JSON keys are case-sensitive; the constant name is just a label.
     */
    public static final String JSON_KEY_BODY = "body";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_DISTANCE = "distance";
    public static final String JSON_KEY_ICON = "icon";
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_SILENT = "silent";
    public static final String JSON_KEY_TAG = "tag";
    public static final String JSON_KEY_RENOTIFY = "renotify";
    public static final String JSON_KEY_VIBRATE = "vibrate";
    public static final String JSON_KEY_NOTIFICATION = "notification";
    public static final String JSON_KEY_SOUND = "sound";
    /**
     * From here many values are short codes that differ from their constant names, such as STYLE
     * holding st and GEOFENCE holding gl, so search by value, not by name, when tracing a payload
     * field.
     */
    public static final String JSON_KEY_STYLE = "st";
    public static final String JSON_KEY_A_COLOR = "ac";
    public static final String JSON_KEY_T_COLOR = "tc";
    public static final String JSON_KEY_D_COLOR = "dc";
    public static final String JSON_KEY_CL = "cl";
    public static final String JSON_KEY_GEOFENCE = "gl";
    public static final String JSON_KEY_EL = "el";
    public static final String JSON_KEY_IMAGE = "image";
    public static final String JSON_KEY_ACTIONS = "actions";
    public static final String JSON_KEY_ACTION = "action";
    public static final String JSON_KEY_BEACON = "bl";
    public static final String JSON_KEY_BEACON_ACTIVE = "bla";
    public static final String JSON_KEY_ADEX = "adex";
    public static final String JSON_KEY_ED = "ed";
    public static final String JSON_KEY_MM_INDICATOR = "in";
    public static final String JSON_KEY_MM_A_N = "an";
    public static final String JSON_KEY_MM_A_P = "ap";
    /**
     * Distinct constants must keep distinct values, since two names sharing one string would read
     * the same field.
     */
    public static final String JSON_KEY_A = "a";
    public static final String JSON_KEY_N = "n";
    public static final String JSON_KEY_C = "c";
    public static final String JSON_KEY_I = "i";
    public static final String JSON_KEY_TID = "tid";
    public static final String JSON_KEY_S = "s";
    public static final String JSON_KEY_R = "r";
    public static final String JSON_KEY_T = "t";
    public static final String JSON_KEY_P = "p";
    public static final String JSON_KEY_IID = "ii";
    public static final String JSON_KEY_V = "v";
    public static final String JSON_KEY_E = "e";
    public static final String JSON_KEY_O = "o";
    public static final String JSON_KEY_URL = "url";

    /**
     * These are resource names, meant to be paired with the type strings below. ICON_DEFAULT and
     * ICON are separate names, so they can resolve to different resources.
     */
    public static final String NOTIFICATION_ICON_DEFAULT = "ic_launcher_background";
    public static final String NOTIFICATION_ICON = "beltara_nc_icon";
    public static final String NOTIFICATION_NAME_COLOR = "beltara_nc_name_color";
    public static final String NOTIFICATION_TITLE_COLOR = "beltara_nc_title_color";
    public static final String NOTIFICATION_TEXT_COLOR = "beltara_nc_text_color";
    /**
     * These are type strings, color, drawable and raw, not resource names, so each goes together
     * with one of the names above.
     */
    public static final String NOTIFICATION_IDENTIFIER_COLOR = "color";
    public static final String NOTIFICATION_IDENTIFIER_DRAWABLE = "drawable";
    public static final String NOTIFICATION_IDENTIFIER_RAW = "raw";
    public static final String NOTIFICATION_MULTIMESSAGE_INDICATOR = "beltara_multimessage_indicator";
    public static final String NOTIFICATION_MULTIMESSAGE_ARROW_NEXT = "beltara_multimessage_arrow_next";
    public static final String NOTIFICATION_MULTIMESSAGE_ARROW_PREVIOUS = "beltara_multimessage_arrow_previous";

    /**
     * There are two channel sets, normal and silent. Each silent value is its normal value plus a
     * suffix, so the two ids differ, and they must stay different for the sets to remain separate.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "Beltara Push";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Beltara push notification channel";
    /**
     * The id starts with a dot, so on its own it is only a suffix and needs a prefix joined in
     * front of it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = ".beltara.notification.channel.id";

    public static final String NOTIFICATION_CHANNEL_NAME_SILENT = "Beltara Push Silent";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION_SILENT = "Beltara push notification silent channel";
    public static final String NOTIFICATION_CHANNEL_ID_SILENT = ".beltara.notification.channel.id.silent";

    /**
     * Every action name here starts with a dot and, like the channel ids, is a suffix. The YES, NO
     * and CUSTOM values spell BUTTON_ACTION even though their constant names omit BUTTON.
     */
    public static final String BELTARA_NOTIFICATION_CLICK = ".BELTARA_NOTIFICATION_CLICK";
    public static final String BELTARA_NOTIFICATION_RECEIVED = ".BELTARA_NOTIFICATION_RECEIVED";
    public static final String BELTARA_NOTIFICATION_DISMISSED = ".BELTARA_NOTIFICATION_DISMISSED";
    public static final String BELTARA_NOTIFICATION_TOKEN = ".BELTARA_NOTIFICATION_TOKEN";
    public static final String BELTARA_NOTIFICATION_ID = ".BELTARA_NOTIFICATION_ID";
    public static final String BELTARA_NOTIFICATION_ACTION_CLICK = ".BELTARA_NOTIFICATION_ACTION_CLICK";
    public static final String BELTARA_NOTIFICATION_ACTION_DELETE = ".BELTARA_NOTIFICATION_ACTION_DELETE";
    public static final String BELTARA_NOTIFICATION_ACTION_BUTTONS = ".BELTARA_NOTIFICATION_ACTION_BUTTONS";
    public static final String BELTARA_NOTIFICATION_CUSTOM_ACTION = ".BELTARA_NOTIFICATION_CUSTOM_ACTION";
    public static final String BELTARA_NOTIFICATION_ACTION_YES = ".BELTARA_NOTIFICATION_BUTTON_ACTION_YES";
    public static final String BELTARA_NOTIFICATION_ACTION_NO = ".BELTARA_NOTIFICATION_BUTTON_ACTION_NO";
    public static final String BELTARA_NOTIFICATION_ACTION_CUSTOM = ".BELTARA_NOTIFICATION_BUTTON_ACTION_CUSTOM";
    public static final String BELTARA_NOTIFICATION_USER = ".BELTARA_NOTIFICATION_USER";
    public static final String BELTARA_NOTIFICATION_MULTI_MESSAGE_RECEIVED = ".BELTARA_NOTIFICATION_MULTI_MESSAGE_RECEIVED";
    public static final String BELTARA_NOTIFICATION_ACTION_MULTI_MESSAGE = ".BELTARA_NOTIFICATION_ACTION_MULTI_MESSAGE";

    /**
     * These extra names have no dot, and the three multi-message ones share the beltara_m_m_
     * prefix.
     */
    public static final String BELTARA_CUSTOM_ACTION = "beltara_custom_action";
    public static final String BELTARA_ACTION_BUTTONS = "beltara_action_buttons";
    public static final String BELTARA_MULTI_MESSAGE_EXTRAS = "beltara_m_m_extras";
    public static final String BELTARA_MULTI_MESSAGE_DIRECTION = "beltara_m_m_direction";
    public static final String BELTARA_MULTI_MESSAGE_INDEX = "beltara_m_m_index";

    /**
     * A fixed job id; because it is inlined at compile time, every caller compiled against this
     * class uses 764.
     */
    public static final int BELTARA_GL_JOB_ID = 764;
    /**
     * Direction codes: 1 means previous and 2 means next, so a reader that gets 0, for example a
     * default for a missing value, matches neither.
     */
    public static final int BELTARA_MULTI_MESSAGE_PREVIOUS = 1;
    public static final int BELTARA_MULTI_MESSAGE_NEXT = 2;
}
