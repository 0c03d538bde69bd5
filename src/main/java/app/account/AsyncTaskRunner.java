/*
 * Singleton that runs GwRequest tasks on a pool whose one worker thread takes queued tasks in
 * order from an unbounded queue, so each execute call runs after the earlier ones. The idle worker
 * thread ends after 10 seconds.
 */
package app.account;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncTaskRunner {
    private static final ThreadPoolExecutor serialExecutor;
    public static final ThreadPoolExecutor executor;
    private static final AsyncTaskRunner instance;

    static {
        serialExecutor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        instance = new AsyncTaskRunner();
    }

    private AsyncTaskRunner() {
    }

    public static AsyncTaskRunner getInstance() {
        return AsyncTaskRunner.instance;
    }

    public void execute(final GwHttpRequest gwHttpRequest, final LoginCallback loginCallback) {
        // The gateway request goes both to the task's constructor and as its only execute
        // argument.
        new GwRequest(gwHttpRequest, loginCallback).executeOnExecutor(AsyncTaskRunner.serialExecutor, new GwHttpRequest[] { gwHttpRequest });
    }
}
