/*
 * Drives app-open ads through AdTask objects built from a list of AdRequestData. A shared load
 * state and a 4 s timeout on a main-looper handler decide what the SplashAdListener hears. loadAd
 * stores the listener, checks the config and the switch, then initAd reuses or creates one task
 * for each request entry. showAdIfAvailable sets the timeout, then shows the first ready task, or
 * sets isNeedShowAfterLoad and loads. Task callbacks update mAdLoadState and may show at once,
 * while the timeout handler reads that state to report success, failure or timeout. Closing an ad
 * loads again for the next show.
 */
package com.zk.libthirdsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zk.libthirdsdk.ads.SplashAdListener;
import com.zk.libthirdsdk.ads.SplashConfig;

import adcore.sdk.ads.base.AdManagerBase;
import adcore.sdk.ads.task.AdCallback;
import adcore.sdk.ads.task.AdRequestData;
import adcore.sdk.ads.task.AdTask;
import adcore.sdk.ads.task.AdTaskType10;
import adcore.sdk.ads.task.AdTaskType3;
import adcore.sdk.ads.task.AdTaskType6;
import adcore.sdk.ads.task.AdTaskType9;
import adcore.sdk.ads.task.AdType;
import adcore.sdk.ads.store.AdTimeHelper;
import adcore.sdk.ads.util.AdLoadState;
import adcore.sdk.ads.util.AdLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OpenAdManager2 extends AdManagerBase implements LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

  public static final String TAG = "OpenAdManager";


  public Activity currentActivity;
  // Whether the ad is shown.
  public static boolean isShowingAd = false;
  public static final int TIMEOUT_DUR = 4000; // 超时时间
  public static final int MSG_TIMEOUT = 1;

  /**
   * Read by the timeout handler to pick the report. Appending to message changes the shared
   * ERROR_LOAD constant, so the text carries over to later errors.
   */
  public AdLoadState mAdLoadState = AdLoadState.Init;
  public final LoadStateHandler mHandler;


  /**
   * Rebuilt by initAd in request-list order; that order decides which ready task onShow picks.
   */
  public final ArrayList<AdTask> mAdTasks = new ArrayList<>();
  public boolean isNeedShowAfterLoad = false;

  /**
   * Constructor.
   */
  public OpenAdManager2(Application application, ArrayList<AdRequestData> list) {
    super(application, list);
    application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    mHandler = new LoadStateHandler(this);
    // initAd attaches this callback to tasks that are not ready yet.
    mTaskCallback =  new OpenAdTaskCallback();
  }

  public static class LoadStateHandler extends Handler { //to avoid memory leaks

    public final WeakReference<OpenAdManager2> managerRef;

    public LoadStateHandler(OpenAdManager2 manager) {
      super(Looper.getMainLooper());
      this.managerRef = new WeakReference<>(manager);
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
      OpenAdManager2 manager = managerRef.get();
      if (manager == null) {
        return;
      }
      // A load that errored while another task became ready is treated as a success.
      if (manager.mAdLoadState == AdLoadState.ERROR_LOAD && manager.isPreloadAvailable()) {
        manager.mAdLoadState = AdLoadState.LOAD_SUCCESS;
      }
      if (msg.what == MSG_TIMEOUT) {
        // Ordinal 2 reports success, ordinals 4 through 8 report failure with the state's message,
        // and any other state is reported as a timeout.
        switch (manager.mAdLoadState.ordinal()) {
          case 2:
            manager.onAdLoadSuccess();
            break;
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
            manager.onAdLoadFail();
            break;
          default:
            manager.onRequestTimeout();
            break;
        }
      }
    }
  }

  public class OpenAdTaskCallback implements AdCallback {
    @Override
    public void onLoadSuccess(View view, AdTask adTask) {
      // After destroySplash-style teardown (mIsDestroyed), the loaded task is destroyed instead of
      // kept.
      if (mIsDestroyed) {
        adTask.destroy();
        return;
      }
      mRequestAdSuccess = true;
      mAdLoadState = AdLoadState.LOAD_SUCCESS;
      AdLogger.log(TAG, "OpenAdTaskCallback.onSuccess, type:" + adTask.getAdType());
      // With no show waiting, the ready task stays in mAdTasks for a later show, and any pending
      // timeout reads the new state.
      if (isNeedShowAfterLoad) {
        mHandler.removeMessages(MSG_TIMEOUT);
        onAdLoadSuccess();
      }
    }

    @Override
    public void onLoadError(int errorCode, String errorMsg, AdTask adTask) {
      if (mIsDestroyed) {
        return;
      }
      // Acts only while a timeout is pending: the first error cancels it and reports failure at
      // once. Outside that window, errors are only logged.
      if (mHandler.hasMessages(MSG_TIMEOUT)) {
        mHandler.removeMessages(MSG_TIMEOUT);
        isNeedShowAfterLoad = false;
        mAdLoadState = AdLoadState.ERROR_LOAD;
        mAdLoadState.message += errorMsg;
        onAdLoadFail();
      }
      AdLogger.log(TAG, "OpenAdTaskCallback.onError, type:" + adTask.getAdType()
              + ", errorCode:" + errorCode + ", msg:" + errorMsg);
    }

    @Override
    public void onAdShown() {
      isShowingAd = true;
      if (mManagerListener != null) {
        mManagerListener.onAdShown();
      }
    }

    @Override
    public void onAdClicked() {
      if (mManagerListener != null) {
        mManagerListener.onAdClicked();
      }
    }

    @Override
    public void onAdClosed() {
      isShowingAd = false;
      isNeedShowAfterLoad = false;
      if (mManagerListener != null) {
        mManagerListener.onAdClosed();
      }
      isNeedShowAfterLoad = false;
      // Loads again with the same listener so a task is ready for the next show.
      loadAd(mManagerListener);
    }
  }

  @Override
  public AdTask getTaskByType(AdType adType, String placementId) {
    // Switches the shared mContext to the current activity, and it stays there for later tasks.
    if (currentActivity != null) {
      mContext = currentActivity;
    }
    AdTask newTask = null;
    if (!TextUtils.isEmpty(placementId)) {
      // Ordinals 3, 6, 9 and 10 map to task classes. Other types, and an empty placement id,
      // return null, which initAd skips.
      switch (adType.ordinal()) {
        case 3:
          newTask = new AdTaskType3(mContext, placementId.trim());
          break;
        case 6:
          newTask = new AdTaskType6(mContext, placementId.trim());
          break;
        case 9:
          newTask = new AdTaskType9(mContext, placementId.trim());
          break;
        case 10:
          newTask = new AdTaskType10(mContext, placementId.trim());
          break;
        default:
      }
    }
    return newTask;
  }

  private void onRequestTimeout() {
    isNeedShowAfterLoad = false;
    mAdLoadState = AdLoadState.ERROR_TIMEOUT;
    AdLogger.log(TAG, mAdLoadState.message);
    if (mManagerListener != null) {
      mManagerListener.onAdFailed(mAdLoadState.message);
    }
  }

  private void onAdLoadFail() {
    AdLogger.log(TAG, "onAdLoadFail, " + mAdLoadState.message);
    // Cancelling the timeout stops it from sending a second report for the same request.
    mHandler.removeMessages(MSG_TIMEOUT);
    if (mManagerListener != null) {
      mManagerListener.onAdFailed(mAdLoadState.message);
    }
  }

  private void onAdLoadSuccess() {
    AdLogger.log(TAG, "onAdLoadSuccess, isNeedShowAfterLoad:" + isNeedShowAfterLoad);
    if (mManagerListener != null) {
      mManagerListener.onAdLoaded();
    }
    // With no show waiting, the listener gets onAdLoaded followed by onAdFailed carrying the
    // success state's message.
    if (isNeedShowAfterLoad) {
      isNeedShowAfterLoad = false;
      onShow(null);
    } else {
      if (mManagerListener != null) {
        mManagerListener.onAdFailed(AdLoadState.LOAD_SUCCESS.message);
      }
    }
  }

  @Override
  public void loadAd(SplashAdListener listener) {
    mManagerListener = listener;
    mRequestAdSuccess = false;
    mIsDestroyed = false;
    // Returns without a callback; the state is set so that a pending timeout, if one was set,
    // reports it.
    if (mAdRequestDataList == null || mAdRequestDataList.size() == 0) {
      mAdLoadState = AdLoadState.ERROR_NO_CONFIG;
      return;
    }
    if (!SplashConfig.getInstance().isShowSplashSwitchOn()) {
      AdLogger.log(TAG, "ShowSplashSwitch is off");
      mAdLoadState = AdLoadState.ERROR_SWITCH_OFF;
      return;
    }
    mAdLoadState = AdLoadState.LOADING;

    initAd();
  }

  private AdTask findAdTask(AdRequestData data) {
    for (AdTask task : mAdTasks) {
      // Matching on both id and type lets an existing task, and any ad it has loaded, carry over a
      // reload.
      if (task.adId.equals(data.adId) && task.getAdType() == data.adType) {
        return task;
      }
    }
    return null;
  }

  private void initAd() {
    ArrayList<AdTask> tempTasks = new ArrayList<>();
    for (int i = 0; i < mAdRequestDataList.size(); i++) {
      AdRequestData data = mAdRequestDataList.get(i);
      AdTask task = findAdTask(data);
      if (task == null) {
        task = getTaskByType(data.adType, data.adId);
      }
      if (task == null) {
        continue;
      }
      AdLogger.log(TAG, "initAd, type:" + task.getAdType());
      // Ready tasks keep the callback they already have.
      if (!task.isReady()) {
        task.setCallback(mTaskCallback);
      }
      tempTasks.add(task);
    }
    // Swapping in the new list drops tasks whose entries left the request list.
    mAdTasks.clear();
    mAdTasks.addAll(tempTasks);
  }



  public void setListener(SplashAdListener listener) {
    this.mManagerListener = listener;
  }

  public void setRequestAdList(ArrayList<AdRequestData> data) {
    // Takes effect on the next loadAd.
    mAdRequestDataList = data;
  }

  @Override
  public boolean isPreloadAvailable() {
    for (AdTask item : mAdTasks) {
      if (item.isReady()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onShow(ViewGroup container) {
    // The first ready task in list order is shown over currentActivity; false if none is ready.
    for (AdTask item : mAdTasks) {
      if (item.isReady()) {
        item.activity = currentActivity;
        return item.show(container);
      }
    }
    return false;
  }

  public void destroySplash() {
    mManagerListener = null;
  }



  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    AdLogger.log(TAG, "onStart");
  }


  /** Shows the ad if one isn't already showing. */
  public void showAdIfAvailable(Activity activity, boolean isHotStart) {
    currentActivity = activity;
    // Set before any check, so every path has a 4000 ms fallback; the fail path below cancels it
    // through onAdLoadFail.
    mHandler.removeMessages(MSG_TIMEOUT);
    mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DUR);

    boolean canShowByTime = AdTimeHelper.Holder.INSTANCE.canShowByTime();
    // If the is_show_ads preference is missing, it reads false, which blocks the show.
    boolean switchOff = AdTimeHelper.Holder.INSTANCE.prefs.getBoolean("is_show_ads", false);
    AdLogger.log(TAG, "showAdIfAvailable, isHotStart:" + isHotStart + ", canShowByTime:" + canShowByTime);
    if (!SplashConfig.getInstance().isShowSplashSwitchOn() || !canShowByTime || !switchOff) { //show ads switch off
      mAdLoadState = AdLoadState.ERROR_SWITCH_OFF;
      onAdLoadFail();
      return;
    }
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!isShowingAd && isPreloadAvailable()) {
      AdLogger.log(TAG, "Ad is available, before onShow.");
      // Showing now, so no timeout report is needed.
      mHandler.removeMessages(MSG_TIMEOUT);
      onShow(null);
    } else {
      AdLogger.log(TAG, "Open ad is showing or not available, need to load");
      isNeedShowAfterLoad = true;
      loadAd(mManagerListener);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }



  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Only clears the reference if the destroyed activity is the one being tracked.
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }
}
