/*
 * Supplies the form fields of an OAuth authorization-code grant, which GwHttpRequest encodes as
 * the UTF-8 POST body sent to the token endpoint, and records each finished call as an entry in
 * round 0 of the op log.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class AuthorizationCodeRequest extends GwHttpRequest {
    private String code;

    private String clientId;

    private String clientSecret;

    private String redirectUri;

    public AuthorizationCodeRequest(String code, String clientId, String clientSecret, String redirectUri) {
        this.url = "https://login.cloud.huawei.com/oauth2/v2/token";
        this.code = code;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
    }

    @Override
    public Map<String, String> getParams() {
        // A new map is built on each call; unlike ClientCredentialRequest, null arguments are not
        // replaced and stay null values.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "authorization_code");
        params.put("client_id", this.clientId);
        params.put("client_secret", this.clientSecret);
        params.put("code", this.code);
        params.put("redirect_uri", this.redirectUri);
        return params;
    }

    @Override
    public void onFinish(HttpCallResponse response) {
        this.addOpLog(0, response);
    }
}
