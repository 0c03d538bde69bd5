/*
 * Callback with a start, integer progress codes and a finish.
 */
package app.account;

public interface ProgressListener {
    void onProgress(int code);
    void onStart();
    void onFinish();
}
