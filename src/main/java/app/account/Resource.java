/*
 * A contract only; what release frees is up to each implementation.
 */
package app.account;

/**
 * An entry that holds something to let go of when it is replaced or cleared.
 */
public interface Resource {
    void release();
}
