/*
 * Describes a gateway call that looks up information on an access token: the constructor fixes the
 * inherited url to the token-info endpoint, and getParams sends the token with a literal OPENID as
 * open_id.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

public class TokenInfoRequest extends GwHttpRequest {

    private String accessToken;

    public TokenInfoRequest(String accessToken) {
        this.accessToken = accessToken;
        this.url = "https://api.cloud.huawei.com/rest.php?nsp_svc=huawei.oauth2.user.getTokenInfo";
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", this.accessToken);
        params.put("open_id", "OPENID");
        return params;
    }

    @Override
    public void onFinish(HttpCallResponse response) {
        addOpLog(0, response);
    }
}
