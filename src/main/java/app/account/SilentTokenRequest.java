/*
 * Describes a gateway call that asks for a silent token; it follows the silent-code request but
 * sends no redirect URI. The client id and version go into the URL query, and the other seven
 * values go into the parameter map.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class SilentTokenRequest extends GwHttpRequest {

    private String clientId;

    private String grantType;

    private String serviceToken;

    private String scope;

    private String deviceType;

    private String packageName;

    private String siteId;

    private String deviceId;

    private String clientVersion;

    public SilentTokenRequest(String clientId, String grantType, String serviceToken, String scope, String deviceType, String packageName, String siteId, String deviceId, String clientVersion) {
        this.clientId = clientId;
        this.grantType = grantType;
        this.serviceToken = serviceToken;
        this.scope = scope;
        this.deviceType = deviceType;
        this.packageName = packageName;
        this.siteId = siteId;
        this.deviceId = deviceId;
        this.clientVersion = clientVersion;
    }

    @Override
    public Map<String, String> getParams() {
        // Each call returns a fresh map, so callers may change it, and null fields become null
        // values.
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", this.grantType);
        params.put("service_token", this.serviceToken);
        params.put("scope", this.scope);
        params.put("device_type", this.deviceType);
        params.put("package_name", this.packageName);
        params.put("siteId", this.siteId);
        params.put("device_id", this.deviceId);
        return params;
    }

    @Override
    public void onFinish(HttpCallResponse response) {
        addOpLog(0, response);
    }

    @Override
    public String getUrl() {
        return buildRequestUrl();
    }

    /**
     * The query is built by plain appending, so clientVersion and clientId appear exactly as
     * given, and a null becomes the text null.
     */
    private String buildRequestUrl() {
        StringBuilder url = new StringBuilder();
        url.append("https://login.cloud.huawei.com/oauth2/v2/silent_token").append("?Version=").append("26500").append("&cVersion=").append(this.clientVersion).append("&client_id=").append(this.clientId);
        return url.toString();
    }
}
