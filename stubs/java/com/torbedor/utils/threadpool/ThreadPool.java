// Stands in for the host app's ThreadPool: a shared background executor.
package com.torbedor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private ThreadPool() {
    }

    public static Future<?> submit(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
