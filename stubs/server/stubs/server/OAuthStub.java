/*
 * Stand-in for the OAuth server (login.cloud.huawei.com /oauth2/v2/: silent_token, silent_code,
 * token with the refresh_token and authorization_code grants, getClientCredential) and its token
 * info service (api.cloud.huawei.com rest.php, nsp_svc huawei.oauth2.user.getTokenInfo). Form
 * POST, JSON answers. A service token is known when it is the key the client derives from a
 * user's service token at the account server stand-in (the token itself for the account app,
 * else its first 20 characters and the SHA-256 hex of "token:package"). Tokens and codes are
 * issued for that user, client and scope, remembered, and checked when they come back; an
 * unknown service token gets error 1301.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Every flow works on one Grant object. silent_token issues tokens at once. silent_code stores a
 * code instead: getClientCredential checks it without using it up, and the authorization_code
 * grant removes it and issues tokens. A refresh replaces only the access token and keeps the
 * refresh token, so the access and refresh maps both point at the same Grant. The token endpoint
 * needs the secret that secretOf made for that app id on its first request, and that secret is
 * kept for later calls. Token info refuses an access token one hour after it was issued. When
 * WebAuthStub.authorizationRequired returns a response, a silent request gets that response.
 */
public final class OAuthStub {
    public static final String LOGIN_HOST = "login.cloud.huawei.com";

    public static final String API_HOST = "api.cloud.huawei.com";

    /** What the server has granted one client for one user. */
    public static final class Grant {
        public final String userId;
        public final String appId;
        public final String packageName;
        public final String scope;
        volatile String accessToken;
        volatile String refreshToken;
        volatile long expiresAt;

        Grant(String userId, String appId, String packageName, String scope) {
            this.userId = userId;
            this.appId = appId;
            this.packageName = packageName;
            this.scope = scope;
        }
    }

    private static final Map<String, Grant> BY_ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, Grant> BY_REFRESH = new ConcurrentHashMap<>();
    static final Map<String, Grant> CODES = new ConcurrentHashMap<>();
    /** app id -> the agency client secret the server gave it. */
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static boolean installed;

    private OAuthStub() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StubServer.route(LOGIN_HOST, "/oauth2/v2/", OAuthStub::login);
        StubServer.route(API_HOST, "/rest.php", OAuthStub::tokenInfo);
    }

    /** The grant a service auth code was issued under, or null. */
    public static Grant codeGrant(String code) {
        return CODES.get(code);
    }

    private static StubServer.Response login(StubServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        switch (request.path.substring("/oauth2/v2/".length())) {
            case "silent_token":
                return silent(request, form, false);
            case "silent_code":
                return silent(request, form, true);
            case "getClientCredential":
                return clientCredential(form);
            case "token":
                return token(form);
            default:
                return error(404, "1", "unknown path");
        }
    }

    private static StubServer.Response silent(StubServer.Request request, Map<String, String> form, boolean code)
            throws Exception {
        if (!"service_token".equals(form.get("grant_type"))) {
            return error(400, "1102", "unsupported grant type");
        }
        String packageName = form.get("package_name");
        AccountServerStub.User user = userOf(form.get("service_token"), packageName);
        if (user == null) {
            return error(400, "1301", "service token invalid");
        }
        StubServer.Response withdrawn = WebAuthStub.authorizationRequired(user.userId, request.query.get("client_id"));
        if (withdrawn != null) {
            return withdrawn;
        }
        Grant grant = new Grant(user.userId, request.query.get("client_id"), packageName, form.get("scope"));
        if (code) {
            String issued = "code-" + UUID.randomUUID();
            CODES.put(issued, grant);
            return json(new JSONObject().put("code", issued));
        }
        issue(grant);
        return json(new JSONObject().put("access_token", grant.accessToken).put("refresh_token", grant.refreshToken)
                .put("agency_client_id", grant.appId).put("agency_client_secret", secretOf(grant.appId))
                .put("open_id", openId(grant)).put("union_id", unionId(grant)).put("uid", grant.userId)
                .put("expire_in", 3600).put("scope", grant.scope));
    }

    private static StubServer.Response clientCredential(Map<String, String> form) throws Exception {
        Grant grant = CODES.get(form.getOrDefault("code", ""));
        if (grant == null || !grant.appId.equals(form.get("client_id"))) {
            return error(400, "1101", "invalid code");
        }
        String ssoSt = form.getOrDefault("sso_st", "");
        AccountServerStub.User user = userOf(ssoSt, grant.packageName);
        if (!ssoSt.isEmpty() && (user == null || !user.userId.equals(grant.userId))) {
            return error(400, "1301", "service token invalid");
        }
        return json(new JSONObject().put("client_id", grant.appId).put("client_secret", secretOf(grant.appId)));
    }

    private static StubServer.Response token(Map<String, String> form) throws Exception {
        String clientId = form.getOrDefault("client_id", "");
        boolean clientKnown = SECRETS.containsKey(clientId) && SECRETS.get(clientId).equals(form.get("client_secret"));
        Grant grant;
        if ("refresh_token".equals(form.get("grant_type"))) {
            grant = BY_REFRESH.get(form.getOrDefault("refresh_token", ""));
            if (grant == null || !clientKnown || !grant.appId.equals(clientId)) {
                return error(400, "1101", "invalid refresh token or client");
            }
            BY_ACCESS.remove(grant.accessToken);
            grant.accessToken = "at-" + UUID.randomUUID();
            grant.expiresAt = System.currentTimeMillis() + 3600000L;
            BY_ACCESS.put(grant.accessToken, grant);
        } else if ("authorization_code".equals(form.get("grant_type"))) {
            grant = CODES.remove(form.getOrDefault("code", ""));
            if (grant == null || !clientKnown || !grant.appId.equals(clientId)) {
                return error(400, "1101", "invalid code or client");
            }
            issue(grant);
        } else {
            return error(400, "1102", "unsupported grant type");
        }
        return json(new JSONObject().put("access_token", grant.accessToken).put("refresh_token", grant.refreshToken)
                .put("expires_in", 3600).put("scope", grant.scope));
    }

    private static StubServer.Response tokenInfo(StubServer.Request request) throws Exception {
        if (!"huawei.oauth2.user.getTokenInfo".equals(request.query.get("nsp_svc"))) {
            return error(400, "6", "unknown service");
        }
        Grant grant = BY_ACCESS.get(request.form().getOrDefault("access_token", ""));
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            return error(400, "6", "invalid access token");
        }
        return json(new JSONObject().put("open_id", openId(grant)).put("union_id", unionId(grant))
                .put("scope", grant.scope).put("expire_in", (grant.expiresAt - System.currentTimeMillis()) / 1000));
    }

    private static void issue(Grant grant) {
        grant.accessToken = "at-" + UUID.randomUUID();
        grant.refreshToken = "rt-" + UUID.randomUUID();
        grant.expiresAt = System.currentTimeMillis() + 3600000L;
        BY_ACCESS.put(grant.accessToken, grant);
        BY_REFRESH.put(grant.refreshToken, grant);
    }

    private static String secretOf(String appId) {
        return SECRETS.computeIfAbsent(appId, id -> "secret-" + UUID.randomUUID());
    }

    /** The signed-in user whose service token the client's key was derived from, or null. */
    static AccountServerStub.User userOf(String key, String packageName) throws Exception {
        if (key == null || key.isEmpty() || packageName == null) {
            return null;
        }
        for (AccountServerStub.User user : AccountServerStub.users()) {
            String st = user.serviceToken;
            String derived = "com.huawei.hwid".equals(packageName) ? st
                    : st.length() < 20 ? "" : st.substring(0, 20) + sha256Hex(st + ":" + packageName);
            if (key.equals(derived)) {
                return user;
            }
        }
        return null;
    }

    /** One open id per user and app, one union id per user. */
    private static String openId(Grant grant) throws Exception {
        return "oid-" + sha256Hex(grant.userId + "/" + grant.appId).substring(0, 16);
    }

    private static String unionId(Grant grant) throws Exception {
        return "uid-" + sha256Hex(grant.userId).substring(0, 16);
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static StubServer.Response json(JSONObject body) {
        return StubServer.Response.of(200, "application/json", body.toString());
    }

    private static StubServer.Response error(int status, String code, String description) throws Exception {
        return StubServer.Response.of(status, "application/json",
                new JSONObject().put("error", code).put("error_description", description).toString());
    }
}
