/*
 * Self-rescheduling checker. openCheck runs check, and a positive result schedules the next pass
 * after that many milliseconds through ThreadHelper.executeDelay. Zero, -1 or any other negative
 * result closes the checker. checkFinished runs after each pass. forceCheck cancels a pending pass
 * and starts a fresh one.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;

public abstract class Inspector{


    /**
     * True from openCheck until a pass returns a non-positive delay or forceCheck resets it.
     */
    private boolean checkOpened = false;

    /**
     * Handle of the pending pass, kept so forceCheck can revoke it.
     */
    private ThreadHelper.TryCatchRunnable nextRunnable;


    /**
     * 返回距下次检测的时间，小于等于0时关闭检测
     */
    public abstract long check();

    private void checkWorking() {

        // The next pass is scheduled before checkFinished runs.
        long nextTime = check();
        scheduleNextTask(nextTime);
        checkFinished();

    }

    public abstract void checkFinished();

    private void scheduleNextTask(long nextTime) {
        if (nextTime > 0) { // 大于0的话继续检测
            nextRunnable = ThreadHelper.executeDelay(new Runnable() {
                @Override
                public void run() {
                    L.e("回收系统执行回收");
                    checkWorking();
                }
            }, nextTime);
            L.e("已启动回收系统，下次触发时间" + nextTime + "豪秒后");
        } else if (nextTime == 0) {
            checkOpened = false;

            L.e("检测所有广告都是永久有效,回收系统暂时关闭");
        } else if (nextTime == -1) {

            checkOpened = false;
            L.e("检测到当前没有广告,回收系统暂时关闭");

        } else {

            checkOpened = false;
            L.e("检测到所有供给池都已经暂停,回收系统暂时关闭");
        }
    }

    /**
     * 强制刷新
     */
    public void forceCheck(){
        if (checkOpened) {

            // Revoking the pending pass keeps two check chains from running at once.
            ThreadHelper.revokeTask(nextRunnable);

            this.checkOpened = false;
        }
        this.openCheck();

    }

    /**
     * 检测系统是否开启
     */
    public boolean isCheckOpened() {
        return checkOpened;
    }

    /**
     * 开启检测系统
     */
    public void openCheck() {
        // Returning early keeps a second chain from starting.
        if (checkOpened) {
            return;
        }
        this.checkOpened = true;
        // 开始检测
        checkWorking();
    }

}
