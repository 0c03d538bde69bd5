/*
 * Stand-ins for the route service (GRS) and the analytics collector.
 * GRS: GET https://grs.stub.test/grs/v1/<app>/routes?ser_country=..&... answers the routes its
 * table holds for that app and country ({service: {key: url}}) with a Cache-Control max-age the
 * client stores as the expiry; a country the table lacks gets 404.
 * Collector: keeps every request it receives (collected()), so a test can read what was sent.
 * Op-log upload: the account server's opLogReport request (AccountServerStub) keeps the uploaded
 * op-log text of each upload (opLogs()).
 */
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Registers three handlers once. The route handler takes the app from the fourth path segment:
 * "/grs/v1/hms/routes" splits to "", "grs", "v1", "hms", so "hms" is looked up. It reads
 * ser_country, falling back to reg_country, and answers only GET. opLogReport replaces &amp; last,
 * so an escaped entity such as "&amp;lt;" comes out as "&lt;".
 */
public final class GrsStub {
    public static final String GRS_HOST = "grs.stub.test";
    public static final String COLLECTOR_HOST = "collector.stub.test";
    /** Seconds a route answer may be kept. */
    public static final int MAX_AGE = 3600;

    /** app -> country -> service -> key -> url. */
    private static final Map<String, Map<String, Map<String, Map<String, String>>>> TABLE = Map.of(
            "hms", Map.of(
                    "CN", Map.of("com.huawei.cloud.hianalytics", Map.of("ROOT", "https://collector.stub.test/cn")),
                    "DE", Map.of("com.huawei.cloud.hianalytics", Map.of("ROOT", "https://collector.stub.test/eu")),
                    "GB", Map.of("com.huawei.cloud.hianalytics", Map.of("ROOT", "https://collector.stub.test/eu"))));

    private static final List<StubServer.Request> COLLECTED = new CopyOnWriteArrayList<>();
    private static final List<String> OP_LOGS = new CopyOnWriteArrayList<>();
    private static boolean installed;

    private GrsStub() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StubServer.route(GRS_HOST, "/grs/v1/", GrsStub::routes);
        StubServer.route(COLLECTOR_HOST, "/", request -> {
            COLLECTED.add(request);
            return StubServer.Response.of(200, "application/json", "{\"result\":0}");
        });
        AccountServerStub.handle("opLogReport", (body, request) -> {
            String info = AccountServerStub.field(body, "opLogInfo");
            if (info == null) {
                throw new AccountServerStub.Failure(70001201, "no opLogInfo");
            }
            OP_LOGS.add(info.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            return "";
        });
    }

    /** The op-log texts uploaded so far, oldest first. */
    public static List<String> opLogs() {
        return OP_LOGS;
    }

    /** What the collector has received, oldest first. */
    public static List<StubServer.Request> collected() {
        return COLLECTED;
    }

    private static StubServer.Response routes(StubServer.Request request) {
        String[] parts = request.path.split("/");
        Map<String, Map<String, Map<String, String>>> countries = parts.length > 3 ? TABLE.get(parts[3]) : null;
        String country = request.query.getOrDefault("ser_country", request.query.get("reg_country"));
        Map<String, Map<String, String>> services = countries == null || country == null ? null : countries.get(country);
        if (!"GET".equals(request.method) || services == null) {
            return StubServer.Response.of(404, "text/plain", "no routes for " + request.path + " " + country);
        }
        return StubServer.Response.of(200, "application/json", new JSONObject(services).toString())
                .header("Cache-Control", "max-age=" + MAX_AGE);
    }
}
