/*
 * Stand-in for the account server (hosts from the shipped site config: account.stub.test,
 * site.stub.test; paths /AccountServer/<Service>/<request>): XML over POST as BaseRequest packs
 * and parses it. It holds the users signed in on it (service token, session, HMAC key, linked
 * accounts) and the named resources; each answer is computed from the request. Other requests
 * are added with handle(name, handler).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountServerStub {
    public static final String[] HOSTS = {"account.stub.test", "site.stub.test"};

    /** Service token unknown or no longer valid. */
    public static final int TOKEN_INVALID = 70002015;

    /** The Authorization digest does not match the user's key. */
    public static final int DIGEST_INVALID = 70002016;

    /** The session has expired: renew it with the service token. */
    public static final int SESSION_EXPIRED = 70001101;

    public static final int NOT_FOUND = 70002038;

    /** A user as the server holds it. */
    public static final class User {
        public final String userId;
        public final String accountName;
        public final String serviceToken;
        public final String authKey;
        public final String sessionId;
        public String nickName = "";
        public String phone;
        public String email;
        public volatile boolean sessionExpired;
        /** More user info fields (tag -> value) that getUserInfo answers, e.g. headPictureURL, userState, nationalCode. */
        public final Map<String, String> info = new ConcurrentHashMap<>();

        User(String userId, String accountName, String serviceToken, String authKey, String sessionId) {
            this.userId = userId;
            this.accountName = accountName;
            this.serviceToken = serviceToken;
            this.authKey = authKey;
            this.sessionId = sessionId;
        }
    }

    /** One request of the server: the user it is for (by its fields), its answer. */
    public interface RequestHandler {
        /** The inner XML of the success answer, or throws Failure. */
        String answer(String body, StubServer.Request request) throws Exception;
    }

    /** An error answer (result code, description). */
    public static final class Failure extends Exception {
        final int code;

        public Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> RESOURCES = new ConcurrentHashMap<>();
    private static final Map<String, RequestHandler> REQUESTS = new ConcurrentHashMap<>();
    private static final KeyPair SIGNING_KEY;

    /** The agreement flags stAuth answers for a user ("1" where a newer agreement awaits consent). */
    public static volatile Function<User, String> agreementFlags = user -> "0";

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            SIGNING_KEY = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handle("getUserInfo", AccountServerStub::getUserInfo);
        handle("stAuth", AccountServerStub::stAuth);
        handle("getResource", (body, request) -> {
            String content = RESOURCES.get(field(body, "resourceID"));
            if (content == null) {
                throw new Failure(NOT_FOUND, "no such resource");
            }
            return "<resourceContent>" + content + "</resourceContent>";
        });
        handle("checkDevice", AccountServerStub::checkDevice);
        handle("logout", AccountServerStub::logout);
    }

    private AccountServerStub() {
    }

    public static void install() {
        for (String host : HOSTS) {
            StubServer.route(host, "/AccountServer/", AccountServerStub::serve);
            StubServer.route(host, "/AccountServer/global_cfg_for_android_car.xml", AccountServerStub::siteConfig);
        }
    }

    /** Publishes a site config for download, with its Last-Modified value. */
    public static void publishSiteConfig(String xml, String lastModified) {
        siteConfig = new String[] {xml, lastModified};
    }

    private static volatile String[] siteConfig;

    /** The published site config, or 304 when the client's copy is as new. */
    private static StubServer.Response siteConfig(StubServer.Request request) {
        String[] config = siteConfig;
        if (config == null) {
            return StubServer.Response.of(404, "text/plain", "no site config");
        }
        if (config[1].equals(request.header("If-Modified-Since"))) {
            return StubServer.Response.of(304, "text/plain", "");
        }
        return StubServer.Response.of(200, "text/xml", config[0]).header("Last-Modified", config[1]);
    }

    /** Adds (or replaces) the handler of one request name, the last path segment. */
    public static void handle(String requestName, RequestHandler handler) {
        REQUESTS.put(requestName, handler);
    }

    /** Signs a user in on the server: a fresh service token, session and key. */
    public static User signIn(String userId, String accountName) {
        User user = new User(userId, accountName, "st-" + userId + "-" + System.nanoTime(), "ak-" + userId,
                "sess-" + userId);
        USERS.put(userId, user);
        return user;
    }

    /** Ends the user's sign-in on the server: its token and key are no longer known. */
    public static void signOut(String userId) {
        USERS.remove(userId);
    }

    public static void putResource(String name, String content) {
        RESOURCES.put(name, content);
    }

    public static User user(String userId) {
        return USERS.get(userId);
    }

    /** The users signed in on the server. */
    public static java.util.Collection<User> users() {
        return USERS.values();
    }

    /** The user whose account name, phone or e-mail this is, or null. */
    public static User byAccount(String account) {
        for (User user : USERS.values()) {
            if (account != null && (account.equals(user.accountName) || account.equals(user.phone) || account.equals(user.email))) {
                return user;
            }
        }
        return null;
    }

    /** How many requests of this name the server has had. */
    public static long requestsOf(String requestName) {
        return StubServer.received().stream().filter(r -> r.path.endsWith("/" + requestName)).count();
    }

    /** The value of a tag in an XML text, or null. */
    public static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static StubServer.Response serve(StubServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        RequestHandler handler = REQUESTS.get(name);
        if (handler == null) {
            return StubServer.Response.of(404, "text/plain", "no request " + name);
        }
        String xml;
        try {
            xml = "<result resultCode=\"0\">" + handler.answer(request.bodyText(), request) + "</result>";
        } catch (Failure f) {
            xml = "<result resultCode=\"" + f.code + "\"><errorCode>" + f.code + "</errorCode><errorDesc>"
                    + f.getMessage() + "</errorDesc></result>";
        } catch (Exception e) {
            return StubServer.Response.of(500, "text/plain", e.toString());
        }
        return StubServer.Response.of(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    /**
     * The user a request is signed by: "Digest user=<id>,nonce=<n>,response=<HMAC-SHA256 of
     * n:requestName keyed with the user's key, hex>". Anything else fails.
     */
    public static User signedUser(StubServer.Request request) throws Exception {
        String auth = request.header("Authorization");
        Matcher m = Pattern.compile("Digest user=([^,]*),nonce=([^,]*),response=(.*)").matcher(auth == null ? "" : auth);
        User user = m.matches() ? USERS.get(m.group(1)) : null;
        if (auth == null) { // no key yet (a QR sign-in): the session cookie its confirmation set
            user = USERS.values().stream().filter(u -> java.util.Arrays.asList(String.valueOf(request.header("Cookie")).split(";\\s*")).contains("sessionID=" + u.sessionId)).findFirst().orElse(null);
            if (user != null) {
                return user;
            }
        }
        if (user == null) {
            throw new Failure(TOKEN_INVALID, "unknown user");
        }
        String requestName = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (!hmacSha256Hex(m.group(2) + ":" + requestName, user.authKey).equals(m.group(3))) {
            throw new Failure(DIGEST_INVALID, "bad digest");
        }
        if (user.sessionExpired) {
            throw new Failure(SESSION_EXPIRED, "session expired");
        }
        return user;
    }

    public static String hmacSha256Hex(String message, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String getUserInfo(String body, StubServer.Request request) throws Exception {
        User user = signedUser(request);
        if (!user.userId.equals(field(body, "userID"))) {
            throw new Failure(TOKEN_INVALID, "not this user's info");
        }
        String flag = field(body, "queryRangeFlag");
        StringBuilder xml = new StringBuilder();
        if (flag == null || flag.charAt(0) == '1') {
            xml.append("<userInfo><userID>").append(user.userId).append("</userID><nickName>").append(user.nickName)
                    .append("</nickName><loginUserName>").append(user.accountName)
                    .append("</loginUserName><languageCode>en</languageCode>");
            Map<String, String> tags = new LinkedHashMap<>();
            tags.put("nationalCode", "GB");
            tags.put("srvNationalCode", "GB");
            tags.putAll(user.info);
            tags.forEach((tag, value) -> xml.append('<').append(tag).append('>').append(value).append("</").append(tag).append('>'));
            xml.append("</userInfo>");
        }
        if (flag == null || flag.length() > 3 && flag.charAt(3) == '1') {
            xml.append("<userAccountInfoList>");
            appendAccount(xml, "2", user.phone);
            appendAccount(xml, "1", user.email);
            xml.append("</userAccountInfoList>");
        }
        return xml.toString();
    }

    private static void appendAccount(StringBuilder xml, String type, String account) {
        if (account != null) {
            xml.append("<userAccountInfo><accountType>").append(type).append("</accountType><userAccount>")
                    .append(account).append("</userAccount><accountState>1</accountState></userAccountInfo>");
        }
    }

    /** Checks a service token (or session id) and renews the user's session. */
    private static String stAuth(String body, StubServer.Request request) throws Exception {
        String token = field(body, "serviceToken");
        for (User user : USERS.values()) {
            if (user.serviceToken.equals(token) || user.sessionId.equals(token)) {
                user.sessionExpired = false;
                return "<userID>" + user.userId + "</userID><agrFlags>" + agreementFlags.apply(user) + "</agrFlags><countryIsoCode>GB</countryIsoCode>";
            }
        }
        throw new Failure(TOKEN_INVALID, "service token invalid");
    }

    /** Ends the session of the service token it is given. */
    private static String logout(String body, StubServer.Request request) throws Exception {
        String token = field(body, "serviceToken");
        for (User user : USERS.values()) {
            if (user.serviceToken.equals(token)) {
                USERS.remove(user.userId);
                return "";
            }
        }
        throw new Failure(TOKEN_INVALID, "service token invalid");
    }

    /** The device binding of an account, signed over the sorted fields with the server's key. */
    private static String checkDevice(String body, StubServer.Request request) throws Exception {
        String account = field(body, "userAccount");
        boolean known = USERS.values().stream().anyMatch(u -> u.accountName.equals(account));
        Map<String, String> fields = new TreeMap<>();
        fields.put("bindDeviceFlag", known ? "0" : "1");
        fields.put("salt", field(body, "salt"));
        StringBuilder signed = new StringBuilder();
        StringBuilder xml = new StringBuilder("<CheckDeviceRsp>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(SIGNING_KEY.getPrivate());
        signature.update(signed.toString().getBytes(StandardCharsets.UTF_8));
        String digest = Base64.getEncoder().encodeToString(signature.sign());
        return xml.append("<resultDigest>").append(digest).append("</resultDigest></CheckDeviceRsp>").toString();
    }
}
