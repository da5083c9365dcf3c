package com.ralsalia.calculator.cc;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对外接口类
 */
public class CloudControl {

    /**
     * 云控更新
     * @param context
     */
    public static void update(Context context) {
        // This returns at once; the fetch finishes later on a background thread.
        CCUpdate.update(context);
    }

    /**
     * 获取云控开关
     * @param context
     * @param type 开关类型
     * @return true开，false关
     */
    public static boolean getBoolean(Context context, CCType.CCBooleanType type) {
        // The switch is read from the config most recently stored by update.
        return CCManager.getInstance().getResultBoolean(context, type);
    }

    /**
     * 获取Json对象 一般用于更新
     * @param context
     * @param type
     * @return json对象
     */
    public static JSONObject getJson(Context context, CCType.CCJsonType type) {
        // Used mainly for the update type.
        return CCManager.getInstance().getResultJson(context, type);
    }

    /**
     * 获取Json对象集合 一般用于广告
     * @param context
     * @param type
     * @return json对象集合
     */
    public static JSONArray getJsonArray(Context context, CCType.CCJsonArrayType type) {
        // Used mainly for ad lists.
        return CCManager.getInstance().getResultJsonArray(context, type);
    }
}
