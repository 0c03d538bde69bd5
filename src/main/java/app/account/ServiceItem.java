/*
 * Wraps one item's JSON object and reads each field on every call, so the getters reflect the
 * object as it is at that moment. getRouteValue wraps the nested "route" object in a new
 * RouteValue each time, holding that same object rather than a copy.
 */
package app.account;

import org.json.JSONObject;

/**
 * One item of a service in the route settings. A field the settings leave out reads as empty,
 * 0 or false.
 */
public class ServiceItem {
    private final JSONObject json;

    ServiceItem(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }

    public String getHost() {
        return json.optString("host");
    }

    public String getVersion() {
        return json.optString("version");
    }

    public String getAlias() {
        return json.optString("alias");
    }

    public String getSecret() {
        return json.optString("secret");
    }

    public int getCacheTtl() {
        return json.optInt("cacheTtl");
    }

    public boolean isCacheEnabled() {
        return json.optBoolean("cacheEnabled");
    }

    public String getMode() {
        return json.optString("mode");
    }

    public int getRetryCount() {
        return json.optInt("retryCount");
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled");
    }

    public boolean isAvailable() {
        return json.optBoolean("available");
    }

    /**
     * Null when the item has no route.
     */
    public RouteValue getRouteValue() {
        // A "route" value that is not a JSON object also gives null.
        JSONObject route = json.optJSONObject("route");
        return route == null ? null : new RouteValue(route);
    }
}
