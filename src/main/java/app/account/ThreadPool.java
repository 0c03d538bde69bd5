/*
 * One daemon thread named "PushThread", created at class load and never shut down. Tasks run one
 * at a time in submission order. As a daemon, the thread does not keep the process alive on its
 * own.
 */
package app.account;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push agent's background thread: server requests run here, one after another.
 */
public final class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PushThread");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPool() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
