/*
 * Forwards ad pool commands to the AdPoolScheduler singleton, each as a ThreadHelper background
 * task, so every method returns before its command runs. The context is read from a SoftReference
 * on the calling thread and captured by the task. The scheduler is fetched with that context
 * inside the task. append and both power overloads reject an empty id list by throwing on the
 * caller's thread, while pause, pauseAll, recover and recoverAll make no such check.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.adPool.AdPoolScheduler;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;

import java.lang.ref.SoftReference;

/**
 * 广告池操作入口，各操作在后台任务中执行
 */
public class HkAdPool {

    /**
     * Soft, so this pool does not keep the context alive on its own.
     */
    private SoftReference<Context> mContextSoftReference;

    /**
     * Only a SoftReference to the context is held. The context may be reclaimed, and then get
     * returns null and null is passed to AdPoolScheduler.getSingleInstance.
     */
    public HkAdPool(Context context) {
        this.mContextSoftReference = new SoftReference<>(context);
    }

    /**
     * 广告池的添加
     *
     * @param placementId 添加的广告位id
     */
    public void append(String... placementId) {
        // Checked before scheduling so the caller gets the exception. A null array passed instead
        // of ids fails here with NullPointerException.
        if (placementId.length <= 0) {
            throw new IllegalArgumentException("\u5e7f\u544a\u4f4did\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // Read now, not in the task. If the context was reclaimed, null is captured and passed to
        // the scheduler.
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).append(placementId);
            }
        });

    }

    /**
     * 广告池的集合广告休眠
     *
     * @param placementId 指定暂停的广告位
     */
    public void pause(@Nullable final String... placementId) {
        // No length check: null or zero ids are passed through to the scheduler as given.
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).pause(placementId);
            }
        });

    }

    /**
     * 广告池的集合广告休眠
     */
    public void pauseAll() {
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).pauseAll();
            }
        });

    }

    /**
     * 对于指定的广告提高使用权重
     *
     * @param placementId 指定的广告id
     */
    public void power(final HawkAdRequest hkAdRequest, final String... placementId) {
        // Only the ids are checked; hkAdRequest is forwarded as given.
        if (placementId.length <= 0) {
            throw new IllegalArgumentException("\u5e7f\u544a\u4f4did\u4e0d\u80fd\u4e3a\u7a7a");
        }
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).power(hkAdRequest, placementId);
            }
        });

    }

    /**
     * 对于指定的广告提高使用权重
     *
     * @param placementId 指定的广告id
     */
    public void power(final HawkAdRequest hkAdRequest, final String[] placementId, final int[] acouts) {
        // Only the id array is checked. acouts is passed unchecked and comes before the ids in the
        // scheduler call.
        if (placementId.length <= 0) {
            throw new IllegalArgumentException("\u5e7f\u544a\u4f4did\u4e0d\u80fd\u4e3a\u7a7a");
        }
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).power(hkAdRequest, acouts, placementId);
            }
        });
    }

    /**
     * 恢复指定的广告
     *
     * @param placementId 指定的广告id
     */
    public void recover(final String... placementId) {
        // As with pause, no length check is made before forwarding.
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).recover(placementId);
            }
        });

    }

    /**
     * 恢复所有休眠的广告
     */
    public void recoverAll() {
        final Context context = mContextSoftReference.get();
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AdPoolScheduler.getSingleInstance(context).recoverAll();
            }
        });
    }
}
