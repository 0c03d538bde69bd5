package app.account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.account.akx;
import app.account.alj;
import app.account.alk;

public class OkHttpClientCache {
    /**
     * The last timeout used for any domain, shared across all domains.
     */
    private static int defaultTimeout = 15;

    private static Map<String, alk> clients = new HashMap<>();

    /**
     * synchronized guards both the shared map and defaultTimeout.
     */
    public static synchronized alk getClient(String domain, int timeout, boolean enabled) throws IOException {
        int connectionTime = timeout;
        if (timeout <= 0) {
            connectionTime = 15;
        }
        // An existing client is returned whatever enabled is. The flag only affects clients built
        // here.
        if (clients.get(domain) == null) {
            HwIdLog.info("AccountOkHttpClient", "getOkHttpClient == null  buildOkHttpClient", true);
            clients.put(domain, buildClient(domain, connectionTime, enabled));
        } else if (defaultTimeout != connectionTime) {
            clients.remove(domain);
            clients.put(domain, buildClient(domain, connectionTime, enabled));
            HwIdLog.info("AccountOkHttpClient", "remove add", true);
        }
        defaultTimeout = connectionTime;
        HwIdLog.info("AccountOkHttpClient", "getOkHttpClient host:" + domain + "-connectionTime=" + connectionTime +
                "--size = " + clients.size(), true);
        return clients.get(domain);
    }

    private static alk buildClient(String host, int tiemout, boolean enabled) throws IOException {
        alk.b builder = new alk.b();
        int connectionTime = 8;
        int keepAliveDuration = 10;
        akx pool = new akx(connectionTime, (long) keepAliveDuration, TimeUnit.MINUTES);
        builder.c(pool);
        // tiemout is applied in seconds.
        builder.e(tiemout, TimeUnit.SECONDS);
        builder.e(true);
        builder.d(true);
        builder.d(tiemout, TimeUnit.SECONDS);
        builder.c(tiemout, TimeUnit.SECONDS);

        builder.d(NetworkSslHelper.getInstance().e(host)).e();
        ArrayList<alj> protocols = new ArrayList<>();
        protocols.add(alj.HTTP_2);
        protocols.add(alj.HTTP_1_1);

        List<alj> result = Collections.unmodifiableList(protocols);
        builder.b(result);

        builder.a(NetworkSslHelper.getInstance().a(), NetworkSslHelper.getInstance().d());
        builder.b(builder.b(alj.HTTP_2));
        return builder.e();

    }
}
