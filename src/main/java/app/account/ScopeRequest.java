/*
 * Describes the scope lookup call as a GET URL. Its query names a fixed service, the JSON format,
 * the app ID and request type 2.
 */
package app.account;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public final class ScopeRequest implements HttpRequest {

    private final String nspService = "nsp.scope.app.get";
    private final String nspFormat = "json";

    private final String appId;

    private final int type = 2;

    public ScopeRequest(final String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Only the app ID is URL-encoded, since the other values are fixed. For appId "10 2" the query
     * is "?nsp_svc=nsp.scope.app.get&nsp_fmt=json&appid=10+2&type=2".
     */
    public String buildQuery() throws UnsupportedEncodingException {
        final StringBuilder builder = new StringBuilder();
        builder.append('?').append("nsp_svc").append('=').append(nspService);
        builder.append('&').append("nsp_fmt").append('=').append(nspFormat);
        builder.append('&').append("appid").append('=')
                .append(URLEncoder.encode(appId, "UTF-8"));
        builder.append('&').append("type").append('=').append(type);

        return builder.toString();
    }

    /**
     * Used for logging. The app ID is not encoded, and each pair, the last one included, ends with
     * a comma and a space.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();

        buffer.append("nsp_svc").append('=').append(nspService).append(", ");
        buffer.append("nsp_fmt").append('=').append(nspFormat).append(", ");
        buffer.append("appid").append('=').append(appId).append(", ");
        buffer.append("type").append('=').append(type).append(", ");

        return buffer.toString();
    }

    /**
     * Builds the same URL as getUrl. ScopeRequestTask sends the request to this one and takes only
     * the host from getUrl for the Host header.
     */
    public URL getRequestUrl() throws IOException {
        final StringBuilder url = new StringBuilder("https://api.cloud.vendor.example/rest.php");
        url.append(buildQuery());

        return new URL(url.toString());
    }

    @Override
    public URL getUrl() throws IOException {
        final StringBuilder url = new StringBuilder("https://api.cloud.vendor.example/rest.php");
        url.append(buildQuery());

        return new URL(url.toString());
    }
}
