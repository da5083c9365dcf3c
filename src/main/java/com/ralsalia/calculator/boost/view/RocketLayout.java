/*
 * Hosts a rocket made of an inflated layout plus a RocketCircleView, and plays a launch sequence
 * fed by a message queue. start either lifts the rocket and opens the circle before starting a
 * worker, or, when boost is false, flies it straight off screen and reports onFinish. enqueueAdd
 * and requestStop put ADD and REMOVE messages on messageQueue from any thread. The worker takes
 * them one at a time, posts each to the UI thread for handleMessage and blocks on a latch until
 * that message's icon animation ends. An ADD reports the app and flashes its cached icon; a REMOVE
 * stops the worker, closes the circle, flies the rocket off and calls onFinish.
 */
package com.ralsalia.calculator.boost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.common.image.IconCache;
import com.ralsalia.calculator.common.utils.ResourceUtils;
import com.ralsalia.calculator.common.util.ThreadPoolManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class RocketLayout extends FrameLayout {

	private static final String TAG = RocketLayout.class.getSimpleName();
	ImageView rocketFire;
	ImageView rocketFire2;
	ImageView appIcon;
	RocketCircleView rocketCircleView;
	ObjectAnimator translateAnim;
	AnimatorSet closeAnim;
	private ImageView tailMask;

	int iconIndex;
	int[] iconResIds = new int[] {
			R.mipmap.ic_launcher_calculator,
			R.drawable.boostengine_add_white_list,
			R.drawable.boostengine_acc_icon

	};

	private AnimatorSet iconAnim;
	private RocketListener listener;

	/**
	 * Negative Y lift applied by a boost start and used as the fly-off's starting point; it is 0
	 * when no boost start has run.
	 */
	private float translationOffset;

	private volatile boolean active = false;

	/**
	 * Filled by enqueueAdd and requestStop on any thread and drained only by the worker, so
	 * messages added before startWorker wait until the boost lift finishes.
	 */
	private LinkedBlockingQueue<RocketMessage> messageQueue = new LinkedBlockingQueue<>();

	/**
	 * Running count of added apps; it is pre-incremented, so the first app is reported as number
	 * 1.
	 */
	private int counter = 0;

	public RocketLayout(Context context) {
		super(context);
	}

	public RocketLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.boostengine_lay_rocket_view, this);
	}

	private void addTailMask() {
		tailMask = new ImageView(getContext());
		tailMask.setScaleType(ImageView.ScaleType.FIT_XY);
		tailMask.setImageResource(R.drawable.boostengine_rocket_tail_mask);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		tailMask.setLayoutParams(layoutParams);
		addView(tailMask);
	}

	/**
	 * Animates translationY from translationOffset to -3000 over 500 ms, so a lifted rocket
	 * continues upward from where the lift left it.
	 */
	private ObjectAnimator createTranslateAnim() {
		ObjectAnimator translateAnim = ObjectAnimator.ofFloat(this, "translationY", translationOffset, -3000f);
		translateAnim.setDuration(500);
		return translateAnim;
	}

	/**
	 * Runs on the UI thread. The passed listener's onAnimationEnd is what releases the worker, so
	 * every ADD path must reach it; the REMOVE path never calls it and relies on the worker being
	 * interrupted instead.
	 */
	private void handleMessage(RocketMessage message, Animator.AnimatorListener listener) {
		if (message.action == RocketMessage.ACTION_ADD) {
			if (this.listener != null) {
				this.listener.onAppAdded(message.packageName, message.label, ++counter);
			}
			Drawable icon = IconCache.getInstance(getContext()).getIcon(message.packageName);
			// When there is no cached icon, no animation starts and the passed listener is called
			// directly so the worker can move on.
			if (icon != null) {
				appIcon.setImageDrawable(icon);
				// Cycles 0, 1, 2, 0 over the three entries, e.g. 2 becomes 3 % 3 = 0.
				iconIndex = ++iconIndex % iconResIds.length;
				iconAnim.cancel();
				// Old listeners are dropped before the new one is added, so the end of this run
				// releases only this message's latch.
				if (iconAnim.getListeners() != null) {
					iconAnim.getListeners().clear();
				}
				iconAnim.addListener(listener);
				iconAnim.start();
			} else {
				listener.onAnimationEnd(iconAnim);
			}

		} else {
			// The worker is blocked in latch.await for this very message, whose listener is never
			// called; cancel(true) interrupts it so await throws and the loop exits through the
			// catch.
			looping = false;
			if (workerFuture != null && !workerFuture.isDone() && !workerFuture.isCancelled()) {
				workerFuture.cancel(true);
			}
			if (iconAnim != null) {
				iconAnim.cancel();
				removeView(appIcon);
			}
			// After detach no close animation is built, so onFinish is not reported.
			if (detached) {
				return;
			}
			AnimatorSet rocketCloseAnim = rocketCircleView.getRocketCloseAnim();
			closeAnim = new AnimatorSet();
			// Shrinks the circle, then flies the rocket up from its lifted position; onFinish
			// fires once both have ended.
			closeAnim.playSequentially(rocketCloseAnim, createTranslateAnim());
			closeAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (RocketLayout.this.listener != null) {
						RocketLayout.this.listener.onFinish();
					}
				}
			});
			closeAnim.start();
		}
	}

	/**
	 * One queue entry: ACTION_ADD carries packageName and label, while ACTION_REMOVE carries only
	 * the action.
	 */
	static class RocketMessage {

		public static final int ACTION_ADD = 0;
		public static final int ACTION_REMOVE = 1;
		public String packageName, label;
		public int action;

		@Override
		public String toString() {
			return "what:" + action;
		}
	}

	/**
	 * Read by the worker thread on each loop; volatile so a false written on the UI thread is seen
	 * there.
	 */
	private volatile boolean looping = true;

	/**
	 * Called on the UI thread when the boost start animation ends. On the first call it adds the
	 * icon view, sized from the grown circle, along with the flash animator and the tail mask;
	 * e.g. a grown radius of 104 gives a 124 px square icon with topMargin 156. Each call submits
	 * a new worker.
	 */
	private void startWorker() {
		if (appIcon == null) {
			appIcon = new ImageView(getContext());
			appIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			int size = (int) rocketCircleView.getScaleCircleRadius();
			LayoutParams layoutParams = new LayoutParams((int) (size * 1.2),
					(int) (size * 1.2));
			layoutParams.topMargin = size + size / 2;
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			appIcon.setLayoutParams(layoutParams);
			addView(appIcon);
			iconAnim = AnimationHelper.createFlashAnimator(getContext(), appIcon, 400);
			addTailMask();
		}

		// Handles queued messages one at a time, waiting until each one's animation has ended
		workerFuture = ThreadPoolManager.getInstance().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					while (looping) {
						final RocketMessage message = messageQueue.take();
						final CountDownLatch latch = new CountDownLatch(1);
						// post hands the message to the UI thread, where views and animators can
						// be touched; the latch keeps the next message from starting until this
						// one's animation ends.
						post(new Runnable() {
							@Override
							public void run() {
								handleMessage(message, new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										latch.countDown();
									}
								});

							}
						});
						latch.await();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Future workerFuture;
	private volatile boolean stopped = false;

	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Marks the layout stopped so later enqueueAdd calls are dropped, then queues a REMOVE. With
	 * stop true, pending ADD messages are discarded first so the REMOVE is handled next; otherwise
	 * they all play before it.
	 */
	public void requestStop(boolean stop) {
		lock.lock();
		stopped = true;
		lock.unlock();
		if (stop) {
			messageQueue.clear();
		}
		RocketMessage message = new RocketMessage();
		message.action = RocketMessage.ACTION_REMOVE;
		messageQueue.offer(message);
	}

	/**
	 * Ignored once requestStop has run; the lock pairs with the one in requestStop around the
	 * stopped flag.
	 */
	public void enqueueAdd(String packageName, String label) {
		lock.lock();
		if (stopped) {
			lock.unlock();
			return;
		}
		lock.unlock();
		RocketMessage message = new RocketMessage();
		message.action = RocketMessage.ACTION_ADD;
		message.packageName = packageName;
		message.label = label;
		messageQueue.offer(message);
	}

	/**
	 * The listener is stored before any animation starts so onAppAdded and onFinish can reach it.
	 * With boost, the rocket rises by the boostengine_rocket_translationY dimension over 500 ms,
	 * then the circle opens, and only then does the worker start.
	 */
	public void start(boolean boost, RocketListener listener) {
		this.listener = listener;
		if (boost) {
			translationOffset = -ResourceUtils.getDimension(getContext(), R.dimen.boostengine_rocket_translationY);
			translateAnim = ObjectAnimator.ofFloat(this, "translationY", 0, translationOffset);
			translateAnim.setDuration(500);

			AnimatorSet circleAnim = rocketCircleView.getRocketAnim();
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playSequentially(translateAnim, circleAnim);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					startWorker();
				}
			});
			animatorSet.start();
		} else {
			rocketFire.setVisibility(View.VISIBLE);
			Animator translateAnim = createTranslateAnim();
			translateAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (RocketLayout.this.listener != null) {
						RocketLayout.this.listener.onFinish();
					}
				}
			});
			translateAnim.start();
		}
	}

	/**
	 * Stops the worker and cancels running animations so nothing keeps updating a detached view;
	 * detached also makes a later REMOVE skip its close animation.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		looping = false;
		if (workerFuture != null) {
			workerFuture.cancel(true);
		}
		AnimatorUtils.cancelAnimation(translateAnim);
		rocketFire.clearAnimation();
		AnimatorUtils.cancel(closeAnim);
		AnimatorUtils.cancel(iconAnim);
	}

	private volatile boolean detached = false;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		rocketFire = findViewById(R.id.rocket_fire);
		rocketFire2 = findViewById(R.id.rocket_fire2);
		rocketCircleView = findViewById(R.id.rocket_view);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!isInEditMode()) {
			// The radius is a tenth of the circle view's width, e.g. 600 px wide gives 60.
			rocketCircleView.setCircleRadius(rocketCircleView.getMeasuredWidth() / 10);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-measures the circle view at exactly two thirds of this layout's size, e.g. 900 x 1200
		// becomes 600 x 800, overriding what super.onMeasure gave it.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() * 2 / 3, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() * 2 / 3, MeasureSpec.EXACTLY);
		if (!isInEditMode()) {
			rocketCircleView.measure(width, height);
		}

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// A one-shot layout listener waits for the next layout pass so rocketFire has a width for
		// the pivot; each visibility change registers a new one.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (isShown()) {
					post(new Runnable() {
						@Override
						public void run() {
							// The two flames pulse vertically in opposite phase, pivoting at the
							// top center, and each reverses every 500 ms without end.
							ScaleAnimation scaleAnimation =
									new ScaleAnimation(1f, 1f, 0.8f, 1.2f, rocketFire.getWidth() / 2, 0f);
							scaleAnimation.setDuration(500);
							scaleAnimation.setRepeatMode(Animation.REVERSE);
							scaleAnimation.setRepeatCount(Animation.INFINITE);
							rocketFire.startAnimation(scaleAnimation);
							scaleAnimation =
									new ScaleAnimation(1f, 1f, 1.2f, 0.8f, rocketFire.getWidth() / 2, 0f);
							scaleAnimation.setDuration(500);
							scaleAnimation.setRepeatMode(Animation.REVERSE);
							scaleAnimation.setRepeatCount(Animation.INFINITE);
							rocketFire2.startAnimation(scaleAnimation);
						}
					});
				}
			}
		});
	}

	/**
	 * Callbacks arrive on the UI thread: onAppAdded from handleMessage, and onFinish after a
	 * fly-off ends.
	 */
	public interface RocketListener {
		void onAppAdded(String packageName, String label, int number);
		void onFinish();
	}
}
