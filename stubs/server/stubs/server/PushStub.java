/*
 * Stand-in for the push route server (TRS) and the push token server, on push.stub.test.
 * TRS answers an agent id made from the asking package and country, the token server's address on
 * the host asked, and the device type (2, GDPR, for an EU country). The token server answers each
 * package asked for: a token made from the agent id, package and user for a well-formed package
 * name, else error 5.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public final class PushStub {
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
            "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK");
    private static boolean installed;

    private PushStub() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        StubServer.route("push.stub.test", "/trs/query", PushStub::trs);
        StubServer.route("push.stub.test", "/push/token/apply", PushStub::applyToken);
    }

    private static StubServer.Response trs(StubServer.Request request) throws Exception {
        JsonObject req = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String country = req.get("country").getAsString();
        JsonObject rsp = new JsonObject();
        rsp.addProperty("aid", sha256(req.get("pkgName").getAsString() + "/" + country).substring(0, 16));
        rsp.addProperty("serverUrl", "https://" + request.host + "/push");
        rsp.addProperty("deviceType", EU.contains(country) ? 2 : 1);
        rsp.addProperty("dataSource", 1);
        return StubServer.Response.of(200, "application/json", rsp.toString());
    }

    private static StubServer.Response applyToken(StubServer.Request request) throws Exception {
        JsonObject req = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String aid = req.get("aid").getAsString();
        JsonArray rets = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("metas")) {
            JsonObject meta = e.getAsJsonObject();
            String pkgName = meta.get("pkgName").getAsString();
            String userId = meta.get("userId").getAsString();
            JsonObject ret = new JsonObject();
            ret.addProperty("pkgName", pkgName);
            ret.addProperty("userId", userId);
            if (pkgName.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)+")) {
                ret.addProperty("ret", 0);
                ret.addProperty("token", sha256(aid + ":" + pkgName + ":" + userId));
            } else {
                ret.addProperty("ret", 5);
            }
            rets.add(ret);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("rets", rets);
        return StubServer.Response.of(200, "application/json", rsp.toString());
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
