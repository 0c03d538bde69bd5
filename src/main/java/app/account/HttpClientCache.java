/*
 * Keeps one OkHttpClient per host name, built on the first request and reused after it, so
 * timeouts passed on later calls for that host have no effect. getClient is synchronized, so the
 * lookup and insert on the shared map happen as one step for concurrent callers. Each client keeps
 * up to 5 idle connections for 3 minutes, retries failed connections, follows redirects and offers
 * HTTP/2 then HTTP/1.1. It takes its TLS socket factory and trust manager from SslSocketFactories
 * and X509TrustManagers.
 */
package app.account;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class HttpClientCache {
    private static Map<String, OkHttpClient> clientCache = new HashMap<>();

    public static synchronized OkHttpClient getClient(String hostName, long connectTimeout, long writeTimeout)
            throws SslSetupException {
        OkHttpClient client = clientCache.get(hostName);
        if (client == null) {
            // If building throws SslSetupException nothing is cached, so the next call tries
            // again.
            client = buildClient(hostName, connectTimeout, writeTimeout);
            clientCache.put(hostName, client);
        }
        return client;
    }

    private static OkHttpClient buildClient(String hostName, long connectTimeout, long writeTimeout)
            throws SslSetupException {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectionPool(new ConnectionPool(5, 3, TimeUnit.MINUTES));
        clientBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.followRedirects(true);
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        clientBuilder.hostnameVerifier(createHostnameVerifier(hostName)).build();
        clientBuilder.protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)));
        clientBuilder.sslSocketFactory(SslSocketFactories.getSocketFactory(), X509TrustManagers.getTrustManager());
        return clientBuilder.build();
    }

    // Verifies the session against the host the client was built for
    private static HostnameVerifier createHostnameVerifier(String origin) {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String host, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(origin, session);
            }
        };
    }
}
