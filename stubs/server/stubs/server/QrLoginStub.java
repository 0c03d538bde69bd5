/*
 * Stand-in for the QR login server (host qr.stub.test, the QR host of the shipped site config):
 * DimensionalCode/getqrInfo issues a code and token for a new cookie session, DimensionalCode/async
 * is the long poll answering from that code's state. scan and confirm are the user's phone: they
 * take the QR content as the phone reads it and confirm for a user the account server stand-in
 * holds (AccountServerStub.signIn).
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QrLoginStub {
    public static final String HOST = "qr.stub.test";
    public static final String SITE_ID = "1";

    static final int WAITING = 103000200;
    static final int EXPIRED = 103000201;
    static final int SCANNED = 103000202;

    /** A code lives three minutes; a poll is held at most 8 s (the app reads for 10 s). */
    private static final long LIFETIME_MILLIS = 180000;
    private static final long HOLD_MILLIS = 8000;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Code> BY_SESSION = new ConcurrentHashMap<>();
    private static final Map<String, Code> BY_CODE = new ConcurrentHashMap<>();

    /** One issued code: its state and the state the last poll reported. */
    static final class Code {
        final String code = random();
        final String token = random();
        final long issued = System.currentTimeMillis();
        int state = WAITING;
        int reported = WAITING;
        AccountServerStub.User user;
    }

    private QrLoginStub() {
    }

    public static synchronized void install() {
        StubServer.route(HOST, "/DimensionalCode/getqrInfo", QrLoginStub::getqrInfo);
        StubServer.route(HOST, "/DimensionalCode/async", QrLoginStub::async);
    }

    private static String random() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static StubServer.Response getqrInfo(StubServer.Request request) {
        Map<String, String> form = request.form();
        if (form.get("deviceID") == null || form.get("loginChannel") == null) {
            return StubServer.Response.of(400, "text/plain", "deviceID and loginChannel needed");
        }
        Code code = new Code();
        String session = random();
        BY_SESSION.put(session, code);
        BY_CODE.put(code.code, code);
        String content = "https://" + HOST + "/DimensionalCode/scan?qrSiteID=" + SITE_ID + "&qrToken=" + code.token
                + "&qrCode=" + code.code;
        return StubServer.Response.of(200, "application/json", "{\"content\":\"" + content + "\"}")
                .header("Set-Cookie", "qrSession=" + session + "; Path=/");
    }

    /** Holds the poll until the code's state changes (or HOLD_MILLIS pass), then answers it. */
    private static StubServer.Response async(StubServer.Request request) throws InterruptedException {
        String cookie = String.valueOf(request.header("Cookie"));
        Code code = null;
        for (String pair : cookie.split(";\\s*")) {
            if (pair.startsWith("qrSession=")) {
                code = BY_SESSION.get(pair.substring("qrSession=".length()));
            }
        }
        if (code == null) {
            return json("{\"resultCode\":\"" + EXPIRED + "\",\"errorDesc\":\"no such code\"}", null);
        }
        synchronized (code) {
            long end = System.currentTimeMillis() + HOLD_MILLIS;
            for (long left = HOLD_MILLIS; code.state == code.reported && left > 0; left = end - System.currentTimeMillis()) {
                if (System.currentTimeMillis() - code.issued >= LIFETIME_MILLIS) {
                    code.state = EXPIRED;
                    break;
                }
                code.wait(Math.min(left, 1000));
            }
            code.reported = code.state;
            if (code.state != 0) {
                return json("{\"resultCode\":\"" + code.state + "\"}", null);
            }
            AccountServerStub.User user = code.user;
            String type = user.accountName.contains("@") ? "1" : "2";
            // The confirmed sign-in opens a session at the account server for later requests.
            return json("{\"resultCode\":\"0\",\"userID\":\"" + user.userId + "\",\"siteID\":\"" + SITE_ID
                    + "\",\"token\":\"" + user.serviceToken + "\",\"userAccount\":\"" + user.accountName
                    + "\",\"accountType\":\"" + type + "\"}", "sessionID=" + user.sessionId + "; Path=/");
        }
    }

    private static StubServer.Response json(String body, String cookie) {
        StubServer.Response response = StubServer.Response.of(200, "application/json", body);
        return cookie == null ? response : response.header("Set-Cookie", cookie);
    }

    /** The phone read this QR content: the code is scanned. False if the code or token is not known. */
    public static boolean scan(String qrContent) {
        return move(qrContent, SCANNED, null);
    }

    /** On the phone the user confirmed the sign-in, as this signed-in user of the account server. */
    public static boolean confirm(String qrContent, String userId) {
        AccountServerStub.User user = AccountServerStub.user(userId);
        return user != null && move(qrContent, 0, user);
    }

    private static boolean move(String qrContent, int state, AccountServerStub.User user) {
        Map<String, String> query = StubServer.parseQuery(qrContent.substring(qrContent.indexOf('?') + 1));
        Code code = BY_CODE.get(String.valueOf(query.get("qrCode")));
        if (code == null || !code.token.equals(query.get("qrToken"))) {
            return false;
        }
        synchronized (code) {
            if (code.state == EXPIRED || state == 0 && code.state != SCANNED) {
                return false;
            }
            code.state = state;
            code.user = user;
            code.notifyAll();
        }
        return true;
    }
}
