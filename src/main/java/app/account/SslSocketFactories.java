/*
 * Gives the SSL socket factory from AppSslSocketFactory.getInstance on the application context.
 * Any exception is logged and rethrown as SslSetupException with the cause, which HttpClientCache
 * passes on.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import javax.net.ssl.SSLSocketFactory;

public final class SslSocketFactories {
    public static synchronized SSLSocketFactory getSocketFactory() throws SslSetupException {
        try {
            return AppSslSocketFactory.getInstance(CoreApplication.getAppContext());
        } catch (Exception e) {
            Logger.error("HmsSSLSocketFactory", "Failed to get SecureSSLSocketFactory instance, " + e);
            throw new SslSetupException("Failed to get SecureSSLSocketFactory instance, " + e, e);
        }
    }
}
