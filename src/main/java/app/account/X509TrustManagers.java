/*
 * Builds a new AppX509TrustManager on the application context on each call. Any exception is
 * logged and rethrown as SslSetupException keeping the cause.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import javax.net.ssl.X509TrustManager;

public final class X509TrustManagers {
    public static synchronized X509TrustManager getTrustManager() throws SslSetupException {
        try {
            return new AppX509TrustManager(CoreApplication.getAppContext());
        } catch (Exception e) {
            Logger.error("HmsX509TrustManager", "Failed to get SecureX509TrustManager instance, " + e);
            throw new SslSetupException("Failed to get SecureX509TrustManager instance, " + e, e);
        }
    }
}
