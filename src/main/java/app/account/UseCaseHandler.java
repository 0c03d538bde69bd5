/*
 * Runs use cases through a UseCaseExecutor. It works either asynchronously, with results routed
 * back through the executor's dispatch methods, or synchronously, with a wait of up to one second.
 * Each call overwrites the use case's request values and callback, so one UseCase object cannot
 * serve two calls that overlap.
 */
package app.account;

import android.os.Bundle;

import com.huawei.hwid20.UseCase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class UseCaseHandler {
    private final UseCaseExecutor executor;

    /**
     * Wraps the caller's callback so that results pass through the executor's dispatch methods,
     * which decide the thread they are delivered on.
     */
    static final class CallbackForwarder implements UseCase.UseCaseCallback {
        private final UseCase.UseCaseCallback callback;
        private final UseCaseHandler handler;

        public CallbackForwarder(UseCase.UseCaseCallback callback, UseCaseHandler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onSuccess(Bundle result) {
            this.handler.dispatchSuccess(result, this.callback);
        }

        @Override
        public void onError(Bundle result) {
            this.handler.dispatchError(result, this.callback);
        }
    }

    // Collects the result into a bundle and releases the waiting caller
    static final class SyncCallback implements UseCase.UseCaseCallback {
        CountDownLatch latch;
        Bundle result;

        SyncCallback(Bundle result, CountDownLatch latch) {
            this.result = result;
            this.latch = latch;
        }

        @Override
        public void onSuccess(Bundle successResult) {
            // "isSuccess" is written first, so a result bundle that carries its own "isSuccess"
            // key overrides it during putAll.
            this.result.putBoolean("isSuccess", true);
            if (successResult != null) {
                this.result.putAll(successResult);
            }
            // The count drops only after the bundle is filled, so the waiting caller sees the
            // complete result.
            this.latch.countDown();
        }

        @Override
        public void onError(Bundle errorResult) {
            this.result.putBoolean("isSuccess", false);
            if (errorResult != null) {
                this.result.putAll(errorResult);
            }
            this.latch.countDown();
        }
    }

    static final class UseCaseRunnable implements Runnable {
        UseCase useCase;

        UseCaseRunnable(UseCase useCase) {
            this.useCase = useCase;
        }

        @Override
        public void run() {
            this.useCase.run();
        }
    }

    public UseCaseHandler(UseCaseExecutor executor) {
        this.executor = executor;
    }

    /**
     * Returns at once; the callback fires later through dispatchSuccess or dispatchError.
     */
    public <T extends UseCase.RequestValues> void execute(UseCase<T> useCase, T values, UseCase.UseCaseCallback callback) {
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new CallbackForwarder(callback, this));
        this.executor.execute(new UseCaseRunnable(useCase));
    }

    /**
     * Blocks the caller for up to one second. On success or error, the returned bundle holds
     * "isSuccess" plus the use case's own keys; on a timeout or interruption it holds only
     * "KEY_IS_TIMOUT" set to true.
     */
    public <T extends UseCase.RequestValues> Bundle executeSync(UseCase<T> useCase, T values) {
        Bundle result = new Bundle();
        CountDownLatch latch = new CountDownLatch(1);
        useCase.setRequestValues(values);
        // Unlike execute, this path bypasses the executor's dispatch methods, so SyncCallback runs
        // on whatever thread the use case calls back from.
        useCase.setUseCaseCallback(new SyncCallback(result, latch));
        this.executor.execute(new UseCaseRunnable(useCase));
        try {
            boolean done = latch.await(1, TimeUnit.SECONDS);
            HwIdLog.debug("UseCaseHandler", "ret==" + done, true);
            if (!done) {
                // A late callback still writes to the callback's bundle, not to the one returned.
                result = new Bundle();
                result.putBoolean("KEY_IS_TIMOUT", true);
            }
        } catch (InterruptedException e) {
            result = new Bundle();
            result.putBoolean("KEY_IS_TIMOUT", true);
        }
        return result;
    }

    public void dispatchSuccess(Bundle result, UseCase.UseCaseCallback callback) {
        this.executor.dispatchSuccess(result, callback);
    }

    /**
     * It is private, but the nested CallbackForwarder can still reach it, and that class is its
     * only caller here.
     */
    private void dispatchError(Bundle result, UseCase.UseCaseCallback callback) {
        this.executor.dispatchError(result, callback);
    }
}
