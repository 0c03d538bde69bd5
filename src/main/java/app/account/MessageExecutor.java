/*
 * Runs callables on a shared cached thread pool whose threads are numbered by a counter. Each
 * callable is wrapped in a FutureTask that is not returned, so callers cannot read results or
 * exceptions.
 */
package app.account;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息执行器，异步任务的线程池
 *
 */
public final class MessageExecutor {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named MessageThread #1, #2 and so on over the pool's lifetime.
            return new Thread(runnable, "MessageThread #" + counter.getAndIncrement());
        }
    };

    public static final ExecutorService executor = Executors.newCachedThreadPool(threadFactory);

    public static <T> void execute(Callable<T> callable) {
        // A null callable is ignored.
        if (callable != null) {
            FutureTask<T> task = new FutureTask<>(callable);
            try {
                // A task the pool rejects is logged and dropped.
                executor.execute(task);
            } catch (Exception e) {
                Logger.errorWithThrowable("MessageExecutor", "Thread-Pool exception when executing the In-App-Call task.", e);
            }
        }
    }
}
