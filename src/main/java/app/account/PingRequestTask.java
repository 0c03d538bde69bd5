/*
 * Sends a PingRequest as a plain GET through the shared HTTP executor and reduces the reply to its
 * status code.
 */
package app.account;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PingRequestTask extends HttpExecutor {

    @Override
    protected HttpResponse execute(final OkHttpClient client, final HttpRequest request) throws IOException {
        return pingHttp(client, (PingRequest) request);
    }

    /**
     * Only the status code is kept and the body is never read; closing in finally releases the
     * connection on both success and exception.
     */
    protected PingResponse pingHttp(final OkHttpClient client, final PingRequest pingRequest) throws IOException {
        Response response = null;
        try {

            Request request = new Request.Builder().url(pingRequest.getPingUrl()).get().build();
            response = client.newCall(request).execute();
            final int httpCode = response.code();

            return new PingResponse(httpCode);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    protected int getConnectTimeout() {
        return 30;
    }

    @Override
    protected int getReadTimeout() {
        return 30;
    }
}
