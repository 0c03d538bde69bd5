package app.account;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Supplies request data and callbacks. onFail and onFinish can each fire more than once per call,
 * once per attempt.
 */
public interface HttpCallSpec {
    /**
     * onFinish
     *
     * @param response response
     */
    void onFinish(HttpCallResponse response);

    /**
     * onFail
     *
     * @param response response
     */
    void onFail(HttpCallResponse response);

    /**
     * getUrl
     *
     * @return String
     */
    String getUrl();

    /**
     * getRequestBody
     *
     * @return request body
     */
    RequestBody getRequestBody() throws SessionExpiredException;

    /**
     * getHeaders
     *
     * @return Map
     */
    Map<String, String> getHeaders() throws SessionExpiredException;
}
