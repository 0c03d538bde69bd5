/*
 * Supplies client_id, sso_st and code as form fields for the client-credential endpoint, posted
 * through GwHttpRequest, and records each finished call in round 0 of the op log.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class ClientCredentialRequest extends GwHttpRequest {
    private String clientId;

    private String ssoSt;

    private String code;

    public ClientCredentialRequest(String clientId, String ssoSt, String code) {
        this.url = "https://login.cloud.huawei.com/oauth2/v2/getClientCredential";
        // Each null argument becomes an empty string, so the map from getParams holds no null
        // value when GwHttpRequest URL-encodes it.
        if (clientId == null) {
            clientId = "";
        }

        this.clientId = clientId;
        if (ssoSt == null) {
            ssoSt = "";
        }

        this.ssoSt = ssoSt;
        if (code == null) {
            code = "";
        }

        this.code = code;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", this.clientId);
        params.put("sso_st", this.ssoSt);
        params.put("code", this.code);
        return params;
    }

    @Override
    public void onFinish(HttpCallResponse response) {
        this.addOpLog(0, response);
    }
}
