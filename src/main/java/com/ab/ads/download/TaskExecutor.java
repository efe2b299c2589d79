/*
 * Runs background tasks on one shared cached thread pool, which creates threads as needed and
 * reuses idle ones, with no upper bound on their number.
 */
package com.ab.ads.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池（网络请求等）
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
