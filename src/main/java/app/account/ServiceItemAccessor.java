/*
 * Static reads of one service item's settings, found through ConfigManager's service group for the
 * given name. When the group or the item is missing, each getter falls back to a fixed default: ""
 * for strings, 7 for the cache TTL, true for cache enabled and 10 for the retry count. Unlike
 * GrsRouteQuery, these methods read the item directly rather than its route value.
 */
package app.account;

public abstract class ServiceItemAccessor {

    public static String getServiceName(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getName();
        }
        return "";
    }

    public static String getServiceHost(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getHost();
        }
        return "";
    }

    public static String getServiceVersion(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getVersion();
        }
        return "";
    }

    public static String getServiceAlias(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getAlias();
        }
        return "";
    }

    public static String getServiceSecret(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getSecret();
        }
        return "";
    }

    /**
     * Returns null for a missing group or a missing item; each public getter maps that null to its
     * default.
     */
    private static ServiceItem findServiceItem(String serviceName, String itemName) {
        ServiceItem item;
        final ServiceGroup group = ConfigManager.getInstance().getServiceGroup(serviceName);
        if (group != null) {
            item = group.getServiceItem(itemName);
        } else {
            item = null;
        }
        return item;
    }

    public static int getCacheTtl(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getCacheTtl();
        }
        // These defaults apply only when the lookup fails; an item that exists returns its own
        // value, even if that value is zero.
        return 7;
    }

    public static boolean isCacheEnabled(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.isCacheEnabled();
        }
        // A missing item counts as having the cache enabled.
        return true;
    }

    public static String getServiceMode(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getMode();
        }
        return "";
    }

    public static int getRetryCount(String serviceName, String itemName) {
        ServiceItem item = findServiceItem(serviceName, itemName);
        if (item != null) {
            return item.getRetryCount();
        }
        return 10;
    }
}
