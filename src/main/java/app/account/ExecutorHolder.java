/*
 * Holds a single static thread pool created at class load. It has one core thread, fifty at most,
 * a 60-second idle timeout, an unbounded queue, threads named receiverThread and discard-oldest
 * rejection; getExecutor returns that instance under a lock.
 */
package app.account;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    private static final Object LOCK = new Object();
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 50, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(), new NamedThreadFactory("receiverThread"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static ThreadPoolExecutor getExecutor() {
        synchronized(LOCK) {
            return executor;
        }
    }
}
