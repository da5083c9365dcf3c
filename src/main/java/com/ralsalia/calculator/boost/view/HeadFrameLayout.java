/*
 * Header view that, once inflated, adds the layout_head children to itself and plays a staged
 * intro. playIntroAnimation scales the image in at once and starts scaling the circle 300 ms
 * later. When the circle finishes, the first animated group is swapped for the second group plus
 * the static row. 50 ms after that, the second group slides up toward the top and the
 * BeginMoveListener is told. Every delayed step goes through one main-thread Handler, which
 * cancelAnimations clears after cancelling every animator.
 */
package com.ralsalia.calculator.boost.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.boost.complete.WaveFrameLayout;

/**
 * 头部布局，包括缩放和移动动画
 *
 */

public class HeadFrameLayout extends FrameLayout {
    /**
     * Callback run on the main thread right after the header's upward move starts.
     */
    public interface BeginMoveListener {
        void onBeginMove();
    }

    private BeginMoveListener beginMoveListener;
    private AnimatorSet introAnimSet;
    private AnimatorSet scaleAnimSet;
    private ObjectAnimator moveDownAnim;
    private ObjectAnimator slideAnim;
    private float startY = 0;
    /**
     * Holds 16 dp until the constructor converts it; after that it is in pixels and is the Y that
     * the moving group's top ends at.
     */
    public int travelHeight = 16;
    /**
     * Distance the move overshoots before settling back, also converted from 16 dp to pixels.
     */
    private int offsetPx = 16;
    /**
     * Converts dp to pixels using the display density and truncates the result; at density 3, 16
     * dp gives 48.
     */
    private int dpToPx(int dpX) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpX, getContext().getResources().getDisplayMetrics());
    }
    private View circularView;
    private ImageView imageView;
    private LinearLayout layDes;
    private LinearLayout rlStatic;
    private FrameLayout flytAnim1;
    private FrameLayout flytAnim2;
    private TextView titleView;
    private TextView desView;
    private TextView title2View;
    private TextView des2View;
    private ImageView smallImage;

    private Context context;

    public HeadFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public HeadFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context)
    {
        this.context = context;
        // Runs once per instance, so each field is converted exactly once.
        this.travelHeight = dpToPx(this.travelHeight);
        this.offsetPx = dpToPx(this.offsetPx);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adds the layout_head children after any children from the header's own XML. bindViews
        // must run after this because it looks them up by id, and the setters below depend on
        // those bound views.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_head, this, true);

        bindViews();
    }

    private void bindViews() {
        circularView = findViewById(R.id.circularView);
        imageView = findViewById(R.id.imageView);
        layDes = findViewById(R.id.lay_des);
        rlStatic = findViewById(R.id.rl_static);
        flytAnim1 = findViewById(R.id.flyt_anim1);
        flytAnim2 = findViewById(R.id.flyt_anim2);
        titleView = findViewById(R.id.tv_title);
        desView = findViewById(R.id.tv_des);
        title2View = findViewById(R.id.tv_title2);
        des2View = findViewById(R.id.tv_des2);
        smallImage = findViewById(R.id.img_small);

        // Starting state: only the description block is shown, while the circle and image stay
        // hidden until the intro reveals them.
        circularView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        rlStatic.setVisibility(View.GONE);
        layDes.setVisibility(View.VISIBLE);
    }

    /**
     * Main-looper handler that carries every delayed step, so cancelAnimations can drop all of
     * them at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Timeline: the image scales from 0 to 1 between 0 and 1500 ms, and the circle scales between
     * 300 and 1300 ms. So the circle's end, which triggers the swap, arrives before the image
     * finishes.
     */
    public void playIntroAnimation() {
        introAnimSet = new AnimatorSet();
        scaleAnimSet = new AnimatorSet();
        ObjectAnimator imageScaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 0, 1).setDuration(1500);
        ObjectAnimator imageScaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 0, 1).setDuration(1500);
        scaleAnimSet.playTogether(imageScaleXAnim, imageScaleYAnim);
        scaleAnimSet.start();
        flytAnim1.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        ObjectAnimator circularScaleXAnim = ObjectAnimator.ofFloat(circularView, "scaleX", 0, 1).setDuration(1000);
        ObjectAnimator circularScaleYAnim = ObjectAnimator.ofFloat(circularView, "scaleY", 0, 1).setDuration(1000);
        introAnimSet.playTogether(circularScaleXAnim, circularScaleYAnim);
        introAnimSet.addListener(new WaveFrameLayout.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The circle is GONE from bindViews, so it appears only once its own scale starts
                // from 0.
                circularView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swaps in the second group and the static row; the move is posted 50 ms later and
                // reads flytAnim2's Y at that point.
                flytAnim1.setVisibility(View.GONE);
                flytAnim2.setVisibility(View.VISIBLE);
                rlStatic.setVisibility(View.VISIBLE);
                layDes.setVisibility(View.GONE);
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        startMoveAnimation();
                        if (beginMoveListener != null)
                            beginMoveListener.onBeginMove();
                    }
                }, 50);

            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                introAnimSet.start();
            }
        }, 300);
    }

    /**
     * Second stage: moves from the peak back down by offsetPx over 200 ms, using
     * ReboundInterpolator(1.5).
     */
    private void animateTranslation(float highestMove) {
        slideAnim = ObjectAnimator.ofFloat(flytAnim2, "translationY", highestMove,
                highestMove + offsetPx).setDuration(200);
        slideAnim.setInterpolator(new ReboundInterpolator(1.5));
        slideAnim.start();
    }

    /**
     * highestMove is chosen so that rising by it and then dropping back by offsetPx leaves the
     * group's top at travelHeight. At density 3 with flytAnim2 at Y 600: highestMove = 48 - 600 -
     * 48 = -600, the rise ends at Y 0, and the second stage ends at -552, which is Y 48. These
     * numbers hold when translationY is 0 on entry, because getY includes it.
     */
    private void startMoveAnimation() {
        startY = flytAnim2.getY();
        final float highestMove = travelHeight - startY - offsetPx;
        moveDownAnim = ObjectAnimator.ofFloat(flytAnim2, "translationY", 0, highestMove).setDuration(400);
        moveDownAnim.setInterpolator(new AccelerateInterpolator());
        moveDownAnim.addListener(new WaveFrameLayout.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The second stage starts only when the rise ends; cancel also fires
                // onAnimationEnd, so cancelling a running rise starts it too.
                animateTranslation(highestMove);
            }
        });
        moveDownAnim.start();
    }

    public void cancelAnimations() {
        // Pending runnables are removed last, after the cancels, whose end callbacks post the
        // move, so neither the intro nor the move can start after cancellation.
        if (introAnimSet != null) {
            introAnimSet.cancel();
        }
        if (scaleAnimSet != null) {
            scaleAnimSet.cancel();
        }
        if (moveDownAnim != null) {
            moveDownAnim.cancel();
        }
        // Comes after the rise is cancelled. If the rise was running, that cancel ran its end
        // callback, which stored and started a fresh slideAnim, and this line stops it.
        if (slideAnim != null) {
            slideAnim.cancel();
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pass null to stop the notification; the listener is checked when the move starts.
     */
    public void setBeginMoveAnimation(BeginMoveListener beginMoveListener)
    {
        this.beginMoveListener = beginMoveListener;
    }

    public void setDes(CharSequence txt) {
        desView.setText(txt);
    }

    public void setDes2(CharSequence txt) {
        // Null or empty text hides the second description instead of showing it blank.
        if (!TextUtils.isEmpty(txt))
        {
            des2View.setText(txt);
            des2View.setVisibility(View.VISIBLE);
        }else
        {
            des2View.setVisibility(View.GONE);
        }
    }

    public void setSmallImag(@DrawableRes int res) {
        smallImage.setImageResource(res);
    }

    public void setTitle(CharSequence txt) {
        titleView.setText(txt);
    }

    public void setTitle2(CharSequence txt) {
        title2View.setText(txt);
    }

}
