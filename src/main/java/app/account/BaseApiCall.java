/*
 * Turns one API request into a typed result. Both await and setResultListener build a fresh
 * connector by reflection, send the client, and pass the code and message given to the connector's
 * callback through toResult, which either calls the subclass's parseResponse or builds a failure
 * result.
 */
package app.account;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One call of a URI through the connector that the client names (by the connector's
 * class name). await() runs it on the caller's thread; a result listener gets it from the
 * connector's worker thread. A non-zero code gives a result carrying that status.
 */
public abstract class BaseApiCall<R extends ResponseBase> extends PendingResult<R> {
    private final ApiClient client;

    private final String uri;

    private final ApiMessage data;

    private final Class<? extends ApiMessage> responseClass;

    protected BaseApiCall(ApiClient client, String uri, ApiMessage data, Class<? extends ApiMessage> responseClass) {
        this.client = client;
        this.uri = uri;
        this.data = data;
        this.responseClass = responseClass;
    }

    public abstract R parseResponse(ApiMessage message);

    public R await() {
        final AtomicReference<R> result = new AtomicReference<>();
        ApiConnector connector = createConnector();
        if (connector == null) {
            // Every path without a usable answer, including a missing connector, reports
            // 907135001.
            return failure(907135001);
        }
        connector.send(client, (code, message) -> result.set(toResult(code, message)));
        // If the connector returns before calling back, result is still null and the call reports
        // failure instead of returning null.
        return result.get() == null ? failure(907135001) : result.get();
    }

    public void setResultListener(final ResultListener<R> listener) {
        ApiConnector connector = createConnector();
        if (connector == null) {
            // With no connector the listener is called at once, on the caller's thread.
            listener.onResult(failure(907135001));
            return;
        }
        connector.sendAsync(client, (code, message) -> listener.onResult(toResult(code, message)));
    }

    private R toResult(int code, ApiMessage message) {
        // Example: code 0 with a null message gives 907135001; code 5 gives a failure carrying 5,
        // whatever the message.
        if (code != 0 || message == null) {
            return failure(code == 0 ? 907135001 : code);
        }
        return parseResponse(message);
    }

    @SuppressWarnings("unchecked")
    private R failure(int code) {
        ResponseBase result = new ApiResult<ApiMessage>();
        result.setStatus(new com.huawei.hms.support.api.client.Status(code));
        return (R) result;
    }

    private ApiConnector createConnector() {
        try {
            // The connector class must offer a public constructor taking (String, ApiMessage,
            // Class); otherwise the error is logged and null returned.
            return (ApiConnector) Class.forName(client.getConnectorClassName())
                    .getConstructor(String.class, ApiMessage.class, Class.class)
                    .newInstance(uri, data, responseClass);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.error("BaseApiCall", "Failed to create the connector " + client.getConnectorClassName() + ": " + e);
            return null;
        }
    }
}
