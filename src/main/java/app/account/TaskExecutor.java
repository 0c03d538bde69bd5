/*
 * Process-wide singleton executor that forwards normal tasks, urgent tasks and busy checks to a
 * delegate, by default a DefaultTaskExecutor. Two static Executor adapters route plain execute
 * calls to the urgent or the normal path.
 */
package app.account;

import java.util.concurrent.Executor;

public class TaskExecutor extends AbstractTaskExecutor {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile TaskExecutor instance = null;

    /**
     * Looks up the singleton on each call, so it follows whatever delegate is current.
     */
    private static final Executor ioExecutor = new Executor() {
        @Override
        public void execute(final Runnable command) {
            TaskExecutor.getInstance().executeUrgent(command);
        }
    };
    private static final Executor workExecutor = new Executor() {
        @Override
        public void execute(final Runnable command) {
            TaskExecutor.getInstance().executeNormal(command);
        }
    };

    private final AbstractTaskExecutor defaultDelegate = new DefaultTaskExecutor();
    private AbstractTaskExecutor delegate;

    private TaskExecutor() {
        this.delegate = this.defaultDelegate;
    }

    /**
     * The lock is taken only while the instance is still null.
     */
    public static TaskExecutor getInstance() {

        if (instance != null) {
            return instance;
        } else {
            synchronized (TaskExecutor.class) {
                if(instance == null) {
                    instance = new TaskExecutor();
                }
            }
            return instance;
        }
    }

    @Override
    public void executeNormal(Runnable runnable) {
        this.delegate.executeNormal(runnable);
    }

    @Override
    public void executeUrgent(Runnable runnable) {
        this.delegate.executeUrgent(runnable);
    }

    @Override
    public boolean isBusy() {
        return this.delegate.isBusy();
    }
}
