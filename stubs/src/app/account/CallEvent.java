/*
 * Stand-in for the analytics SDK's event builder: it collects the event's fields into a map.
 */
package app.account;

import java.util.LinkedHashMap;

public class CallEvent {
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();

    protected CallEvent(String eventName) {
        fields.put("event", eventName);
    }

    public CallEvent setAppId(String appId) {
        fields.put("appid", appId);
        return this;
    }

    public CallEvent setAppName(String appName) {
        fields.put("appname", appName);
        return this;
    }

    public CallEvent setApiName(String apiName) {
        fields.put("apiname", apiName);
        return this;
    }

    public LinkedHashMap<String, String> build() {
        return new LinkedHashMap<>(fields);
    }
}
