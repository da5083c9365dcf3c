package push.lib.core.tracking;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/** Reports the crash that ended the previous run, if one was kept. */
public class CrashReportTask implements Runnable {

    public final CrashReporter reporter;

    public CrashReportTask(CrashReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Application application = reporter.applicationRef == null ? null : reporter.applicationRef.get();
        if (application == null) return;
        SharedPreferences prefs = application.getSharedPreferences(CrashReporter.PREFS, Context.MODE_PRIVATE);
        String trace = prefs.getString(CrashReporter.PENDING, null);
        if (trace == null) return;
        reporter.report(new RuntimeException("crash in previous run\n" + trace));
        prefs.edit().remove(CrashReporter.PENDING).apply();
    }
}
