/*
 * Stateless static helper; the private constructor keeps it from being instantiated.
 */
package app.account;

import android.content.Context;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

public final class SslUtil {
    private SslUtil() {
    }

    /**
     * Gives an HTTPS connection the secure-SSL kit's socket factory; a kit failure surfaces as the
     * IOException the request already handles.
     */
    public static void applySocketFactory(HttpsURLConnection connection, Context context) throws IOException {
        try {
            // Any exception from obtaining the factory, checked or unchecked, is rewrapped with
            // its message and cause.
            connection.setSSLSocketFactory(AppSslSocketFactory.getInstance(context));
        } catch (Exception e) {
            throw new IOException("applySocketFactory failed: " + e.getMessage(), e);
        }
    }
}
