/*
 * Describes a gateway call that asks for a silent code. The client id and client version go into
 * the URL query, and the remaining values are sent through the parameter map from getParams.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class SilentCodeRequest extends GwHttpRequest {

    private String clientId;

    private String grantType;

    private String serviceToken;

    private String scope;

    private String deviceType;

    private String packageName;

    private String siteId;

    private String deviceId;

    private String clientVersion;

    private String redirectUri;

    public SilentCodeRequest(String clientId, String grantType, String serviceToken, String scope, String deviceType, String packageName, String siteId, String deviceId, String clientVersion, String redirectUri) {
        this.clientId = clientId;
        this.grantType = grantType;
        this.serviceToken = serviceToken;
        this.scope = scope;
        this.deviceType = deviceType;
        this.packageName = packageName;
        this.siteId = siteId;
        this.deviceId = deviceId;
        this.clientVersion = clientVersion;
        this.redirectUri = redirectUri;
    }

    @Override
    public Map<String, String> getParams() {
        // A new map is built on each call, and a null field is stored as a null value because
        // HashMap accepts nulls; clientId and clientVersion are not in it.
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", this.grantType);
        params.put("device_type", this.deviceType);
        params.put("scope", this.scope);
        params.put("service_token", this.serviceToken);
        params.put("device_id", this.deviceId);
        params.put("package_name", this.packageName);
        params.put("siteId", this.siteId);
        params.put("redirect_uri", this.redirectUri);
        return params;
    }

    @Override
    public void onFinish(HttpCallResponse response) {
        // Each finished response is passed to addOpLog with 0 as its first argument.
        addOpLog(0, response);
    }

    @Override
    public String getUrl() {
        // The helper builds the full request URL.
        return buildRequestUrl();
    }

    /**
     * Values are appended exactly as given, with no encoding; a null clientVersion or clientId
     * becomes the text null, as StringBuilder.append does for null strings.
     */
    private String buildRequestUrl() {
        StringBuilder url = new StringBuilder();
        url.append("https://login.cloud.huawei.com/oauth2/v2/silent_code").append("?Version=").append("26500").append("&cVersion=").append(this.clientVersion).append("&client_id=").append(this.clientId);
        return url.toString();
    }
}
