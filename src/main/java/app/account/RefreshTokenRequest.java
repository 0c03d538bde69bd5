/*
 * Supplies the fields of an OAuth refresh-token grant for the token endpoint, posted through
 * GwHttpRequest, and records each finished call in round 0 of the op log.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class RefreshTokenRequest extends GwHttpRequest {
    private String refreshToken;

    private String clientSecret;

    private String clientId;

    public RefreshTokenRequest(String clientId, String clientSecret, String refreshToken) {
        this.url = "https://login.cloud.huawei.com/oauth2/v2/token";
        this.refreshToken = refreshToken;
        this.clientSecret = clientSecret;
        this.clientId = clientId;
    }

    @Override
    public Map getParams() {
        return this.buildParams();
    }

    /**
     * Builds a new map on each call, which is also what getParams returns; null arguments stay
     * null values.
     */
    public HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", this.refreshToken);
        params.put("client_id", this.clientId);
        params.put("client_secret", this.clientSecret);
        return params;
    }

    @Override
    public void onFinish(HttpCallResponse response) {
        this.addOpLog(0, response);
    }
}
