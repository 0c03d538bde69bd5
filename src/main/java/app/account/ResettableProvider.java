/*
 * Each implementation decides how get builds the value and how reset drops it.
 */
package app.account;

/**
 * Gives a value that can be dropped again; reset releases what get returns.
 */
public interface ResettableProvider<T> {
    T get();

    void reset();
}
