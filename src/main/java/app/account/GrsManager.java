/*
 * Entry point that holds one shared Context for lookups keyed by a service name and an item name.
 * Route values, hosts, URLs, tokens and enabled state are delegated to GrsRouteResolver.
 * resolveDeviceInfo builds a ServiceDeviceIdProvider that maps the same route onto
 * DeviceIdProvider's sources. initContext should run first: until then the stored context is null
 * and is passed along as it is.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

/**
 * Description: GRS Manager
 */
public class GrsManager {
    private static GrsManager instance;
    private Context context;

    public static GrsManager getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls share one instance.
        synchronized (GrsManager.class) {
            if (instance == null) {
                instance = new GrsManager();
            }
            return instance;
        }
    }

    public DeviceIdResult resolveDeviceInfo(String serviceName, String itemName) {
        // A new provider is built per call, so nothing is cached here beyond what the config store
        // keeps.
        return new ServiceDeviceIdProvider(serviceName, itemName).resolveDeviceId(this.context);
    }

    public void initContext(Context context) {
        // Only the first non-null context is kept; later calls are ignored.
        if (this.context == null) {
            this.context = context;
        }
    }

    public String getServiceValue(String serviceName, String itemName) {
        return GrsRouteResolver.resolveValue(this.context, serviceName, itemName);
    }

    public String getServiceHost(String serviceName, String itemName) {
        return GrsRouteResolver.resolveHost(this.context, serviceName, itemName);
    }

    public Pair<String, String> getAppIdentity(String serviceName, String itemName) {

        String appName = "";
        String appSecret = "";

        // An unavailable route yields a pair of empty strings without reading the store.
        if (!GrsRouteQuery.isRouteAvailable(serviceName, itemName)) {
            return new Pair<>(appName, appSecret);
        }

        appName = ConfigManager.getInstance().getConfigStore().getAppName();
        appSecret = ConfigManager.getInstance().getConfigStore().getAppSecret();

        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appSecret)) {
            return new Pair<>(appName, appSecret);
        }

        // This is reached when either stored value is empty. Both values are then overwritten from
        // DeviceIdentifiers, so one missing field refreshes the whole pair.
        Pair<String, String> pair = DeviceIdentifiers.getAppIdentity(this.context);
        ConfigManager.getInstance().getConfigStore().setAppName(pair.first);
        ConfigManager.getInstance().getConfigStore().setAppSecret(pair.second);
        return pair;
    }

    public String getServiceUrl(String serviceName, String itemName) {
        return GrsRouteResolver.resolveUrl(serviceName, itemName);
    }

    public boolean isServiceEnabled(String serviceName, String itemName) {
        return GrsRouteResolver.isEnabled(serviceName, itemName);
    }

    public String getServiceToken(String serviceName, String itemName) {
        return GrsRouteResolver.resolveToken(serviceName, itemName);
    }

    /**
     * Maps one route onto the provider's sources: the route value as the UDID, the host as the
     * IMEI and the URL as the SN.
     */
    static class ServiceDeviceIdProvider extends DeviceIdProvider {
        String serviceName;
        String itemName;

        public ServiceDeviceIdProvider(String serviceName, String itemName) {
            this.serviceName = serviceName;
            this.itemName = itemName;
        }

        @Override
        public String getUdidSource() {
            return GrsRouteQuery.getRouteValue(this.serviceName, this.itemName);
        }

        @Override
        public String getImeiSource() {
            return GrsRouteQuery.getRouteHost(this.serviceName, this.itemName);
        }

        @Override
        public int getSourceFlags() {
            // Each route property sets one bit: overridden gives 4, secure gives 2 and ready gives
            // 1. Example: a route that is overridden and ready but not secure gives 5.
            int flags = 0;
            if (GrsRouteQuery.isRouteOverridden(this.serviceName, this.itemName)) {
                flags = 0 | 4;
            }
            if (GrsRouteQuery.isRouteSecure(this.serviceName, this.itemName)) {
                flags |= 2;
            }
            if (GrsRouteQuery.isRouteReady(this.serviceName, this.itemName)) {
                return flags | 1;
            }
            return flags;
        }

        @Override
        public String getSnSource() {
            return GrsRouteQuery.getRouteUrl(this.serviceName, this.itemName);
        }

        @Override
        public String transform(String input) {
            return DigestUtil.digest(input, "");
        }
    }
}
