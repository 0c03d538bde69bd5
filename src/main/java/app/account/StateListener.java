/*
 * Callback with one method for completion and one for cancellation.
 */
package app.account;

public interface StateListener {
    void onDone();
    void onCancel();
}
