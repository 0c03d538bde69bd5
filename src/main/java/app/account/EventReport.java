/*
 * Builds an analytics report as an event name plus an ordered parameter map that begins with
 * packagename and versionname. The chained setters add error and app fields and return the same
 * object. Because a LinkedHashMap is used, setting a key again replaces its value but keeps its
 * original position.
 */
package app.account;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class EventReport {
    private String eventName;
    private LinkedHashMap<String, String> params;

    public EventReport(String packageName, String versionName) {
        this.params = new LinkedHashMap();
        this.params.put("packagename", packageName);
        this.params.put("versionname", versionName);
    }

    public String getEventName() {
        return this.eventName;
    }

    public EventReport setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public EventReport setErrorCode(int code) {
        this.params.put("error_code", String.valueOf(code));
        return this;
    }

    public EventReport setErrorReason(String reason) {
        this.params.put("error_reason", reason);
        return this;
    }

    public EventReport setAppId(String appId) {
        // app_id is added only for a non-null, non-empty id, so absent ids leave no key.
        if (!TextUtils.isEmpty(appId)) {
            this.params.put("app_id", appId);
        }
        return this;
    }

    public LinkedHashMap<String, String> getParams() {
        // Returns the map itself, so changes made by the caller show up in this report.
        return this.params;
    }
}
