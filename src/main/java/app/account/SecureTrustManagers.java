/*
 * Wraps one SecureTrustManager, built on the application context from CoreApplication, in an
 * array. Any exception while building it is logged and rethrown as SslSetupException with the
 * cause.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import javax.net.ssl.TrustManager;

public final class SecureTrustManagers {
    public static TrustManager[] createTrustManagers() throws SslSetupException {
        try {
            return new TrustManager[]{new SecureTrustManager(CoreApplication.getAppContext())};
        } catch (Exception e) {
            Logger.error("HmsTrustManagerFactory", "Failed to new SecureX509TrustManager instance, " + e);
            throw new SslSetupException("Failed to new SecureX509TrustManager instance, " + e, e);
        }
    }
}
