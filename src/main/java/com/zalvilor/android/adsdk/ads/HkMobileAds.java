/*
 * Static entry point for the SDK. It holds global debug and log flags and one data listener, and
 * it offers initialize overloads that check their inputs and then pass them to the per-context
 * InitConfigManager. The initialize methods throw IllegalArgumentException only inside their own
 * try block and log any Throwable, so they never throw to the caller. Whether setup succeeded is
 * read back from shared preferences through isInitConfigSuccess.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.report.ReportBase;
import com.zalvilor.android.adsdk.ads.device.AdLog;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.lang.reflect.Method;

public class HkMobileAds {

    /**
     * Public and writable from anywhere; setDebug sets the same field.
     */
    public static boolean isDebug = false;

    /**
     * 标记日志开关
     */
    private static boolean isOpenLog = false;

    /**
     * Holds one listener at a time; registerDataListener replaces any earlier one.
     */
    private static DataListener mDataListener = null;


    public static DataListener getmDataListener() {
        return mDataListener;
    }


    /**
     * 校验参数后交由 InitConfigManager 初始化
     *
     * @param listener null 监听不关心是否配置服务成功
     */
    private static void initConfig(Context context, InitListener listener, String appKey, String... params) {
        // With null or empty params this returns after a warning, so the listener is never called
        // on this path.
        if (context == null || TextUtils.isEmpty(appKey) || params == null || params.length <= 0) {
            AdLog.warn("param error ：params can not be null");
            return;
        }
        // InitConfigManager is fetched per context through getInstance, and init receives the params array
        // itself.
        InitConfigManager adConfig = InitConfigManager.getInstance(context);

        adConfig.initConfig(appKey, params, listener);

    }


    /**
     * 最基本的初始化方式，不带监听
     */
    public static void initialize(Context context, String appKey, String... params) {
        try {
            // These throws are caught just below and only logged, so a bad argument never reaches
            // the caller as an exception.
            if (context == null) {
                throw new IllegalArgumentException("context can not be null");
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("appkey can not be null");
            }
            // With a null listener, this path never reports the outcome to the caller.
            initConfig(context, null, appKey, params);
        } catch (Throwable e) {
            AdLog.logThrowable(e);
        }
    }

    /**
     * 是否初始化成功
     *
     * @return true配置成功  false 配置失败
     */
    public static boolean isInitConfigSuccess(Context context) {
        // Reads a stored flag for this context rather than any in-memory state.
        return SharedPreferenceUtils.getInitConfig(context);
    }

    public static boolean isOpenLog() {
        return isOpenLog;
    }


    private static void openHKAdLog() {
        try {
            // Looks up an optional log-control class by name; if the app does not include it, the
            // ClassNotFoundException is only logged at info level.
            final Class<?> hkAdLogControlClazz = Class.forName("com.zalvilor.ownadsdk.HKAdLogControl");
            final Method hkAdLogControlMethod = hkAdLogControlClazz
                    .getDeclaredMethod("OpenAdLog");
            // A null target invokes OpenAdLog as a static method; any other failure, such as the
            // method being missing, is logged below.
            hkAdLogControlMethod.invoke(null);
        } catch (final ClassNotFoundException ignored) {

            AdLog.info(ignored.getMessage());


        } catch (final Throwable e) {

            AdLog.logThrowable(e);


        }
    }


    /**
     * 打开日志开关
     */
    public static void openLog() {
        // The flag is set before the reflective call, so isOpenLog returns true even when that
        // call fails.
        isOpenLog = true;
        openHKAdLog();
    }

    public static void registerDataListener(DataListener listener){
        // Unlike initialize, this throw is not caught, so passing null throws to the caller.
        if(listener == null){
            throw new IllegalArgumentException("listener can not be null");
        }
        mDataListener = listener;
    }


    /**
     * 带监听的初始化
     *
     * @see com.zalvilor.android.adsdk.ads.HkMobileAds#initConfig(Context, InitListener, String, String...)
     */
    public static void initialize(Context context, InitListener listener, String appKey, String... params) {

        try {
            if (context == null) {
                throw new IllegalArgumentException("context can not be null");
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("appkey can not be null");
            }
            // Goes to the four-argument initConfig, which checks params as well as appKey.
            initConfig(context, listener, appKey, params);
        } catch (Throwable e) {
            AdLog.logThrowable(e);
        }
    }

    /**
     * 带渠道号和库模式的初始化
     *
     * @param channel  渠道号
     * @param libMode  库模式
     * @param params   各渠道需要配变参数
     */
    public static void initialize(Context context, InitListener listener, String channel, int libMode, String appKey, String... params) {
        try {
            if (context == null) {
                throw new IllegalArgumentException("context can not be null");
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("appkey can not be null");
            }
            // Goes to the longer overload; channel is not checked and may be null.
            initConfig(context, listener, channel, libMode, appKey, params);
        } catch (Throwable e) {
            AdLog.logThrowable(e);
        }
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 初始化的回调
     */
    public interface InitListener {
        abstract void onInitSuccess();

        abstract void onInitFail(int errCode);
    }


    private static void initConfig(Context context, InitListener listener, String channel, int libMode, String appKey, String... params) {
        // Same guard as the shorter overload: empty params end the call with only a warning.
        if (context == null || TextUtils.isEmpty(appKey) || params == null || params.length <= 0) {
            AdLog.warn("param error ：params can not be null");
            return;
        }

        InitConfigManager adConfig = InitConfigManager.getInstance(context);

        // The manager takes a different order here: appKey, params, listener, then libMode and
        // channel.
        adConfig.initConfig(appKey, params, listener, libMode, channel);
    }


    public interface DataListener {
        /**
         * Receives a ReportBase for each report the SDK delivers to the registered listener.
         */
        void onCallback(ReportBase report);
    }

}
