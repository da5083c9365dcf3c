/*
 * Hosts the rocket boost screen: its inflated layout supplies the rocket, the scrolling streak
 * background, the ball cloud, a stop button, a launch button and a progress line.
 * startRocketAnimation slides the rocket up and starts the cloud after 100 ms. After 2000 ms, plus
 * 1500 in static mode, it fires the rocket-up callback, starts the streaks and starts rocketLayout
 * with progressListener. Apps passed to updateProgress are queued into rocketLayout.
 * progressListener turns its onAppAdded reports into the prompt text and passes onFinish on to the
 * finish callback.
 */
package com.ralsalia.calculator.boost.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.common.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * View that plays the rocket boost animation
 */
public class RocketAnimatorView extends FrameLayout implements RocketControl {

    private static final String TAG = RocketAnimatorView.class.getSimpleName();


    RocketBackgroundView backgroundView;
    RocketLayout rocketLayout;
    CloudViewV2 cloudView;
    Button stopButton;
    Button rocketButton;
    TextView progressPrompt;

    private RocketAnimationListener finishCallback;

    /**
     * Upper bound shown in the prompt; reported counts above it are clamped.
     */
    private int totalCount;

    /**
     * Set by requestStop or forceStop; once true, updateProgress drops new apps and requestStop
     * returns at once.
     */
    private boolean stopping = false;

    /**
     * setType value that switches the prompt to the abnormal-app wording; any other value uses the
     * normal wording.
     */
    public static final int TYPE_ABNORMAL = 1;

    private int type = 0;

    private boolean hideProgress = false;

    /**
     * Static mode delays the launch and the prompt by 1500 ms more.
     */
    private boolean isStatic = false;

    public RocketAnimatorView(Context context) {
        this(context, null);
    }

    public RocketAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added here, but the fields are bound only in onFinishInflate, which the
        // framework calls when this view is itself inflated from XML.
        LayoutInflater.from(context).inflate(R.layout.boostengine_lay_rocket_animator_layout, this);
    }

    /**
     * layer background start move
     */
    private void startBackgroundAnim() {
        backgroundView.startScroll();
    }

    //implements  interface

    @Override
    public void setApps(List<String> apps) {

    }

    @Override
    public void prepare(boolean hideProgress, RocketAnimationListener cb) {

    }

    @Override
    public void launchRocket(boolean hideProgress, RocketAnimationListener listener, int totalCount) {
        startRocketAnimation(hideProgress, listener, totalCount, true, 2000);
    }

    @Override
    public void bind(Object obj) {

    }

    /**
     * wait for queue empty , then stop
     */
    @Override
    public void requestStop() {
        // The check and the set happen under the class-wide lock, so two concurrent calls cannot
        // both pass. forceStop sets the flag without the lock, and after forceStop this returns
        // early.
        synchronized (RocketAnimatorView.class) {
            if (stopping) { // only call once
                return;
            }

            stopping = true;
        }

        rocketLayout.requestStop(false);

    }

    /**
     * Timeline in the default mode: the rocket slides up from 0 to 300 ms, cloud spawning starts
     * at 100 ms and lasts 2000 ms, the launch is at 2000 ms, and the prompt appears at 2200 ms
     * when hideProgress is set. In static mode the launch moves to 3500 ms, the prompt to 3700 ms,
     * and spawning lasts 3500 ms.
     */
    @Override
    public void startRocketAnimation(boolean hide, final RocketAnimationListener endCallback, int totalCount, boolean useCloud, int speedUpDelay) {
        // the passed delay is not used; only the static mode adds an extra delay
        if (isStatic) {
            speedUpDelay = 1500;
        } else {
            speedUpDelay = 0;
        }
        finishCallback = endCallback;
        this.totalCount = totalCount;
        this.hideProgress = hide;
        // hideProgress selects which of two background colours is used.
        if (hideProgress) {
            this.setBackgroundColor(ResourceUtils.getColor(this.getContext(), R.color.boostengine_main_top_color));
        } else {
            this.setBackgroundColor(ResourceUtils.getColor(this.getContext(), R.color.boostengine_rocket_bg_90));
        }

        // The rocket starts dp200 below its place and rises to translationY 0 in 300 ms.
        ObjectAnimator translationYAnim = ObjectAnimator
                .ofFloat(rocketLayout, "translationY",ResourceUtils.getDimension(this.getContext(), R.dimen.dp200), 0);
        translationYAnim.setDuration(300);
        translationYAnim.start();

        final int delay = speedUpDelay;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int animDuration = 2000;
                //加速动画的时长
                cloudView.startSpawning(animDuration + delay);


            }
        }, 100);

        // The runnable is stored in delayedRocketUp so cancelRocketUp can remove it before it
        // runs.
        postDelayed(delayedRocketUp = new Runnable() {
            @Override
            public void run() {
                // The callback is held weakly and cleared by release, so a collected callback or a
                // released view skips the notification.
                if (rocketUpListener != null) {
                    RocketUpCallback callback = rocketUpListener.get();
                    if (callback != null) {
                        callback.onRocketUp();
                    }
                }

                rocketButton.setVisibility(View.GONE);

                startBackgroundAnim();
                // hide is this call's argument, read when the runnable runs.
                rocketLayout.start(hide, progressListener);
            }
        }, 2000 + speedUpDelay);

        if (hideProgress) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressPrompt.setVisibility(VISIBLE);
                }
            }, 2000 + speedUpDelay + 200);
        }
    }

    @Override
    public void updateProgress(String packageName, String appName) {
        // Apps that arrive after any stop are ignored rather than queued.
        if (stopping) {
            return;
        }
        rocketLayout.enqueueAdd(packageName, appName);
    }

    /**
     * Held weakly, so this view's reference does not keep the registered callback reachable.
     */
    private WeakReference<RocketUpCallback> rocketUpListener = null;

    private Runnable delayedRocketUp = null;

    /**
     * Removes the launch if it has not run yet and clears the balls already in the cloud.
     */
    public void cancelRocketUp() {
        removeCallbacks(delayedRocketUp);
        if (cloudView != null) {
            cloudView.cancelAnimations();
        }
    }

    /**
     * Sets stopping without the lock and asks rocketLayout to stop with true, where requestStop
     * passes false; it runs even if requestStop already ran.
     */
    public void forceStop() {
        stopping = true;
        rocketLayout.requestStop(true);
    }

    /**
     * Stops the rocket where it is: a launch still waiting does not happen.
     */
    public void stopAnimation() {
        // The pending launch is removed first, so the forced stop is not followed by a late start.
        cancelRocketUp();
        forceStop();
    }

    /**
     * Drops the listeners, so nothing is called back after the owner has gone.
     */
    public void release() {
        // Both are null-checked where they are used: finishCallback in onFinish and
        // rocketUpListener in the launch runnable.
        finishCallback = null;
        rocketUpListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rocketLayout = findViewById(R.id.rocket_layout);

        backgroundView = findViewById(R.id.layer_1);
        cloudView = (CloudViewV2) findViewById(R.id.cloud_view);
        stopButton = findViewById(R.id.stop_rocket_btn);
        rocketButton = findViewById(R.id.rocket_button);
        progressPrompt = findViewById(R.id.progress_prompt);

        // The stop button takes the forced path, not requestStop.
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceStop();
            }
        });


    }

    // shows the rocket button with the given text and click listener
    public void showRocketButton(String text, OnClickListener ocl)
    {
        // Does nothing unless both text and listener are given and the button has been bound.
        if (text != null && ocl != null)
        {
            if (this.rocketButton != null)
            {
                this.rocketButton.setText(text);
                this.rocketButton.setOnClickListener(ocl);
                this.rocketButton.setVisibility(VISIBLE);
            }
        }
    }

    public void hideRocketButton()
    {
        if (this.rocketButton != null) this.rocketButton.setVisibility(GONE);
    }

    RocketLayout.RocketListener progressListener = new RocketLayout.RocketListener() {
        @Override
        public void onAppAdded(String packageName, String appName, int count) {

            // Clamp: with totalCount 10, a reported count of 12 is shown as 10; count, totalCount
            // and appName are the format arguments.
            if (count >= totalCount) {
                count = totalCount;
            }

            String stringId;
            // type is read on each report, so setType affects the apps reported after it.
            if (type == TYPE_ABNORMAL) {
                stringId = ResourceUtils.getString(RocketAnimatorView.this.getContext(),
                        R.string.boostengine_abnormal_app_stopping_which, count, totalCount, appName);
            } else {
                stringId = ResourceUtils.getString(RocketAnimatorView.this.getContext(),
                        R.string.boostengine_stopping_which, count, totalCount, appName);
            }


            progressPrompt.setText(stringId);
        }

        @Override
        public void onFinish() {
            // In hideProgress mode the prompt and stop button are hidden at the end; the finish
            // callback then receives true and null.
            if (hideProgress) {
                progressPrompt.setVisibility(INVISIBLE);
                stopButton.setVisibility(GONE);
            }

            if (finishCallback != null) {
                finishCallback.onFinish(true, null);
            }
        }
    };

    public void setRocketUpCallback(RocketUpCallback cb) {
        rocketUpListener = new WeakReference<RocketUpCallback>(cb);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Read when startRocketAnimation runs, so it must be set before then.
     */
    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }
}
