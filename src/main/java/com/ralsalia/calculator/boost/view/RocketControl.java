package com.ralsalia.calculator.boost.view;

import java.util.List;

/**
 * Drives the rocket boost animation.
 */
public interface RocketControl {

    interface RocketAnimationListener {
        void onFinish(boolean isSuccess, Object hasAdObj);
    }

    interface RocketUpCallback {
        void onRocketUp();
    }

    void setApps(List<String> apps);

    void prepare(boolean hideProgress, RocketAnimationListener cb);

    void launchRocket(boolean hideProgress, RocketAnimationListener listener, int totalCount);

    void bind(Object obj);

    void requestStop();

    void startRocketAnimation(boolean hide, RocketAnimationListener endCallback, int totalCount, boolean useCloud, int speedUpDelay);

    void updateProgress(String packageName, String appName);
}
