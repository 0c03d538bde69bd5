/*
 * Wraps one JSON object of the route settings and reads each field from it on every call, so later
 * changes to that object show through the getters. Only code in this package can build one, as
 * ServiceItem.getRouteValue does.
 */
package app.account;

import org.json.JSONObject;

/**
 * The route of a service item. A field the settings leave out reads as empty or false.
 */
public class RouteValue {
    private final JSONObject json;

    RouteValue(JSONObject json) {
        this.json = json;
    }

    public String getValue() {
        return json.optString("value");
    }

    public String getMode() {
        return json.optString("mode");
    }

    public String getHost() {
        return json.optString("host");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public boolean isReady() {
        return json.optBoolean("ready");
    }

    public boolean isSecure() {
        return json.optBoolean("secure");
    }

    public boolean isTrusted() {
        return json.optBoolean("trusted");
    }

    public boolean isOverridden() {
        return json.optBoolean("overridden");
    }
}
