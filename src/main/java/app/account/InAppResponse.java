/*
 * Delivers the results of an in-process call straight to an ApiConnector callback as a status and
 * a body object, with no encoding. A response uses status 0, and a status-only reply passes a null
 * body.
 */
package app.account;

/**
 * 进程内实现ResponseCallback的实现，实现了向客户端发送响应的功能
 *
 */
public class InAppResponse implements ResponseCallback {
    private final ApiConnector.Callback callback;
    private final String uri;

    public InAppResponse(ApiConnector.Callback callback, String uri) {
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public void sendResponse(ApiMessage apiResponse) {
        send(0, apiResponse);
    }

    @Override
    public void sendStatus(int statusCode) {
        send(statusCode, null);
    }

    protected void send(int statusCode, ApiMessage responseBody) {
        //发送响应
        if (Logger.isDebugEnabled()) {
            Logger.debug("InAppResponse", "In-App Response, uri: " + uri + ", statusCode: " + statusCode + ", body: " + responseBody);
        } else {
            Logger.info("InAppResponse", "In-App Response, uri: " + uri + ", statusCode: " + statusCode);
        }
        // Exceptions from the callback are not caught here and reach whoever called send.
        callback.onComplete(statusCode, responseBody);
    }
}
