/*
 * Decides whether a remotely configured feature applies to this device and returns its config. A
 * single instance is built when the class is first used, which parses the stored config string
 * once; CCType then reads sections of that JSON by enum type. Each query method fetches its
 * section and runs isSupport, which checks the Enabled flag, the device exclusion lists, the
 * strategy, then a percentage roll. For JSON types, accepted entries then pass through the
 * factory's result transformer.
 */
package com.ralsalia.calculator.cc;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.cc.util.LogUtils;
import com.ralsalia.calculator.cc.util.PreferenceUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCManager {

    /**
     * Created eagerly, so any use of the class, including CCType calling getCCJson, first loads
     * the stored config.
     */
    private static CCManager instance = new CCManager();
    private static JSONObject ccJson;
    public static final String TAG = "CC_LOG";


    private CCManager() {
        setCCJson(PreferenceUtils.getFMCC());
    }

    static CCManager getInstance() {
        return instance;
    }

    static JSONObject getCCJson() {
        return ccJson;
    }

    /**
     * Empty or unparseable input leaves the previous config in place; a parse failure is only
     * printed.
     */
    static void setCCJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                ccJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param context
     * @param type      枚举CCBooleanType，结构同json
     * @return true or false
     */
    boolean getResultBoolean(Context context, CCType.CCBooleanType type) {
        // Boolean types return only the isSupport verdict; the config itself is not transformed.
        JSONObject json = CCType.getJson(type);
        return isSupport(json, type, context);
    }

    /**
     * @param context
     * @param type    枚举CCJsonType，返回改变后的json
     * @return null or json
     */
    JSONObject getResultJson(Context context, CCType.CCJsonType type) {
        JSONObject json = CCType.getJson(type);
        // Returns null when the config is gated out, and also when the transformer gives null.
        if (!isSupport(json, type, context)) {
            return null;
        }
        JSONObject res = CCFactory.getResult(type).getResult(json);
        if (res == null) {
            LogUtils.i(TAG, "fail--- type:" + type + ", Result is null");
        } else {
            LogUtils.i(TAG, "ok--- type:" + type + ", Result=" + res.toString());
        }
        return res;
    }

    /**
     * @param context
     * @param type    枚举CCJsonArrayType
     * @return jsonarray.get(i) = json
     */
    JSONArray getResultJsonArray(Context context, CCType.CCJsonArrayType type) {
        JSONArray jsonArray = CCType.getJsonArray(type);
        if (jsonArray == null || jsonArray.length() <= 0) {
            LogUtils.i(TAG, "fail--- type:" + type + ", local data is null");
            return null;
        }
        JSONArray result = null;
        // Each array entry is gated and transformed on its own. An entry that fails to parse is
        // skipped, and null is returned rather than an empty array when no entry passes.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                if (isSupport(json, type, context)) {
                    JSONObject res = CCFactory.getResult(type).getResult(json);
                    if (res != null) {
                        if (result == null) {
                            result = new JSONArray();
                        }
                        result.put(res);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            LogUtils.i(TAG, "fail--- type:" + type + ", Result is null");
        } else {
            LogUtils.i(TAG, "ok--- type:" + type + ", Result=" + result.toString());
        }
        return result;
    }

    /**
     * Checks run in order and stop at the first failure, so the strategy and frequency are
     * consulted only for enabled configs that do not exclude this device.
     */
    private boolean isSupport(JSONObject json, Object type, Context context) {
        boolean match = false;
        if (json == null) {
            LogUtils.i(TAG, "fail--- type:" + type + ", local data is null");
        } else if (!json.optBoolean("Enabled", false)) {
            LogUtils.i(TAG, "fail--- type:" + type + ", enabled = false");
        } else if (isMatchV(json, context)) {
            LogUtils.i(TAG, "fail--- type:" + type + ", isMatchV = true");
        } else if (!CCFactory.getStrategy(type).isStrategyMatch(context)) {
            LogUtils.i(TAG, "fail--- type:" + type + ", strategy is not match");
        } else {
            // A frequency of 0 or less never matches, and exactly 100 always matches without a
            // roll.
            int fv = CCFactory.getFrq(type).getEffectiveFrq(json);
            if (fv <= 0) {
                LogUtils.i(TAG, "fail--- type:" + type + ", frq=" + fv);
            } else if (fv == 100) {
                match = true;
                LogUtils.i(TAG, "ok--- type:" + type + ", frq=" + fv);
            } else {
                // nextInt(100) gives 0-99, so random is 1-100 and the % 100 changes nothing. With
                // fv 30, the values 1-30 pass, a 30 percent chance; any fv above 100 always
                // passes.
                int random = (new Random().nextInt(100)) % 100 + 1;
                if (random <= fv) {
                    match = true;
                    LogUtils.i(TAG, "ok--- type:" + type + ", frq=" + fv + " ,random=" + random);
                } else {
                    LogUtils.i(TAG, "fail--- type:" + type + ", frq=" + fv + " ,random=" + random);
                }
            }
        }

        return match;
    }

    /**
     * KeysV lists which device-property arrays to check. A device that matches any value of any
     * listed array is excluded, since isSupport treats true as failure. For example, with KeysV
     * ["AndroidSDKV"] and AndroidSDKV [28], a device reporting SDK 28 is rejected. Unknown keys
     * and empty arrays are skipped.
     */
    private boolean isMatchV(@NonNull JSONObject json, Context context) {
        boolean isMatch = false;
        JSONArray jsonArray = json.optJSONArray("KeysV");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return false;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            String key = jsonArray.optString(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            JSONArray vs = json.optJSONArray(key);
            if (vs == null || vs.length() <= 0) {
                continue;
            }

            if ("BrandV".equals(key)) {
                isMatch = isMatchVString(vs, DeviceUtil.getPhoneBrand());
            } else if ("ModelV".equals(key)) {
                isMatch = isMatchVString(vs, DeviceUtil.getPhoneModel());
            } else if ("LanguageV".equals(key)) {
                isMatch = isMatchVString(vs, DeviceUtil.getLanguage());
            } else if ("CountryV".equals(key)) {
                isMatch = isMatchVString(vs, DeviceUtil.getCountry());
            } else if ("AndroidSDKV".equals(key)) {
                isMatch = isMatchVLong(vs, DeviceUtil.getSDKVersion());
            } else if ("VersionCodeV".equals(key)) {
                isMatch = isMatchVLong(vs, DeviceUtil.getVersionCode(context));
            }

            // Stops at the first hit; otherwise a later key that does not match would overwrite
            // the result.
            if (isMatch) {
                break;
            }
        }

        return isMatch;
    }

    /**
     * An empty local value never matches, and blank entries in the list are ignored.
     */
    private boolean isMatchVString(@NonNull JSONArray vs, String local) {
        if (TextUtils.isEmpty(local)) {
            return false;
        }
        for (int i = 0; i < vs.length(); i++) {
            String v = vs.optString(i);
            if (TextUtils.isEmpty(v)) {
                continue;
            }
            if (local.equals(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMatchVLong(@NonNull JSONArray vs, long local) {
        // A non-positive local value never matches, which also keeps unreadable entries, which
        // optLong reads as 0, from matching.
        if (local <= 0) {
            return false;
        }
        for (int i = 0; i < vs.length(); i++) {
            long v = vs.optLong(i, 0);
            if (local == v) {
                return true;
            }
        }

        return false;
    }
}
