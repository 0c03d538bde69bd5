/*
 * Single-method callback that receives a finished result of type R.
 */
package app.account;

public interface ResultListener<R> {
    void onResult(R result);
}
