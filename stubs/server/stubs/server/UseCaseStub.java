/*
 * Stand-in for the account server's verification-code, send-list, e-mail activation, site lookup
 * and security-code login requests, and for the security picture host. It works on the users of
 * AccountServerStub: a code goes to the phone or e-mail the user holds (kept in an outbox by
 * address) and the login request checks it; unknown accounts and wrong codes get error answers.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubs.server.AccountServerStub.Failure;
import stubs.server.AccountServerStub.User;

public final class UseCaseStub {
    /** No user holds this account name, phone or e-mail (a code the code requests list). */
    public static final int ACCOUNT_UNKNOWN = 70001104;

    /** The verification code is not the one last sent to the account. */
    public static final int CODE_WRONG = 70001201;

    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();
    private static final Map<String, String> PENDING = new ConcurrentHashMap<>();
    private static final Map<String, Integer> SITES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean installed;

    private UseCaseStub() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        AccountServerStub.handle("getSMSCodeV3", (body, r) -> smsCode(account(body)));
        AccountServerStub.handle("getSMSCodeV3Authed", (body, r) -> smsCode(AccountServerStub.signedUser(r)));
        AccountServerStub.handle("getSMSAuthCode", (body, r) -> smsCode(account(body)));
        AccountServerStub.handle("getSMSCodeAfterAuth", (body, r) -> smsCode(AccountServerStub.signedUser(r)));
        AccountServerStub.handle("getEMailAuthCode", (body, r) -> emailCode(account(body)));
        AccountServerStub.handle("getEMailCodeAfterAuth", (body, r) -> emailCode(AccountServerStub.signedUser(r)));
        AccountServerStub.handle("getSecurityCode", (body, r) -> {
            User user = account(body);
            return "<authCodeSentList>" + send(user, user.phone != null ? user.phone : user.email) + "</authCodeSentList>";
        });
        AccountServerStub.handle("getAuthCodeSendList", UseCaseStub::sendList);
        AccountServerStub.handle("getActivateEMailURL", (body, r) -> {
            User user = account(body);
            String email = AccountServerStub.field(body, "email");
            if (email == null || !email.equals(user.email)) {
                throw new Failure(ACCOUNT_UNKNOWN, "not an e-mail of this account");
            }
            return "<activateEMailURL>https://account.stub.test/activate?user=" + user.userId + "&amp;email=" + email
                    + "</activateEMailURL>";
        });
        AccountServerStub.handle("getUserSiteID", (body, r) -> "<siteID>" + siteOf(account(body)) + "</siteID>");
        AccountServerStub.handle("userLogin", UseCaseStub::login);
        StubServer.route("account.stub.test", "/secReleaseNumPic", UseCaseStub::picture);
    }

    /** The code last sent to this phone number or e-mail address, or null. */
    public static String lastSent(String address) {
        return OUTBOX.get(address);
    }

    /** Puts the user on a site (default 1). */
    public static void setSite(String userId, int siteId) {
        SITES.put(userId, siteId);
    }

    private static int siteOf(User user) {
        return SITES.getOrDefault(user.userId, 1);
    }

    private static User account(String body) throws Failure {
        User user = AccountServerStub.byAccount(AccountServerStub.field(body, "userAccount"));
        if (user == null) {
            throw new Failure(ACCOUNT_UNKNOWN, "no such account");
        }
        return user;
    }

    /** Sends a fresh code to the address; the user's login then takes it. */
    private static String send(User user, String address) throws Failure {
        if (address == null) {
            throw new Failure(ACCOUNT_UNKNOWN, "no address to send the code to");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        OUTBOX.put(address, code);
        PENDING.put(user.userId, code);
        return address;
    }

    private static String smsCode(User user) throws Failure {
        send(user, user.phone);
        return "<siteID>" + siteOf(user) + "</siteID>";
    }

    private static String emailCode(User user) throws Failure {
        return "<email>" + send(user, user.email) + "</email>";
    }

    private static String sendList(String body, StubServer.Request request) throws Failure {
        User user = AccountServerStub.user(AccountServerStub.field(body, "userID"));
        if (user == null) {
            throw new Failure(ACCOUNT_UNKNOWN, "no such user");
        }
        StringBuilder xml = new StringBuilder("<userAcctInfoList>");
        for (String[] entry : new String[][] {{"2", user.phone}, {"1", user.email}}) {
            if (entry[1] != null) {
                xml.append("<userAcctInfo><accountType>").append(entry[0]).append("</accountType><userAccount>")
                        .append(entry[1]).append("</userAccount><accountState>1</accountState></userAcctInfo>");
            }
        }
        return xml.append("</userAcctInfoList>").toString();
    }

    /** With a code: the one last sent to the account, used once; without: the signed session. */
    private static String login(String body, StubServer.Request request) throws Exception {
        User user = account(body);
        String code = AccountServerStub.field(body, "authCode");
        if (code == null) {
            if (AccountServerStub.signedUser(request) != user) {
                throw new Failure(AccountServerStub.TOKEN_INVALID, "not this user's session");
            }
        } else if (!PENDING.remove(user.userId, code)) {
            throw new Failure(CODE_WRONG, "wrong verification code");
        }
        return "<userID>" + user.userId + "</userID><serviceToken>" + user.serviceToken + "</serviceToken><siteID>"
                + siteOf(user) + "</siteID>";
    }

    /** A square PNG of the asked size (leading digits of "size"), one grey stripe per digit of "num". */
    private static StubServer.Response picture(StubServer.Request request) {
        String num = request.query.getOrDefault("num", "");
        int size = Integer.parseInt(("0" + request.query.getOrDefault("size", "")).replaceAll("\\D.*", ""));
        if (num.isEmpty() || size <= 0) {
            return StubServer.Response.of(404, "text/plain", "no such picture");
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < size; x++) {
            int grey = (num.charAt(x * num.length() / size) - '0') * 25;
            for (int y = 0; y < size; y++) {
                image.getRaster().setSample(x, y, 0, grey);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.Response response = StubServer.Response.of(200, "image/png", "");
            response.body = png.toByteArray();
            return response;
        } catch (java.io.IOException e) {
            return StubServer.Response.of(500, "text/plain", e.toString());
        }
    }
}
