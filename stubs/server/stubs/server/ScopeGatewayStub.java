/*
 * Stand-in for the open gateway's scope service (host api.cloud.vendor.example) and the ping host.
 * It answers from the apps registered with it: app id -> scopes, certificate fingerprints, vendor
 * code. An unknown app id gets the gateway's error answer.
 */
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScopeGatewayStub {
    public static final String HOST = "api.cloud.vendor.example";

    private static final class App {
        final String certFingerprint;
        final String venderCode;
        final Map<String, List<String>> scopes;

        App(String certFingerprint, String venderCode, Map<String, List<String>> scopes) {
            this.certFingerprint = certFingerprint;
            this.venderCode = venderCode;
            this.scopes = scopes;
        }
    }

    private static final Map<String, App> APPS = new ConcurrentHashMap<>();

    private ScopeGatewayStub() {
    }

    public static void install() {
        StubServer.route(HOST, "/rest.php", ScopeGatewayStub::handle);
        StubServer.route("www.baidu.com", "/", request -> StubServer.Response.of(200, "text/plain", "pong"));
    }

    /**
     * Registers an app: its certificate fingerprints (";"-joined), vendor code and scopes
     * (scope URI -> permissions).
     */
    public static void register(String appId, String certFingerprint, String venderCode, Map<String, List<String>> scopes) {
        APPS.put(appId, new App(certFingerprint, venderCode, scopes));
    }

    /** How many scope requests the gateway has had for an app. */
    public static long requestsFor(String appId) {
        return StubServer.received().stream()
                .filter(r -> HOST.equals(r.host) && appId.equals(r.query.get("appid"))).count();
    }

    private static StubServer.Response handle(StubServer.Request request) throws Exception {
        if (!"nsp.scope.app.get".equals(request.query.get("nsp_svc"))) {
            return StubServer.Response.of(400, "application/json", "{\"error\":\"unknown service\"}").header("NSP_STATUS", "6");
        }
        App app = APPS.get(request.query.get("appid"));
        if (app == null) {
            return StubServer.Response.of(200, "application/json", "{\"error\":\"app not found\"}").header("NSP_STATUS", "102");
        }
        JSONArray scopes = new JSONArray();
        for (Map.Entry<String, List<String>> scope : app.scopes.entrySet()) {
            scopes.put(new JSONObject().put("uri", scope.getKey()).put("permissions", new JSONArray(scope.getValue())));
        }
        String[] fingerprints = app.certFingerprint.split(";", 2);
        JSONObject body = new JSONObject().put("scopes", scopes).put("certFingerprint", fingerprints[0]);
        if (fingerprints.length > 1) {
            body.put("certFingerprintExtra", fingerprints[1]);
        }
        if (app.venderCode != null) {
            body.put("venderCode", app.venderCode);
        }
        return StubServer.Response.of(200, "application/json", body.toString()).header("NSP_STATUS", "0");
    }
}
