package app.account;

import java.io.IOException;

public class PingRequestTask extends HttpExecutor {

    @Override
    protected HttpResponse execute(final HttpClient client, final HttpRequest request) throws IOException {
        // Callers must pass a PingRequest, otherwise the cast throws ClassCastException.
        return pingHttp(client, (PingRequest) request);
    }

    /**
     * Only the status code is kept and the body is never read. The response is closed even when
     * building the result throws.
     */
    protected PingResponse pingHttp(final HttpClient client, final PingRequest pingRequest) throws IOException {
        NetworkResponse response = null;
        try {

            NetworkRequest request = new NetworkRequest.Builder().url(pingRequest.getPingUrl()).get().build();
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
