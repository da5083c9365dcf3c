/*
 * Starts the app process: seeds the database, starts Flurry analytics and the activity counter,
 * posts or cancels the persistent notification, starts Bugly crash reporting, and, in the main
 * process only, initialises the ad SDK and the clean plug-in's boost handling. The static instance
 * is set in attachBaseContext, before onCreate runs, so other code can reach the application
 * early. The activity counter is shared by this class and its inner callbacks, and it logs the
 * daily-active and network events again each time the app returns from the background.
 */
package com.ralsalia.calculator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calsario.sdk.service.BackgroundAliveBroadcast;
import com.calsario.sdk.service.JobSchedulerCompat;
import com.flurry.android.FlurryAgent;
import com.idescout.sql.SqlScoutServer;
import com.ralsadex.clean.plugin.CleanPluginHost;
import com.ralsadex.clean.plugin.notification.NotificationService;
import com.ralsalia.calculator.boost.ui.BoostActivity;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.utils.FileUtils;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.NetworkUtil;
import com.ralsalia.calculator.utils.NotificationUtil;
import com.ralsalia.calculator.utils.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zk.libthirdsdk.ads.SplashConfig;

import java.util.Iterator;
import java.util.List;

public class CalculatorApplication extends Application {

    private static final String TAG = "CalculatorApplication";
    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
    private static final String BUGLY_KEY = "YOUR_BUGLY_APP_ID";
    private static final String AD_APP_KEY = "YOUR_AD_APP_KEY";
    /**
     * Number of activities that are started but not yet stopped; 0 means no activity of the app is
     * visible.
     */
    private int mFinalCount;
    /**
     * True until the app first goes fully to the background. It stops the first foreground entry,
     * which initFlurry already logged, from being logged a second time.
     */
    private boolean mColdStartCounted = true;

    private static CalculatorApplication mInstance = null;

    public static CalculatorApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate so getInstance already returns this object to anything
        // that runs between attach and onCreate, such as content providers.
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NLog.setDebug(BuildConfig.CALCULATOR_DEBUG, Log.VERBOSE);
        // The first run seeds the app database (the currency table) from assets/tcl_calculator.db.
        FileUtils.getInstance(this).copyDBFromAssets();
        initFlurry();
        initNotification();

        // The system property calculator.bugly.url points crash reports at another server.
        if (System.getProperty("calculator.bugly.url") != null) {
            // Runs before initCrashReport so the custom server is in place before crash reporting
            // starts.
            CrashReport.setServerUrl(System.getProperty("calculator.bugly.url"));
        }
        CrashReport.initCrashReport(this, BUGLY_KEY, false);

        if (BuildConfig.CALCULATOR_DEBUG) {
            SqlScoutServer.create(this, getPackageName());
        }

        FlurryUtil.logEvent("Cal_common", "brand",
                DeviceUtil.getPhoneBrand() + "-" + DeviceUtil.getPhoneModel());

        // Only the process whose name equals the package name, the default main process,
        // initialises ads. Any other process skips adInit, as does the case where the name lookup
        // returns null.
        String curProcess = getProcessName(this, android.os.Process.myPid());
        if (!TextUtils.isEmpty(curProcess) && getPackageName().equals(curProcess)) {
            adInit();
        }

    }

    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(BuildConfig.CALCULATOR_DEBUG)
                .build(this, FLURRY_KEY);

        // Logged once per process start; later returns from the background are logged by
        // AppRunningStatusCallbacks.
        FlurryUtil.logEvent("Calcu_DAU", "", "");
        FlurryUtil.logEvent("Cal_common", "network",
                NetworkUtil.getNetworkType(this));
        registerActivityLifecycleCallbacks(new AppRunningStatusCallbacks());
    }

    private void initNotification() {
        // Reads the stored notification setting and posts or removes notification 3 to match it on
        // every start.
        Boolean isShow = SPUtils.getInstance().getBoolean("is_show_notification");
        if (isShow) {
            NotificationUtil.notify(3, this);
        } else {
            NotificationUtil.cancel(3, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NotificationUtil.restartNotification();
    }

    private void adInit() {
        HkMobileAds.initialize(this, AD_APP_KEY, SplashConfig.NATIVE_PLACEMENT_ID, SplashConfig.BANNER_PLACEMENT_ID);
        // The clean plug-in's boost reminder opens the boost screen; its other actions have no
        // screen in this app.
        CleanPluginHost.instance().listener = new CleanPluginHost.ActionListener() {
            @Override
            public void onAction(String action) {
                if (".ACTION_BOOST".equals(action)) {
                    Intent intent = new Intent(CalculatorApplication.this, BoostActivity.class);
                    // NEW_TASK is needed because the start comes from the application context, not
                    // from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        // The bundled job helpers and the clean plug-in's boost reminder are armed by their host.
        BackgroundAliveBroadcast.scheduleNextMidnight(this);
        JobSchedulerCompat.uploadOnStartup(this);
        NotificationService.startNotification(this, "boost");
    }

    /*
     * 根据pid获取对应进程的名字
     * 
     * @param cxt 上下文对象
     * 
     * @param pid 要获取进程名称的进程ID
     * 
     * @return 返回进程名称，获取成功则返回进程名称，否则返回null
     */
    public static String getProcessName(Context cxt, int pid) {
        String processName = null;
        // Scans the running processes for the given pid and returns null when the system gives no
        // list or no entry matches.
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                return processName;
            }
        }
        return processName;
    }

    public class AppRunningStatusCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Rises to 1 when the first activity becomes visible after the app was in the
            // background. Example: A started (1), B started (2), A stopped (1) gives no event,
            // because the count never fell to 0.
            mFinalCount++;
            NLog.e("onActivityStarted", "" + mFinalCount);
            // onActivityStarted回调，如果mFinalCount==1，说明是从后台到前台
            if (mFinalCount == 1 && !mColdStartCounted) {
                FlurryUtil.logEvent("Calcu_DAU", "", "");
                FlurryUtil.logEvent("Cal_common", "network",
                        NetworkUtil.getNetworkType(getApplicationContext()));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mFinalCount--;
            // onActivityStopped回调，如果mFinalCount ==0，说明是前台到后台
            NLog.i("onActivityStopped", "" + mFinalCount);
            if (mFinalCount == 0) {
                // After the first full trip to the background, every later return to a count of 1
                // logs the DAU and network events.
                mColdStartCounted = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
