/*
 * Keeps one OkHttp client per domain in a static map, each built with its own connection pool and
 * timeouts, HTTP/2 and HTTP/1.1, and the socket factory, trust manager and hostname verifier from
 * NetworkSslHelper. getClient, synchronized on the class, returns the cached client, or rebuilds
 * it when the requested timeout differs from the one the client was built with.
 */
package app.account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class OkHttpClientCache {
    private static Map<String, OkHttpClient> clients = new HashMap<>();

    /**
     * synchronized guards the shared map.
     */
    public static synchronized OkHttpClient getClient(String domain, int timeout, boolean enabled) throws IOException {
        int connectionTime = timeout;
        if (timeout <= 0) {
            connectionTime = 15;
        }
        // An existing client is returned whatever enabled is, and rebuilt only when the domain's
        // own client was built with another timeout. The flag only affects clients built here.
        if (clients.get(domain) == null) {
            HwIdLog.info("AccountOkHttpClient", "getOkHttpClient == null  buildOkHttpClient", true);
            clients.put(domain, buildClient(domain, connectionTime, enabled));
        } else if (clients.get(domain).connectTimeoutMillis() != connectionTime * 1000) {
            clients.remove(domain);
            clients.put(domain, buildClient(domain, connectionTime, enabled));
            HwIdLog.info("AccountOkHttpClient", "remove add", true);
        }
        HwIdLog.info("AccountOkHttpClient", "getOkHttpClient host:" + domain + "-connectionTime=" + connectionTime +
                "--size = " + clients.size(), true);
        return clients.get(domain);
    }

    private static OkHttpClient buildClient(String host, int timeout, boolean enabled) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each client gets its own pool of up to 8 idle connections, each kept alive for 10
        // minutes, so connections are not shared across domains.
        int maxIdleConnections = 8;
        int keepAliveDuration = 10;
        ConnectionPool pool = new ConnectionPool(maxIdleConnections, keepAliveDuration, TimeUnit.MINUTES);
        builder.connectionPool(pool);
        // timeout is applied in seconds.
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // OkHttp follows redirects itself, so callers see only the 3xx responses it does not
        // follow.
        builder.followRedirects(true);
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);

        builder.hostnameVerifier(NetworkSslHelper.getInstance().createSafeHostnameVerifier(host)).build();
        // HTTP/2 is listed first and HTTP/1.1 second, as the fallback that OkHttp requires in the
        // list.
        ArrayList<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_2);
        protocols.add(Protocol.HTTP_1_1);

        List<Protocol> result = Collections.unmodifiableList(protocols);
        builder.protocols(result);

        builder.sslSocketFactory(NetworkSslHelper.getInstance().createSslSocketFactory(), NetworkSslHelper.getInstance().createTrustManager());
        return builder.build();

    }
}
