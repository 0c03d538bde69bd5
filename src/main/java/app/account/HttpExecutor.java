/*
 * Sends a request: send checks for null, takes the host from the request URL, gets that host's
 * cached client and passes both to the subclass's execute. The subclass's timeouts, in seconds,
 * apply only when a host's client is first built.
 */
package app.account;

import java.io.IOException;

import okhttp3.OkHttpClient;

public abstract class HttpExecutor<REQUEST extends HttpRequest, RESPONSE extends HttpResponse> {
    public RESPONSE send(REQUEST request) throws IOException, SslSetupException {
        Logger.info("HttpHelper", "Send the request");

        if (request == null) {
            throw new NullPointerException("request must not be null.");
        }

        String hostName = request.getUrl().getHost();

        Logger.info("HttpHelper", "Call execute start.");
        OkHttpClient client = HttpClientCache.getClient(hostName, getConnectTimeout(), getReadTimeout());
        RESPONSE response = execute(client, request);
        Logger.info("HttpHelper", "Call execute end.");
        return response;
    }

    protected abstract RESPONSE execute(OkHttpClient client, REQUEST request) throws IOException;

    protected abstract int getConnectTimeout();

    protected abstract int getReadTimeout();
}
