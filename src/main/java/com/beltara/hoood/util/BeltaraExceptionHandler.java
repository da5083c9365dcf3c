package com.beltara.hoood.util;

import android.util.Log;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraRequest;

public class BeltaraExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = BeltaraExceptionHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Captures whatever default handler exists at construction so crashes are still passed on
     * afterwards.
     */
    private BeltaraExceptionHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init() {
        // The instanceof check stops repeated init calls from chaining this handler onto itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof BeltaraExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new BeltaraExceptionHandler());
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        if (BeltaraHoood.isSdkEnabled()) {
            // The crash is handed to postCrash together with the crash-disabled flag, which
            // decides there whether to report.
            BeltaraRequest.postCrash(Log.getStackTraceString(e), BeltaraHoood.getBuilder().isCrashDisabled());
        } else {
            BeltaraLogUtils.w(TAG, "uncaughtException() called with: t = [" + t + "], e = [" + e + "], but Beltara Hoood SDK is disabled. Please, re-enable SDK to use Beltara features.");
        }

        // Always delegates, so normal crash handling and process termination still happen.
        mDefaultHandler.uncaughtException(t, e);

    }
}
