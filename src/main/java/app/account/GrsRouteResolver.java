/*
 * A thin static facade. Values, URLs and the enabled check come from GrsRouteQuery, while the host
 * and token come from ServiceItemAccessor, each keyed by service and item name. The context
 * parameters are accepted but never passed on.
 */
package app.account;

import android.content.Context;

/**
 * What GrsManager answers for a service item, read from the route settings.
 */
public final class GrsRouteResolver {
    private GrsRouteResolver() {
    }

    public static String resolveValue(Context context, String serviceName, String itemName) {
        return GrsRouteQuery.getRouteValue(serviceName, itemName);
    }

    public static String resolveHost(Context context, String serviceName, String itemName) {
        return ServiceItemAccessor.getServiceHost(serviceName, itemName);
    }

    public static String resolveUrl(String serviceName, String itemName) {
        return GrsRouteQuery.getRouteUrl(serviceName, itemName);
    }

    public static boolean isEnabled(String serviceName, String itemName) {
        return GrsRouteQuery.isRouteEnabled(serviceName, itemName);
    }

    public static String resolveToken(String serviceName, String itemName) {
        return ServiceItemAccessor.getServiceSecret(serviceName, itemName);
    }
}
