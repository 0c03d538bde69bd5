/*
 * Builds a GET target on a fixed public site with a path made per request, so each probe URL
 * differs.
 */
package app.account;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public final class PingRequest implements HttpRequest {
    private String baseUrl = "https://www.baidu.com";
    private String path = buildRandomPath();

    /**
     * The path is a slash plus the Base64 form, without line breaks, of the current millisecond
     * count as text; a 13-digit count encodes to 20 characters. If UTF-8 were unsupported, the raw
     * digits would be kept.
     */
    private String buildRandomPath() {
        StringBuilder pathBuffer = new StringBuilder();
        pathBuffer.append('/');
        String random = String.valueOf(System.currentTimeMillis());
        try {
            random = Base64.encodeToString(random.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Do nothing here
        }
        pathBuffer.append(random);

        return pathBuffer.toString();
    }

    public URL getPingUrl() throws IOException {
        return new URL(baseUrl + path);
    }

    @Override
    public URL getUrl() throws IOException {
        return new URL(baseUrl + path);
    }
}
