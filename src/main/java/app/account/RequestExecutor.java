/*
 * Queues RequestTask objects on four shared static pools, picked by the method called. Each pool
 * starts with no threads, keeps waiting tasks in an unbounded queue and lets idle threads end
 * after its keep-alive time. serialPool and singlePool have at most one thread, so their tasks run
 * one at a time in order.
 */
package app.account;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RequestExecutor {
    public static final ThreadPoolExecutor serialPool;
    public static final ThreadPoolExecutor parallelPool;
    public static final ThreadPoolExecutor longPool;
    public static final ThreadPoolExecutor singlePool;

    static {
        serialPool = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        parallelPool = new ThreadPoolExecutor(0, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Same settings as parallelPool, except that idle threads live 30 seconds instead of 10.
        longPool = new ThreadPoolExecutor(0, 5, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        singlePool = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private RequestExecutor() {
    }

    /**
     * The context is not used, and each call returns a new object; all instances share the static
     * pools.
     */
    public static RequestExecutor getInstance(final Context context) {
        return new RequestExecutor();
    }

    public void executeSerial(final RequestTask requestTask) {
        requestTask.executeOnExecutor(RequestExecutor.serialPool, new BaseRequest[0]);
    }

    public void executeBackground(final RequestTask requestTask) {
        requestTask.executeOnExecutor(RequestExecutor.singlePool, new BaseRequest[0]);
    }

    public void executeAfterPrepare(final RequestTask requestTask) {
        // deferCallback is called before the task is queued, so it applies before any worker can
        // start the task.
        requestTask.deferCallback();
        requestTask.executeOnExecutor(RequestExecutor.parallelPool, new BaseRequest[0]);
    }

    public void executeParallel(final RequestTask requestTask) {
        requestTask.executeOnExecutor(RequestExecutor.parallelPool, new BaseRequest[0]);
    }
}
