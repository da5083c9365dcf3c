package tct.gpdatahub.sdk.gpupload.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the upload jobs' work off the main thread, one after another.
 */
public class JobExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
