package push.lib.core.tracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

/**
 * The push library's crash reporter: exceptions go to Crashlytics; an uncaught one is also kept in
 * preferences, because the process ends with it, and {@link CrashReportTask} reports it on the
 * next start.
 */
public class CrashReporter {

    static final String PREFS = "push_crash_reporter";
    static final String PENDING = "pending_crash";

    private static final CrashReporter instance = new CrashReporter();

    public static boolean debugMode;
    public static FirebaseCrashlytics crashlytics;

    public WeakReference<Application> applicationRef;

    public static CrashReporter getInstance() {
        return instance;
    }

    public static void log(String message) {
        if (debugMode) Log.d("CrashReporter", message);
        if (crashlytics != null) crashlytics.log(message);
    }

    public void init(final Application application) {
        if (applicationRef != null) return;
        applicationRef = new WeakReference<>(application);
        crashlytics = FirebaseCrashlytics.getInstance();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(PENDING, trace.toString()).commit();
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }

    public void report(Throwable throwable) {
        Log.w("CrashReporter", "report", throwable);
        if (crashlytics != null) crashlytics.recordException(throwable);
    }
}
