/*
 * Loads and shows an AdMob app-open ad, tracking the current activity through activity callbacks
 * so the ad can be shown over it. fetchAd loads the first AdMobOpenAd entry from the request list
 * and sets a 1.5 s timeout on a main-looper handler. Whichever comes first, the load callback or
 * the timeout, reports to the SplashAdListener; after a timeout, mHasCallError blocks the later
 * failure report and the auto-show. showAdIfAvailable shows a cached ad under four hours old, or
 * sets isNeedShowAfterLoad so the load callback shows it. After the ad is dismissed it is dropped
 * and another is fetched.
 */
package com.zk.libthirdsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback;

import com.zk.libthirdsdk.ads.SplashAdListener;
import com.zk.libthirdsdk.ads.SplashConfig;

import adcore.common.config.JobHelper;
import adcore.sdk.ads.task.AdRequestData;
import adcore.sdk.ads.task.AdType;
import adcore.sdk.ads.store.AdTimeHelper;
import adcore.sdk.ads.util.AdLogger;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class OpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  public static final String TAG = "OpenAdManager";


  public final Application mApp;
  public Activity currentActivity;
  // Whether the ad is shown.
  public static boolean isShowingAd = false;

  public static final int MSG_TIMEOUT = 1;

  /**
   * Non-null together with loadTime under four hours means isAdAvailable; cleared only on dismiss.
   */
  public AppOpenAd appOpenAd = null;
  public AppOpenAdLoadCallback loadCallback;

  /**
   * Epoch milliseconds of the last successful load.
   */
  public long loadTime = 0;

  public final TimeoutHandler mHandler;

  public SplashAdListener mListener;
  /**
   * Set only when the timeout fires while a listener exists, and reset by each fetchAd.
   */
  public boolean mHasCallError;

  /**
   * Set by showAdIfAvailable when no ad is ready; the load callback then shows the ad unless a
   * timeout has already been reported.
   */
  public boolean isNeedShowAfterLoad = false;



  /**
   * Constructor.
   */
  public OpenAdManager(Application myApplication) {
    this.mApp = myApplication;
    this.mApp.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    mHandler = new TimeoutHandler(this);
  }

  /**
   * Runs on the main looper and holds the manager weakly, so a pending delayed message does not
   * keep it alive; if the manager has been collected, the message is dropped.
   */
  public static class TimeoutHandler extends Handler { //to avoid memory leaks

    public final WeakReference<OpenAdManager> managerRef;

    public TimeoutHandler(OpenAdManager manager) {
      super(Looper.getMainLooper());
      this.managerRef = new WeakReference<>(manager);
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
      OpenAdManager manager = managerRef.get();
      if (manager == null) {
        return;
      }
      if (msg.what == MSG_TIMEOUT) {
        manager.requestTimeout();
      }
    }
  }

  /**
   * Clearing the flag lets a late ad be cached but not shown; the listener is told of the failure
   * once.
   */
  private void requestTimeout() {
    isNeedShowAfterLoad = false;
    AdLogger.debug(TAG, "requestTimeout");
    if (mListener != null) {
      mHasCallError = true;
      mListener.onAdFailed("Request open ad timeout.");
    }
  }

  /**
   * Request an ad.
   */
  public void fetchAd() {
    // No load is started and no timeout is set, so this failure is the only report.
    if (!SplashConfig.getInstance().isShowSplashSwitchOn()) {
      AdLogger.info(TAG, "ShowSplashSwitch is off");
      if (mListener != null) {
        mListener.onAdFailed("ShowSplashSwitch is off");
      }
      return;
    }
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      // Returns without setting a timeout or calling the listener, even if showAdIfAvailable came
      // here because another ad is showing.
      return;
    }


    // A new callback for each fetch; its two methods share the manager's state with the timeout
    // path.
    loadCallback =
        new AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded( AppOpenAd ad) {

            OpenAdManager.this.appOpenAd = ad;
            OpenAdManager.this.loadTime = (new Date()).getTime();
            mHandler.removeMessages(MSG_TIMEOUT);
            if (mListener != null) {
              mListener.onAdLoaded();
            }
            AdLogger.info(TAG, "onAdLoaded.");
            // Shows only if a caller is waiting and the 1500 ms timeout has not already reported
            // failure.
            if (isNeedShowAfterLoad && !mHasCallError) {
              isNeedShowAfterLoad = false;
              appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
              appOpenAd.show(currentActivity);
            }
          }
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            AdLogger.info(TAG, "onAdFailedToLoad, code:" + loadAdError.getCode()
                    + ", msg:" + loadAdError.getMessage());
            mHandler.removeMessages(MSG_TIMEOUT);
            // A failure that comes after a timeout report is logged but not passed on.
            if (mListener != null && !mHasCallError) {
              mListener.onAdFailed(loadAdError.getMessage());
            }
          }
        };
    // Only the first AdMobOpenAd entry is loaded. If there is none, no load starts, and the
    // listener hears only the timeout after 1500 ms.
    List<AdRequestData> list = JobHelper.getAdRequestList(mApp);
    for (AdRequestData data : list) {
      if (AdType.AdMobOpenAd.equals(data.adType)) {
        AdRequest request = getAdRequest();
        AppOpenAd.load(
            /* context= */ mApp,
            /* adUnitId= */ data.adId,
            request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
        break;
      }
    }

    // Clears any earlier error and replaces an older pending timeout, so only the newest fetch can
    // time out.
    mHasCallError = false;
    mHandler.removeMessages(MSG_TIMEOUT);
    mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1500);
  }

  /** Check if ad is available.  */
  public boolean isAdAvailable() {
    // 4 hours is 4 * 3,600,000 = 14,400,000 ms from loadTime.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  /**
   * Later callbacks still update state but report to no one.
   */
  public void destroySplash() {
    mListener = null;
  }

  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }


  /** Utility method to check if ad was loaded less than n hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  public void setListener(SplashAdListener listener) {
    this.mListener = listener;
  }



  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    AdLogger.info(TAG, "onStart");
  }


  // 全屏广告展示回调
  public FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Set the reference to null so isAdAvailable() returns false.
              AdLogger.info(TAG, "onAdDismissedFullScreenContent.");
              // Dropping the ad makes isAdAvailable false, so the fetch below really loads. Since
              // isNeedShowAfterLoad is now false, the new ad is cached, not shown.
              OpenAdManager.this.appOpenAd = null;
              isShowingAd = false;
              isNeedShowAfterLoad = false;
              if (mListener != null) {
                mListener.onAdClosed();
              }
              fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // The ad is not cleared here, so it stays available for another showAdIfAvailable
              // call inside its four-hour window.
              AdLogger.info(TAG, "onAdFailedToShowFullScreenContent, "
                      + "code:" + adError.getCode() + ", msg:" + adError.getMessage());
              if (mListener != null) {
                mListener.onAdFailed(adError.getMessage());
              }
            }

            @Override
            public void onAdShowedFullScreenContent() {
              AdLogger.debug(TAG, "onAdShowedFullScreenContent");
              // Called when fullscreen content is shown.
              isShowingAd = true;
              // 保存广告展示时间
              AdTimeHelper.Holder.INSTANCE.saveShowTime(System.currentTimeMillis());
              if (mListener != null) {
                mListener.onAdShown();
              }
            }
          };

  /** Shows the ad if one isn't already showing. */
  public void showAdIfAvailable() {

    // switchOff holds the switch's on state; a false switch or a time block fails at once, and no
    // load is started.
    boolean canShowByTime = AdTimeHelper.Holder.INSTANCE.canShowByTime();
    boolean switchOff = SplashConfig.getInstance().isShowSplashSwitchOn();
    if (!switchOff || !canShowByTime) { //show ads switch off
      AdLogger.info(TAG, "ShowSplashSwitch is off or block by time:" + canShowByTime);
      if (mListener != null) {
        mListener.onAdFailed("ShowSplashSwitch is off or block by time");
      }
      return;
    }
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!isShowingAd && isAdAvailable()) {
      AdLogger.info(TAG, "Will show ad.");

      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);

    } else {
      AdLogger.info(TAG, "Open ad is showing or not available, need to load.");
      isNeedShowAfterLoad = true;
      fetchAd();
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
    // Only clears the reference if the destroyed activity is the one being tracked, so destroying
    // a background activity keeps the current one.
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }
}
