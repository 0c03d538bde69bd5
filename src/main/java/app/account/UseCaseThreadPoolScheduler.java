/*
 * Runs use-case work on a shared thread pool and posts success and error results back to the main
 * looper, so the callbacks run on the UI thread.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hwid20.UseCase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UseCaseThreadPoolScheduler implements UseCaseExecutor {
     private static UseCaseThreadPoolScheduler instance = null;
   //任务队列：先进先出（FIFO）的阻塞队列，容量为 128
     private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(128);
     private ThreadPoolExecutor executor;
     //获取给java虚拟机可用的处理器数
     private static final int cpuCount = Runtime.getRuntime().availableProcessors();
     /**
      * Always 3 or 4 threads: with 8 processors min(7, 4) = 4, and with 2 processors min(1, 4) =
      * 1, then max(3, 1) = 3.
      */
     private static final int poolSize = Math.max(3, Math.min(cpuCount - 1, 4));
     private final Handler mainHandler = new Handler(Looper.getMainLooper());
     private String debugTag = "for findbugs should be delete";

    private UseCaseThreadPoolScheduler(){
//        corePoolSize 线程池中基本线程数
//        maximumPoolSize 线程池中的最大线程数(核心线程数+非核心线程数)
//        workQueue 参数表示存放任务的阻塞队列
        executor = new ThreadPoolExecutor(poolSize, 50, 30L, TimeUnit.SECONDS, taskQueue);
    }

    public static UseCaseThreadPoolScheduler getInstance() {
        synchronized (UseCaseThreadPoolScheduler.class) {
            if (instance == null) {
                instance = new UseCaseThreadPoolScheduler();
            }
            return instance;
        }
    }

    /**
     * 执行任务
     */
    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void dispatchSuccess(final Bundle bundle, final UseCase.UseCaseCallback callback) {
        // The bundle and callback are held until the main looper runs the post; a null callback is
        // dropped there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HwIdLog.debug("UseCaseThreadPoolScheduler", "notifyResponse " + debugTag, true);
                if (callback != null) {
                    callback.onSuccess(bundle);
                }
            }
        });
    }

    @Override
    public void dispatchError(final Bundle bundle, final UseCase.UseCaseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HwIdLog.debug("UseCaseThreadPoolScheduler", "onError " + debugTag, true);
                if (callback != null) {
                    callback.onError(bundle);
                }
            }
        });
    }
}
