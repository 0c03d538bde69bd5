/*
 * Static reads of one route's properties. Each lookup walks from ConfigManager's service group to
 * its item and then to that item's route value. If any level is missing, string getters return ""
 * and boolean checks return false, so callers need no null checks. isRouteEnabled and
 * isRouteAvailable read flags on the item itself rather than on its route value.
 */
package app.account;

public abstract class GrsRouteQuery {

    public static String getRouteValue(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        if (route != null) {
            return route.getValue();
        }
        return "";
    }

    /**
     * This reads the item's own flag, so an item with no route value can still be enabled.
     */
    public static boolean isRouteEnabled(String serviceName, String itemName) {
        final ServiceGroup group = ConfigManager.getInstance().getServiceGroup(serviceName);
        if (group != null) {
            final ServiceItem item = group.getServiceItem(itemName);
            if (item != null) {
                return item.isEnabled();
            }
        }
        return false;
    }

    public static String getRouteMode(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        if (route != null) {
            return route.getMode();
        }
        return "";
    }

    public static String getRouteHost(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        if (route != null) {
            return route.getHost();
        }
        return "";
    }

    public static String getRouteUrl(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        if (route != null) {
            return route.getUrl();
        }
        return "";
    }

    public static boolean isRouteReady(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        // A missing route counts as not ready, which leaves bit 1 clear in the provider's flag
        // mask.
        return route != null && route.isReady();
    }

    public static boolean isRouteSecure(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        return route != null && route.isSecure();
    }

    public static boolean isRouteTrusted(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        return route != null && route.isTrusted();
    }

    public static boolean isRouteAvailable(String serviceName, String itemName) {
        final ServiceGroup group = ConfigManager.getInstance().getServiceGroup(serviceName);
        if (group != null) {
            final ServiceItem item = group.getServiceItem(itemName);
            if (item != null) {
                return item.isAvailable();
            }
        }
        return false;
    }

    public static boolean isRouteOverridden(String serviceName, String itemName) {
        final RouteValue route = findRouteValue(serviceName, itemName);
        return route != null && route.isOverridden();
    }

    /**
     * Returns null when either the group or the item is missing; each getter in this class turns
     * that null into its default.
     */
    private static RouteValue findRouteValue(String serviceName, String itemName) {
        final RouteValue value;
        final ServiceGroup group = ConfigManager.getInstance().getServiceGroup(serviceName);
        if (group != null) {
            final ServiceItem item = group.getServiceItem(itemName);
            if (item != null) {
                value =  item.getRouteValue();
            }else {
                value =  null;
            }
        }else {
            value =  null;
        }
        return value;
    }
}
