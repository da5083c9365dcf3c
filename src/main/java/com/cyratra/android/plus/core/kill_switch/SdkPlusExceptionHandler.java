/*
 * Exception handler that claims throwables tied to the SDK and records them for the kill switch
 * and for analytics. isHandling gathers the stack frames of the throwable and of each of its
 * causes. It accepts the throwable when the message is a notification-posting error or when any
 * frame's class name contains one of the two package strings. handle saves the crash time, counts
 * the crashes inside the configured period, sets the notification block start when the count
 * exceeds the threshold, and reports the crash. The last reported message and trace are kept in a
 * second preferences file, so an identical repeat is reported with the NOTHING action instead of
 * KIBANA.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.cyratra.android.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.android.plus.core.CoreAnalyticsManager;
import com.cyratra.android.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

public class SdkPlusExceptionHandler extends TaboolaExceptionHandler {
    public static final String TAG = "SdkPlusExceptionHandler";
    private static final String TABOOLA_SDK_PLUS_PKG = "com.cyratra.android.plus";
    private static final String TABOOLA_PUSH_PKG = "com.beltara.hoood";
    private static final String LAST_CRASH_MSG = "SdkPlusExceptionHandler.last_crash_detected_msg";
    private static final String LAST_CRASH_TRACE = "SdkPlusExceptionHandler.last_crash_detected_trace";

    private final FrequentCrashBlockConfig frequentCrashBlockConfig;
    private final Context applicationContext;
    private final CoreAnalyticsManager coreAnalyticsManager;
    private final SharedPreferences mSharedPreferences;

    public SdkPlusExceptionHandler(@NonNull Context applicationContext, @NonNull FrequentCrashBlockConfig config, CoreAnalyticsManager coreAnalyticsManager) {
        this.applicationContext = applicationContext;
        this.frequentCrashBlockConfig = config;
        // This preferences file is named after TAG and is separate from KillSwitchStorage's file.
        // It holds only the last crash message and trace.
        this.mSharedPreferences = getPreferences(applicationContext);
        this.coreAnalyticsManager = coreAnalyticsManager;
    }

    private Pair<String, String> getLastCrashDetected() {
        // Missing values default to empty strings. Because Arrays.toString gives at least "[]" for
        // a trace, the first crash never matches these defaults.
        String lastMsg = mSharedPreferences.getString(LAST_CRASH_MSG, "");
        String lastTrace = mSharedPreferences.getString(LAST_CRASH_TRACE, "");
        return new Pair<>(lastMsg, lastTrace);
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private boolean searchElementsForPackageName(ArrayList<StackTraceElement> elements) {
        for (StackTraceElement element : elements) {
            String elemName = element.getClassName();
            // Because this is a substring match, any class name that contains either package
            // string counts, not only names that start with it.
            if (!TextUtils.isEmpty(elemName) && elemName.contains(TABOOLA_SDK_PLUS_PKG) || elemName.contains(TABOOLA_PUSH_PKG)) {
                return true;
            }
        }

        return false;
    }

    private void sentToAnalyticsManager(Throwable e) {
        KillSwitchStorage killSwitchStorage = new KillSwitchStorage(applicationContext);
        long currentTime = System.currentTimeMillis();
        killSwitchStorage.addExceptionOccurred(currentTime);
        // The count is taken after the add, so it already includes this crash. With the default
        // threshold of 5, the sixth crash within a day gives 6 > 5 and starts a block.
        int numberOfExceptionsForPeriod = killSwitchStorage.getCurrentExceptionCountForPeriod(frequentCrashBlockConfig.getExceptionCountPeriodMs());

        Logger.e(TAG, "handleException: currentExceptionCountForPeriod: " + numberOfExceptionsForPeriod);
//        Check how many exceptions we had in the defined period of time: default 1 day and if more than defined threshold: 5
//        we should disable the notifications for the defined period of time 3 days
        long exceptionCountThreshold = frequentCrashBlockConfig.getExceptionCountThreshold();
        Logger.e(TAG, "handleException: exceptionCountThreshold: " + exceptionCountThreshold);

        if (numberOfExceptionsForPeriod > exceptionCountThreshold) {
            Logger.e(TAG, "handleException: more than max allowed " + exceptionCountThreshold + " exceptions were thrown, blocking notifications");
            // Marks this crash's time as the block start, and KillSwitchUtil treats notifications
            // as blocked until that time plus the kill switch duration. Each later crash that is
            // still over the threshold moves the start forward and so extends the block.
            killSwitchStorage.setLastNotificationBlockTriggeredTimestamp(currentTime);
            coreAnalyticsManager.sendBlockedByFrequentCrashesExceeded(numberOfExceptionsForPeriod);
        }

        String crashMsg = e.getMessage();
        // The reported trace holds only this throwable's own frames, not those of its causes,
        // whereas isHandling searches the causes too.
        final String crashTrace = Arrays.toString(e.getStackTrace());

//        uncaught exception
        coreAnalyticsManager.sendUncaughtExceptionEvent(crashMsg, crashTrace,
                numberOfExceptionsForPeriod,
                frequentCrashBlockConfig.getExceptionCountPeriodMs(),
                shouldSendCrashReportToKibana(crashMsg, crashTrace), 0);
    }

    private void setLastCrashDetected(String crashMsg, String crashTrace) {
        mSharedPreferences.edit().putString(LAST_CRASH_MSG, crashMsg).apply();
        mSharedPreferences.edit().putString(LAST_CRASH_TRACE, crashTrace).apply();
    }

    /**
     * Returns NOTHING when both the message and the trace equal the stored last crash. Otherwise
     * it stores the new pair and returns KIBANA. Only the most recent crash is remembered, so
     * alternating crashes A, B, A are each reported with KIBANA.
     */
    private int shouldSendCrashReportToKibana(String crashMsg, String crashTrace) {
        Pair<String, String> lastCrashDetected = getLastCrashDetected();
        String lastMsg = lastCrashDetected.first;
        String lastTrace = lastCrashDetected.second;
        boolean isDuplicate = TextUtils.equals(lastMsg, crashMsg) && TextUtils.equals(lastTrace, crashTrace);
        if (!isDuplicate) {
            setLastCrashDetected(crashMsg, crashTrace);
        }
        return isDuplicate ? ACTIONS.NOTHING : ACTIONS.KIBANA;
    }

    @Override
    public void handle(Throwable e) {
        Logger.e(TAG, "Exception message: " + e.getLocalizedMessage());
        sentToAnalyticsManager(e);
    }


    @Override
    public boolean isHandling(Throwable e) {
        // Frames from every cause are added in turn, so an SDK frame buried inside a wrapped cause
        // still makes this handler claim the throwable.
        ArrayList<StackTraceElement> stackTrace = new ArrayList<>(Arrays.asList(e.getStackTrace()));
        Throwable lastThrowable = e;
        while (lastThrowable.getCause() != null) {
            stackTrace.addAll(Arrays.asList(lastThrowable.getCause().getStackTrace()));
            lastThrowable = lastThrowable.getCause();
        }
        return KillSwitchUtil.isNotificationException(e) || searchElementsForPackageName(stackTrace);
    }

    /**
     * SOURCE retention keeps this annotation out of compiled classes, so only the int constants
     * matter at runtime. shouldSendCrashReportToKibana picks NOTHING or KIBANA from them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTIONS {
        int NOTHING = -1;
        int KUSTO = 0;
        int KIBANA = 1;
    }
}
