/*
 * Stand-in for the vendor SSL kit's socket factory: a TLS socket factory over AppX509TrustManager.
 */
package app.account;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class AppSslSocketFactory {
    private AppSslSocketFactory() {
    }

    public static SSLSocketFactory getInstance(Context context) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new AppX509TrustManager(context)}, null);
        return sslContext.getSocketFactory();
    }
}
