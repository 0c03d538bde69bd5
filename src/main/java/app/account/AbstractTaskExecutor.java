/*
 * Abstract runner with two submission paths, normal and urgent, and a way to ask whether it is
 * busy.
 */
package app.account;

/**
 * Runs background work for the route (GRS) queries: normal work and urgent work.
 */
public abstract class AbstractTaskExecutor {
    public abstract void executeNormal(Runnable runnable);

    public abstract void executeUrgent(Runnable runnable);

    public abstract boolean isBusy();
}
