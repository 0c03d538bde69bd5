/*
 * Wraps one service's JSON object of items. Each lookup wraps the named nested object in a new
 * ServiceItem, and a null name returns null without a lookup.
 */
package app.account;

import org.json.JSONObject;

/**
 * One service of the route settings: its items by name.
 */
public class ServiceGroup {
    private final JSONObject items;

    ServiceGroup(JSONObject items) {
        this.items = items;
    }

    /**
     * Null when the service has no item of that name.
     */
    public ServiceItem getServiceItem(String itemName) {
        JSONObject item = itemName == null ? null : items.optJSONObject(itemName);
        return item == null ? null : new ServiceItem(item);
    }
}
