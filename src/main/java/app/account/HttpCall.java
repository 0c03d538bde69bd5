/*
 * Sends the spec's request body as an HTTPS POST through a cached OkHttp client and returns an
 * HttpCallResponse, retrying and following redirects by hand. call hands the spec URL to
 * doRequest, which takes the host and loops up to three times over execute. execute sends through
 * sendRequest, records timing, runs the spec callbacks and sets the shared shouldRetry flag that
 * decides whether doRequest loops again. A 301, 302, 303 or 307 makes execute call doRequest again
 * on the Location URL, so each redirect gets a fresh retry budget.
 */
package app.account;

import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpCall {
    /**
     * Static, so the value from the most recent create or createWithTimeout call applies to every
     * instance. It is passed to HttpClientCache.getClient as the timeout, where zero or less
     * means 15.
     */
    private static int timeoutSeconds = 0;

    private HttpCallSpec config;

    /**
     * Written by execute and read by doRequest after each attempt: set false once sendRequest
     * returns a status, and true when sending or getRequestBody throws.
     */
    private boolean shouldRetry = false;

    private boolean enabled = false;

    private HttpCall(HttpCallSpec config) {
        this.config = config;
    }

    /**
     * createWithTimeout
     *
     * @param config config
     * @param timeoutSeconds timeoutSeconds
     * @return HttpCall
     */
    public static HttpCall createWithTimeout(HttpCallSpec config, int timeoutSeconds) {
        HttpCall.timeoutSeconds = timeoutSeconds;
        return new HttpCall(config);
    }

    public static HttpCall create(HttpCallSpec config) {
        HttpCall.timeoutSeconds = 0;
        return new HttpCall(config);
    }

    /**
     * call
     *
     * @param needSandBox needSandBox
     * @return HttpCallResponse
     */
    public HttpCallResponse call(boolean needSandBox) {
        String url = config.getUrl();
        return doRequest(url, needSandBox);
    }

    private HttpCallResponse doRequest(String inUrl, boolean needSandBox) {
        String urlStr = inUrl;
        String domain;
        // This 3010 placeholder comes back with no request sent when the URL has no host; when the
        // URL fails to parse or getHeaders throws, it also carries the exception and onFail runs.
        HttpCallResponse response = new HttpCallResponse(3010, "");

        int retryTimes = 3;
        try {
            String requestUrl = TextUtils.isEmpty(urlStr) ? "" : urlStr;
            URL url = new URL(requestUrl);
            domain = url.getHost();
            // The headers are discarded here; a SessionExpiredException ends the call in the catch
            // below before any request is sent.
            config.getHeaders();
            if (!TextUtils.isEmpty(domain)) {
                // Example: if attempts 0 and 1 throw inside execute, shouldRetry stays true and
                // the loop goes on; if attempt 2 gets a status, its response is returned, and
                // after three throwing attempts the last response falls out of the loop.
                for (int i = 0; i < retryTimes; i++) {
                    try {
                        response = execute(domain, urlStr, needSandBox);
                    } catch (Exception e) {
                        response.setException(e);
                        config.onFail(response);
                        config.onFinish(response);
                    }
                    if (!shouldRetry) {
                        HwIdLog.info("HttpsCall", "retry break " + i, true);
                        return response;
                    }
                    HwIdLog.info("HttpsCall", "retry " + i, true);
                }
            }
        } catch (MalformedURLException e) {
            HwIdLog.error("HttpsCall", "MalformedURLException", true);
            response.setException(e);
            config.onFail(response);
        } catch (SessionExpiredException e) {
            HwIdLog.error("HttpsCall", "SessionExpireException", true);
            response.setException(e);
            config.onFail(response);
        }
        return response;
    }

    private HttpCallResponse execute(String domain, String inUrl, boolean needSandBox)
            throws MalformedURLException, SessionExpiredException {
        String urlStr = inUrl;
        int code = 3010;
        HttpCallResponse response = new HttpCallResponse(3010, "");
        URL url = new URL(urlStr);
        // The timing marks bracket the send, and the finally below closes them on every path,
        // including a return through a redirect.
        response.markStart();

        try {
            try {
                sendRequest(domain, urlStr, config.getRequestBody(), response, needSandBox);
                code = response.getHttpCode();
                shouldRetry = false;
                HwIdLog.info("HttpsCall", "Call response code:" + code, true);
                // Example: a request to a URL with query a=1 that gets a 302 to a Location without
                // "a=1" is re-sent to Location?a=1, while a Location that already contains the
                // query is used as is.
                if (isRedirect(code)) {
                    String location = response.getHeader("Location");
                    String queryStr = url.getQuery();
                    if (location != null && queryStr != null && !location.contains(queryStr)) {
                        location = location + "?" + queryStr;
                    }
                    // The nested doRequest runs its own attempts and callbacks; the finally here
                    // still runs onFinish but skips onFail for this hop because code holds a
                    // redirect status.
                    return doRequest(location, needSandBox);
                }
            } catch (MalformedURLException e) {
                HwIdLog.info("HttpsCall", "call in MalformedURLException", true);
                shouldRetry = true;
                throw e;
            } catch (SessionExpiredException e) {
                HwIdLog.info("HttpsCall", "call in SessionExpireException", true);
                shouldRetry = true;
                throw e;
            } catch (Exception e) {
                // Any other failure, such as an IOException from sendRequest, stays on this
                // response instead of propagating, so doRequest sees it only through shouldRetry.
                HwIdLog.info("HttpsCall", "call in exception", true);
                shouldRetry = true;
                response.setException(e);
            }
        } finally {
            response.markReceived();
            response.markCompleted();
            if (!isRedirect(code)) {
                config.onFail(response);
            }
            config.onFinish(response);
        }

        return response;
    }

    private boolean isRedirect(int code) {
        return code == 302 || code == 301 || code == 303 || code == 307;
    }

    private void sendRequest(String domain, String url, RequestBody requestBody, HttpCallResponse response, boolean enabled)
            throws IOException, SessionExpiredException {
        if (requestBody == null) {
            HwIdLog.info("HttpsCall", "requestBody == null", true);
            throw new IOException();
        }
        Response okHttpResponse = null;
        URL requestUrl = new URL(url);
        Request.Builder builder = new Request.Builder().url(requestUrl).post(requestBody);
        addPostHeaders(builder);
        // header replaces any Host set from the spec's headers, since addHeader only appends.
        builder.header("Host", domain);
        // Zero or less means 15 seconds.
        int timeout = timeoutSeconds <= 0 ? 15 : timeoutSeconds;
        OkHttpClient client = null;
        try {
            // needSandBox arrives here as enabled; the shared client cache takes no such setting.
            client = HttpClientCache.getClient(domain, timeout, timeout);
            okHttpResponse = client.newCall(builder.build()).execute();
            response.parseResponse(okHttpResponse);
            HwIdLog.info("HttpsCall", "aCall.execute success", true);
        } catch (SocketTimeoutException e) {
            // Evicting the client's idle connections means the next attempt opens a fresh one, and
            // the timeout is rethrown as a new SocketTimeoutException.
            client.connectionPool().evictAll();
            HwIdLog.info("HttpsCall", "aCall.execute SocketTimeoutExceptionexception", true);
            throw new SocketTimeoutException("SocketTimeoutException");
        } catch (IOException e) {
            HwIdLog.info("HttpsCall", "aCall.execute IOExceptionexception", true);
            throw e;
        } catch (Exception e) {
            HwIdLog.info("HttpsCall", "aCall.execute Exception exception", true);
            // Non-IO failures from building or running the call become IOException, so execute
            // treats them the same way.
            throw new IOException("exception");
        } finally {
            // The response is closed after parseResponse returns, so whatever parseResponse needs
            // from the body must be read during that call.
            if (okHttpResponse != null) {
                try {
                    okHttpResponse.close();
                } catch (Exception e) {
                    HwIdLog.info("HttpsCall", "okHttpResponse close Exceptionexception", true);
                }
            }
        }
    }

    /**
     * addPostHeaders
     *
     * @param builder builder
     * @throws SessionExpiredException SessionExpiredException
     */
    private void addPostHeaders(Request.Builder builder) throws SessionExpiredException {
        if (builder == null) {
            HwIdLog.error("HttpsCall", "addPostHeader builder == null", true);
        } else {
            Map<String, String> map = config.getHeaders();
            if (map == null || map.size() <= 0) {
                return;
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }
}
