/*
 * Stand-in for the account server's agreement requests (getUserAgrs, the agreement version query,
 * the agreement update), its password verification and the head-picture host headpic.stub.test.
 * It works on AccountServerStub's users. Each user has signed version "1" of every agreement until
 * an update signs another; the server's current versions can be raised (publish), and stAuth's
 * agreement flags then ask for consent until the user has signed them. Passwords arrive
 * RSA-encrypted and this stand-in holds no private key: it answers for the accounts it holds and
 * refuses an empty or malformed password, or an account it does not hold.
 */
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.server.AccountServerStub.Failure;
import stubs.server.AccountServerStub.User;

/**
 * Keeps two tables: the server's current version per agreement id, and per user the versions that
 * user has signed, where an id with no entry counts as "1". Every install call empties both, but
 * the flag builder, the four account-server request handlers and the picture route are registered
 * only on the first call. The flag builder walks the ids in order and writes '1' where a current
 * version exists and differs from the signed one; after publish("0", "2"), a fresh user gets
 * "010000000". The agreement list and update requests first need the request's signed-in user to
 * match the body's userID. Picture sides default to 160 and are capped at 1080.
 */
public final class AgreementStub {
    public static final String HEADPIC_HOST = "headpic.stub.test";

    /** Wrong password (or one this stand-in cannot take). */
    public static final int PASSWORD_ERROR = 70002003;

    /** The agreement ids, in the order of stAuth's flags. */
    private static final String[] IDS = {"2", "0", "7", "10", "11", "12", "13", "16", "17"};

    private static final Map<String, String> CURRENT = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> SIGNED = new ConcurrentHashMap<>();
    private static boolean installed;

    private AgreementStub() {
    }

    public static synchronized void install() {
        reset();
        if (installed) {
            return;
        }
        installed = true;
        AccountServerStub.agreementFlags = AgreementStub::flags;
        AccountServerStub.handle("getUserAgrs", AgreementStub::userAgreements);
        AccountServerStub.handle("getAgreementVersion", AgreementStub::versions);
        AccountServerStub.handle("updateUserAgrs", AgreementStub::update);
        AccountServerStub.handle("verifyPassword", AgreementStub::verifyPassword);
        StubServer.route(HEADPIC_HOST, "/", AgreementStub::picture);
    }

    /** Back to the user agreement and privacy notice at version 1, which every user has signed. */
    public static void reset() {
        CURRENT.clear();
        CURRENT.put("0", "1");
        CURRENT.put("16", "1");
        SIGNED.clear();
    }

    /** The server now has this version of the agreement. */
    public static void publish(String id, String version) {
        CURRENT.put(id, version);
    }

    public static String signedVersion(String userId, String id) {
        return signed(userId).getOrDefault(id, "1");
    }

    private static Map<String, String> signed(String userId) {
        return SIGNED.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
    }

    private static String flags(User user) {
        StringBuilder flags = new StringBuilder();
        for (String id : IDS) {
            String current = CURRENT.get(id);
            flags.append(current != null && !current.equals(signedVersion(user.userId, id)) ? '1' : '0');
        }
        return flags.toString();
    }

    private static User ownUser(String body, StubServer.Request request) throws Exception {
        User user = AccountServerStub.signedUser(request);
        if (!user.userId.equals(AccountServerStub.field(body, "userID"))) {
            throw new Failure(AccountServerStub.TOKEN_INVALID, "not this user's agreements");
        }
        return user;
    }

    private static String userAgreements(String body, StubServer.Request request) throws Exception {
        User user = ownUser(body, request);
        StringBuilder agreed = new StringBuilder("<userID>" + user.userId + "</userID><userAgrs>");
        StringBuilder current = new StringBuilder("<newVers>");
        for (Map.Entry<String, String> e : CURRENT.entrySet()) {
            agreed.append("<Agr><id>").append(e.getKey()).append("</id><ver>").append(signedVersion(user.userId, e.getKey()))
                    .append("</ver><siteC>GB</siteC><agreeStatus>agree</agreeStatus></Agr>");
            current.append(version(e.getKey(), e.getValue(), "GB"));
        }
        return agreed.append("</userAgrs>").append(current).append("</newVers>").toString();
    }

    private static String version(String id, String ver, String siteCode) {
        return "<AgrVer><id>" + id + "</id><ver>" + ver + "</ver><siteC>" + siteCode + "</siteC></AgrVer>";
    }

    /** The current version of each asked agreement the server has. */
    private static String versions(String body, StubServer.Request request) {
        StringBuilder xml = new StringBuilder("<newVers>");
        Matcher ids = Pattern.compile("<id>([^<]*)</id>").matcher(body);
        while (ids.find()) {
            String ver = CURRENT.get(ids.group(1));
            if (ver != null) {
                xml.append(version(ids.group(1), ver, String.valueOf(AccountServerStub.field(body, "countryCode"))));
            }
        }
        return xml.append("</newVers>").toString();
    }

    /** Signs the sent versions ("ignore" signs nothing); a child's update needs its guardian's password. */
    private static String update(String body, StubServer.Request request) throws Exception {
        User user = ownUser(body, request);
        if (body.contains("<password>")) {
            checkPassword(AccountServerStub.field(body, "password"));
        }
        Matcher agr = Pattern.compile("<AgrVer>(.*?)</AgrVer>").matcher(body);
        while (agr.find()) {
            String ver = AccountServerStub.field(agr.group(1), "ver");
            String id = AccountServerStub.field(agr.group(1), "id");
            if (ver != null && id != null && !"ignore".equals(ver)) {
                signed(user.userId).put(id, ver);
            }
        }
        return "";
    }

    private static String verifyPassword(String body, StubServer.Request request) throws Exception {
        User user = AccountServerStub.byAccount(AccountServerStub.field(body, "userAccount"));
        if (user == null) {
            throw new Failure(PASSWORD_ERROR, "password error");
        }
        checkPassword(AccountServerStub.field(body, "password"));
        return "<userID>" + user.userId + "</userID>";
    }

    /** An RSA-3072 cipher text in hex, as the app's RsaHelper sends it. */
    private static void checkPassword(String password) throws Failure {
        if (password == null || !password.matches("[0-9A-Fa-f]{768}")) {
            throw new Failure(PASSWORD_ERROR, "password error");
        }
    }

    /** A square PNG of the asked size (leading digits of "size"), its colour from the picture's path. */
    private static StubServer.Response picture(StubServer.Request request) {
        Matcher size = Pattern.compile("^(\\d+)").matcher(request.query.getOrDefault("size", ""));
        int side = size.find() ? Math.min(Integer.parseInt(size.group(1)), 1080) : 160;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(request.path.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            return StubServer.Response.of(500, "text/plain", e.toString());
        }
        StubServer.Response response = StubServer.Response.of(200, "image/png", "");
        response.body = out.toByteArray();
        return response;
    }
}
