/*
 * Runs normal work on a four-thread pool and urgent work on a separate two-thread pool, each with
 * an unbounded queue. isBusy lets callers see normal work backing up.
 */
package app.account;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Two pools: normal work shares a few threads, urgent work gets its own so it never waits behind
 * normal work.
 */
public class DefaultTaskExecutor extends AbstractTaskExecutor {
    private final ThreadPoolExecutor normal = newPool(4, "grs-normal");
    private final ThreadPoolExecutor urgent = newPool(2, "grs-urgent");

    private static ThreadPoolExecutor newPool(int threads, String name) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
        // Core threads may also end after 60 idle seconds, so an idle executor holds no threads.
        // With core equal to max and an unbounded queue, a pool never grows beyond its thread
        // count.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    @Override
    public void executeNormal(Runnable runnable) {
        normal.execute(runnable);
    }

    @Override
    public void executeUrgent(Runnable runnable) {
        urgent.execute(runnable);
    }

    /**
     * Busy when every normal thread is working and more work is waiting.
     */
    @Override
    public boolean isBusy() {
        return normal.getActiveCount() >= normal.getMaximumPoolSize() && !normal.getQueue().isEmpty();
    }
}
