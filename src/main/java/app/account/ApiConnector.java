package app.account;

/**
 * send (on the caller's thread) and sendAsync (on a worker thread) both report back through
 * Callback with a code and a message.
 */
public interface ApiConnector {
    void send(ApiClient client, Callback callback);

    void sendAsync(ApiClient client, Callback callback);

    interface Callback {
        void onComplete(int code, ApiMessage message);
    }
}
