/*
 * Stand-in for the OAuth authorization page on auth.stub.test (/oauth2/v2/authorize). GET gives
 * the page, which shows itself and reads the signed-in user from the account app's hwop bridge;
 * the user's consent is a POST of the page's form (the query parameters, the bridge's service
 * token and package name), which issues a service auth code at the OAuth stand-in for that user
 * and client and redirects to redirect_uri with authorization_code and state. The OAuth stand-in
 * sends a client here (error 1301 with this page as authorize_url) while the user has withdrawn
 * that client's authorization; consenting on the page grants it again.
 */
package stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WebAuthStub {
    public static final String HOST = "auth.stub.test";

    public static final String PAGE = "https://" + HOST + "/oauth2/v2/authorize";

    private static final String HTML = "<html><body><form method=\"post\">"
            + "<input type=\"hidden\" name=\"service_token\"><input type=\"hidden\" name=\"package_name\">"
            + "<p>%s asks for: %s</p><button>Allow</button></form><script>"
            + "var info = JSON.parse(hwop.getAuthInfo()); var f = document.forms[0];"
            + "f.service_token.value = info.serviceToken; f.package_name.value = info.packageName;"
            + "hwop.show();</script></body></html>";

    /** "userId/appId" of the authorizations the users have withdrawn. */
    private static final Set<String> WITHDRAWN = ConcurrentHashMap.newKeySet();

    private static boolean installed;

    private WebAuthStub() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StubServer.route(HOST, "/oauth2/v2/authorize", WebAuthStub::page);
    }

    /** The user withdraws the client's authorization: its next silent sign-in needs the page. */
    public static void withdraw(String userId, String appId) {
        WITHDRAWN.add(userId + "/" + appId);
    }

    /** The OAuth server's answer to a silent request the user has not authorized, or null. */
    static StubServer.Response authorizationRequired(String userId, String appId) throws Exception {
        if (!WITHDRAWN.contains(userId + "/" + appId)) {
            return null;
        }
        return StubServer.Response.of(400, "application/json", new JSONObject().put("error", "1301")
                .put("error_description", "authorization required").put("authorize_url", PAGE).toString());
    }

    private static StubServer.Response page(StubServer.Request request) throws Exception {
        Map<String, String> params = request.query;
        String appId = params.getOrDefault("client_id", "");
        String redirect = params.getOrDefault("redirect_uri", "");
        if (!"code".equals(params.get("response_type")) || appId.isEmpty() || redirect.isEmpty()) {
            return StubServer.Response.of(400, "text/html", "<html><body>invalid request</body></html>");
        }
        String scope = params.getOrDefault("scope", "");
        if (!"POST".equals(request.method)) {
            return StubServer.Response.of(200, "text/html", String.format(HTML, appId, scope));
        }
        Map<String, String> form = request.form();
        String packageName = form.get("package_name");
        AccountServerStub.User user = OAuthStub.userOf(form.get("service_token"), packageName);
        if (user == null) {
            return StubServer.Response.of(401, "text/html", "<html><body>sign in first</body></html>");
        }
        WITHDRAWN.remove(user.userId + "/" + appId);
        String code = "code-" + UUID.randomUUID();
        OAuthStub.CODES.put(code, new OAuthStub.Grant(user.userId, appId, packageName, scope));
        String location = redirect + "?authorization_code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&state=" + URLEncoder.encode(params.getOrDefault("state", ""), StandardCharsets.UTF_8);
        return StubServer.Response.of(302, "text/html", "").header("Location", location);
    }
}
