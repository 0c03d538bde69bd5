package app.account;

/**
 * Connect and disconnect both report back through Callback with a code and a message.
 */
public interface ApiConnector {
    void connect(ApiClient client, Callback callback);

    void disconnect(ApiClient client, Callback callback);

    interface Callback {
        void onComplete(int code, ApiMessage message);
    }
}
