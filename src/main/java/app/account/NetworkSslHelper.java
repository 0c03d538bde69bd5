/*
 * Lazily created singleton that hands out TLS building blocks for network clients: a socket
 * factory from a TLSv1.2 SSLContext wrapped in TlsSocketFactory, a SecureTrustManager bound to the
 * application context, and a ConfiguredHostVerifier for one server name. Setup failures are logged
 * and rethrown as IOException, so callers deal with a single exception type.
 */
package app.account;

import android.os.Build;

import com.huawei.hms.app.CoreApplication;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class NetworkSslHelper {
    private static NetworkSslHelper sInstance = null;

    /**
     * getInstance
     *
     * @return networkSslHelper instance
     */
    public static final NetworkSslHelper getInstance() {
        // Creation happens under the class lock, so concurrent first calls still produce one
        // instance.
        synchronized (NetworkSslHelper.class) {
            if (sInstance == null) {
                sInstance = new NetworkSslHelper();
            }
        }
        return sInstance;
    }

    /**
     * getSSLSocketFactory
     *
     * @return SSLSocketFactory instance
     * @throws IOException exception instance
     */
    public SSLSocketFactory createSslSocketFactory() throws IOException {
        HwIdLog.info("NetworkClient", " getSSLSocketFactory HmsTrustManagerFactory",
                true);
        SSLSocketFactory sslSocketFactory = null;
        TrustManager[] trustManagers = null;
        boolean supportTls1_2 = (Build.VERSION.SDK_INT >= 16);
        try {
            trustManagers = SecureTrustManagers.createTrustManagers();
        } catch (Exception e) {
            // fall back to the platform's default trust managers
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers and random source let the provider pick its defaults;
            // trustManagers is still null here when SecureTrustManagers failed.
            sslContext.init(null, trustManagers, null);
            sslSocketFactory = sslContext.getSocketFactory();
            // supportTls1_2 is true from API 16 upward and is handed to the wrapper unchanged.
            return new TlsSocketFactory(sslSocketFactory, supportTls1_2);
        } catch (NoSuchAlgorithmException e) {
            HwIdLog.error("NetworkClient", "exception in getSSLSocketFactory", true);
            // Both checked exceptions map to the same IOException message, without the cause
            // attached.
            throw new IOException("getSSLSocketFactory");
        } catch (KeyManagementException e) {
            HwIdLog.error("NetworkClient", "exception in getSSLSocketFactory", true);
            throw new IOException("getSSLSocketFactory");
        }
    }

    /**
     * getX509TrustManager
     *
     * @return TrustManager instance
     * @throws IOException exception instance
     */
    public X509TrustManager createTrustManager() throws IOException {
        HwIdLog.info("NetworkClient", " getX509TrustManager SecureX509TrustManager",
                true);
        X509TrustManager trustManager = null;
        try {
            // Any exception from the constructor, not only checked ones, becomes an IOException.
            trustManager = new SecureTrustManager(CoreApplication.getAppContext());
        } catch (Exception e) {
            HwIdLog.error("NetworkClient",
                    "Failed to new SecureX509TrustManager instance",
                    true);
            throw new IOException("Failed to get SecureX509TrustManager instance");
        }
        return trustManager;
    }

    /**
     * getSafeIPHostnameVerifier
     *
     * @param serverName serverName
     * @return HostnameVerifier instance
     */
    public ConfiguredHostVerifier createSafeHostnameVerifier(String serverName) {
        HwIdLog.info("NetworkClient", " getSafeIPHostnameVerifier SafeIPHostnameVerifier", true);
        // A new verifier is built on every call; nothing is cached per server name.
        return new ConfiguredHostVerifier(serverName);
    }

}
