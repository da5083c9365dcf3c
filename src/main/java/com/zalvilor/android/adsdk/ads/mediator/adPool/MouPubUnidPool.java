/*
 * Sub-pool whose startLoad always runs the parent's load on the UI thread.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;

public class MouPubUnidPool extends OtherUnitIdPool {


    public MouPubUnidPool(OtherAdIdBean otherAdIdBean) {
        super(otherAdIdBean);
    }

    @Override
    public void startLoad(final Context context, final OtherAdIdBean otherAdIdBean, final PostMan netPostMan) {

        // 必须运行在UI线程。
        if (ThreadHelper.runningOnUiThread()) {
            super.startLoad(context, otherAdIdBean, netPostMan);
        } else {
            // Reposts this same call through ThreadHelper.runOnUiThread. On re-entry the thread
            // check runs again, so the parent load happens only once the call is on the UI thread.
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoad(context, otherAdIdBean, netPostMan);
                }

            });
        }

    }
}
