/*
 * Hostname verifier that ignores the domain passed to verify and instead runs the platform default
 * verifier against the host fixed at construction.
 */
package app.account;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class ConfiguredHostVerifier implements HostnameVerifier {
    private String host;

    public ConfiguredHostVerifier(String host) {
        this.host = host;
    }

    @Override
    public boolean verify(String domain, SSLSession session) {
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify(host, session);
    }
}
