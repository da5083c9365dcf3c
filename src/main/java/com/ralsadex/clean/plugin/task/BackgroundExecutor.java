package com.ralsadex.clean.plugin.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plug-in's background thread; tasks run one after another.
 */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
