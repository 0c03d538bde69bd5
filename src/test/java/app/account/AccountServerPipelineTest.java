/*
 * Runs requests end to end against an in-process account server stub. Each test signs accounts in
 * on the stub and stores them locally, then sends requests through the request executor or the
 * in-app transport. It checks both the answers and the requests the stub recorded. Answers arrive
 * on other threads or on the main looper, so every check first waits through await.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.huawei.hms.core.common.message.InAppTransport;
import com.huawei.hms.hwid.inner.entity.AuthServiceTokenReq;
import com.huawei.hms.hwid.inner.entity.AuthServiceTokenResp;
import com.huawei.hms.hwid.inner.entity.CheckSignReq;
import com.huawei.hms.hwid.inner.entity.CheckSignResp;
import com.huawei.hms.hwid.inner.entity.GetServiceTokenReq;
import com.huawei.hms.hwid.inner.entity.GetServiceTokenResp;
import com.huawei.hms.hwid.inner.entity.GetUserInnerInfoReq;
import com.huawei.hms.hwid.inner.entity.GetUserInnerInfoResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServerStub;
import stubs.server.StubServer;
import testsupport.AppTestBase;

public class AccountServerPipelineTest extends AppTestBase {
    private Context context;

    @Before
    public void noAccount() {
        context = RuntimeEnvironment.getApplication();
        // Dropping the cache singleton makes each test start with no stored account.
        AccountMemCache.releaseInstance();
    }

    /** Signs a user in on the server and stores the account here as a login does. */
    private HwAccount signIn(String userId, String authKey) {
        // The stub user gets a nickname, an e-mail equal to its account name, and a phone whose
        // last digit is the length of the id; user "1002" gets "+4477009004".
        AccountServerStub.User user = AccountServerStub.signIn(userId, userId + "@mail.example");
        user.nickName = "Nick " + userId;
        user.phone = "+447700900" + userId.length();
        user.email = user.accountName;
        // A non-null authKey replaces the server's key in the stored account, so a test can make
        // the request digest wrong on purpose.
        HwAccount account = HwAccount.create(user.accountName, "com.huawei.hwid.car", user.serviceToken, userId, 1,
                authKey == null ? user.authKey : authKey, "6", "dev-1", userId, "1", user.nickName, user.accountName,
                "GB", user.sessionId, "uuid-1", null, null, "GB");
        AccountMemCache.getInstance(context).saveHwAccount(account);
        return account;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 20 ms pauses, about ten seconds in all, and runs pending
        // main-looper work each round so that callbacks posted there can fire.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idleMain();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private ApiMessage call(String uri, ApiMessage body, Class<? extends ApiMessage> respClass) throws Exception {
        // A one-element array lets the lambda hand back the answer; await ends once it is set.
        ApiMessage[] answer = new ApiMessage[1];
        new InAppTransport(uri, body, respClass).send(TransportConfig.getInstance(), (status, msg) -> answer[0] = msg);
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** A callback that keeps the bundle it gets. */
    static final class Keep extends AuthCallbackBase {
        /**
         * Only one of the two is expected to be set, which lets a test wait for either outcome.
         */
        Bundle success;
        Bundle error;

        Keep(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            success = bundle;
        }

        @Override
        public void onError(Bundle bundle) {
            error = bundle;
        }
    }

    @Test
    public void userInfoComesFromTheServerAndIsKeptLocally() throws Exception {
        signIn("1001", null);
        Bundle[] result = new Bundle[1];
        UserInfoRequest.requestUserInfo(context, "1001", "1001000000", new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                result[0] = bundle;
            }

            @Override
            public void onFailure(ErrorStatus status) {
                // A failure still ends the wait, and the empty bundle has no userInfo, so the
                // checks below then fail.
                result[0] = new Bundle();
            }
        });
        await(() -> result[0] != null);
        UserInfo userInfo = result[0].getParcelable("userInfo");
        assertEquals("Nick 1001", userInfo.getNickName());
        // Two account entries are expected, one for the phone and one for the e-mail that signIn
        // set.
        assertEquals(2, result[0].getParcelableArrayList("userAccountInfo").size());
        assertEquals("Nick 1001", LocalUserRepository.getInstance(context).getUserInfo().getNickName());
        // The answer is also written to the local repository and counts as fresh.
        assertTrue(!LocalUserRepository.getInstance(context).isUserInfoExpired());
    }

    @Test
    public void innerGetUserInfoAnswersTheUsersInfoOrTheQrLogin() throws Exception {
        GetUserInnerInfoResp none = (GetUserInnerInfoResp) call("hwid.inner.getUserInfo", new GetUserInnerInfoReq(true), GetUserInnerInfoResp.class);
        // With no account, the answer is 2902 along with an intent for the QR login screen.
        assertEquals(2902, none.getRetCode());
        assertEquals("com.huawei.hwid20.login.loginbyqr.LoginByQRActivity", none.getData().getComponent().getClassName());

        signIn("1002", null);
        GetUserInnerInfoResp resp = (GetUserInnerInfoResp) call("hwid.inner.getUserInfo", new GetUserInnerInfoReq(true), GetUserInnerInfoResp.class);
        assertEquals(0, resp.getRetCode());
        assertEquals("1002@mail.example", resp.getData().getStringExtra("LOGINUSERNAME"));
        // The phone follows signIn's rule: "1002" has four characters, so the number ends in 4.
        assertEquals("+4477009004", resp.getData().getStringExtra("PHONE"));
        assertEquals("1002", resp.getData().getStringExtra("USERID"));
    }

    @Test
    public void tokenErrorChecksTheDeviceAndAsksForQrLoginWithoutTheLocalAccount() throws Exception {
        // The account is stored here but the server does not know its user any more.
        signIn("1003", null);
        // The user is signed out on the stub only, so the stored account now holds a token the
        // server rejects.
        AccountServerStub.signOut("1003");
        // The count is taken before the call so the test can check that exactly one device check
        // is sent.
        long checks = AccountServerStub.requestsOf("checkDevice");
        GetUserInnerInfoResp resp = (GetUserInnerInfoResp) call("hwid.inner.getUserInfo", new GetUserInnerInfoReq(true), GetUserInnerInfoResp.class);
        assertEquals(2903, resp.getRetCode());
        assertEquals(checks + 1, AccountServerStub.requestsOf("checkDevice"));
        assertEquals("com.huawei.hwid20.login.loginbyqr.LoginByQRActivity", resp.getData().getComponent().getClassName());
        // Besides the error answer, the local login account is removed.
        assertNull(AccountMemCache.getInstance(context).getLoginAccount());
    }

    @Test
    public void deviceCheckAnswerFailsTheHiddenKeyCheck() throws Exception {
        HwAccount account = signIn("1004", null);
        Keep keep = new Keep(context);
        RequestExecutor.getInstance(context).executeSerial(
                new RequestTask.Builder(context, new ServiceTokenAuthRequest(context, "st-unknown", 1, null), keep).build());
        await(() -> keep.error != null);
        assertEquals(70002015, ((ErrorStatus) keep.error.getParcelable("requestError")).getErrorCode());
        // The server says "not bound" (0), signed; its key is not in the app, so the flag is 1.
        assertEquals(1, keep.error.getInt("bindDeviceFlag"));
        // The same flag is stored for the account, where later requests can read it.
        assertEquals("1", AccountStorageProvider.getAccountStorage(context).getAccountFlag(context, account.getAccountName()));
        // reduce keeps the last matching request, which is the one this test caused.
        StubServer.Request check = StubServer.received().stream().filter(r -> r.path.endsWith("/checkDevice")).reduce((a, b) -> b).get();
        assertEquals(account.getAccountName(), AccountServerStub.field(check.bodyText(), "userAccount"));
        assertEquals("an e-mail account", "1", AccountServerStub.field(check.bodyText(), "accountType"));
    }

    @Test
    public void innerGetServiceTokenAnswersTheStoredToken() throws Exception {
        GetServiceTokenResp empty = (GetServiceTokenResp) call("hwid.inner.getServiceToken", new GetServiceTokenReq(""), GetServiceTokenResp.class);
        // With no account and an empty package name, the answer is 2901.
        assertEquals(2901, empty.getRetCode());
        HwAccount account = signIn("1005", null);
        GetServiceTokenResp resp = (GetServiceTokenResp) call("hwid.inner.getServiceToken", new GetServiceTokenReq("com.huawei.hwid.car"), GetServiceTokenResp.class);
        assertEquals(0, resp.getRetCode());
        // The answer carries the token that was stored at sign-in.
        assertEquals(account.getServiceToken(), resp.getData().getStringExtra("serviceToken"));
    }

    @Test
    public void innerAuthServiceTokenChecksTheTokenAtTheServer() throws Exception {
        HwAccount account = signIn("1006", null);
        AuthServiceTokenResp ok = (AuthServiceTokenResp) call("hwid.inner.authServiceToken", new AuthServiceTokenReq(), AuthServiceTokenResp.class);
        assertEquals(0, ok.getRetCode());
        StubServer.Request check = StubServer.received().stream().filter(r -> r.path.endsWith("/stAuth")).reduce((a, b) -> b).get();
        // The check sends the stored service token to the server's stAuth path.
        assertEquals(account.getServiceToken(), AccountServerStub.field(check.bodyText(), "serviceToken"));

        // The user signs in again on the stub alone, and the next check with the stored token is
        // answered with 2903.
        AccountServerStub.signIn("1006", account.getAccountName());
        AuthServiceTokenResp stale = (AuthServiceTokenResp) call("hwid.inner.authServiceToken", new AuthServiceTokenReq(), AuthServiceTokenResp.class);
        assertEquals(2903, stale.getRetCode());
    }

    @Test
    public void innerCheckSignAcceptsWhatTheServerListsForTheApp() throws Exception {
        signIn("1007", null);
        byte[] cert = {1, 2, 3, 7};
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(context.getPackageManager()).installPackage(info);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.signatures = new Signature[] {new Signature(new byte[] {9, 9})};
        shadowOf(context.getPackageManager()).installPackage(other);
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) {
            // Each byte becomes two lower-case hex digits; for example, 7 becomes "07".
            digest.append(String.format("%02x", b));
        }
        // The server's list for the signed package is comma-separated, and its second entry is the
        // hex SHA-256 of that package's certificate. So the signed package matches, while the
        // other package's certificate matches no entry.
        AccountServerStub.putResource("AppSigned-com.example.signed", "00ff," + digest);

        // Counting getResource requests shows whether the check asked the server.
        long asked = AccountServerStub.requestsOf("getResource");
        assertEquals(0, ((CheckSignResp) call("hwid.inner.checkSign", new CheckSignReq("com.example.signed"), CheckSignResp.class)).getRetCode());
        // The 24 h cache is sealed with the app's hidden key, so it holds nothing here and the
        // server is asked each time.
        assertEquals(asked + 1, AccountServerStub.requestsOf("getResource"));
        assertEquals(2910, ((CheckSignResp) call("hwid.inner.checkSign", new CheckSignReq("com.example.other"), CheckSignResp.class)).getRetCode());
        // Checked without asking the server, a package the cache does not list is not matched either.
        Boolean[] matched = new Boolean[1];
        // checkSign(false) checks without asking the server, so only the local cache decides.
        new SignatureChecker(context, "com.example.other", true, 0, new SignCheckCallback() {
            @Override
            public void onSignMatched(Bundle data) {
                matched[0] = true;
            }

            @Override
            public void onSignNotMatched(Bundle data) {
                matched[0] = false;
            }
        }).checkSign(false);
        await(() -> matched[0] != null);
        assertEquals(false, matched[0]);
        // An empty package name is answered with 2901.
        assertEquals(2901, ((CheckSignResp) call("hwid.inner.checkSign", new CheckSignReq(""), CheckSignResp.class)).getRetCode());
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestSentAgain() throws Exception {
        HwAccount account = signIn("1008", null);
        AccountTools.setAccountFlag(context, "0");
        // The stub now rejects the session, so the first getUserInfo fails and the client has to
        // renew it.
        AccountServerStub.user("1008").sessionExpired = true;
        long renewals = AccountServerStub.requestsOf("stAuth");
        long infos = AccountServerStub.requestsOf("getUserInfo");
        Keep keep = new Keep(context);
        RequestExecutor.getInstance(context).executeSerial(new RequestTask.Builder(context,
                new UserInfoServerRequest(context, "1008", "1000000000"), keep).build());
        await(() -> keep.success != null || keep.error != null);
        assertNotNull(keep.success);
        assertEquals(renewals + 1, AccountServerStub.requestsOf("stAuth"));
        // One stAuth renewal and two getUserInfo requests are expected: the first is rejected, and
        // the second is sent after the renewal and answered.
        assertEquals(infos + 2, AccountServerStub.requestsOf("getUserInfo"));
        StubServer.Request renewal = StubServer.received().stream().filter(r -> r.path.endsWith("/stAuth")).reduce((a, b) -> b).get();
        // The renewal sends the stored session id in the serviceToken field.
        assertEquals(account.getSessionId(), AccountServerStub.field(renewal.bodyText(), "serviceToken"));
    }

    @Test
    public void authorizationDigestIsTheHmacTheServerChecks() throws Exception {
        // The stored key differs from the stub's, so the stub rejects the digest.
        signIn("1009", "not-the-servers-key");
        Keep keep = new Keep(context);
        RequestExecutor.getInstance(context).executeSerial(new RequestTask.Builder(context,
                new UserInfoServerRequest(context, "1009", "1000000000"), keep).build());
        await(() -> keep.error != null);
        assertEquals(AccountServerStub.DIGEST_INVALID, ((ErrorStatus) keep.error.getParcelable("requestError")).getErrorCode());

        StubServer.Request sent = StubServer.received().stream().filter(r -> r.path.endsWith("/getUserInfo")).reduce((a, b) -> b).get();
        // Splitting on "nonce=" and ",response=" gives the text before the nonce, then the nonce,
        // then the response; a header ending "nonce=N,response=R" gives N in parts[1] and R in
        // parts[2].
        String[] parts = sent.header("Authorization").split("nonce=|,response=");
        // The response must be the hex HMAC-SHA256 of the nonce followed by ":getUserInfo", keyed
        // with the locally stored key, so the client signs with its own key even though the server
        // rejects it.
        assertEquals(AccountServerStub.hmacSha256Hex(parts[1] + ":getUserInfo", "not-the-servers-key"), parts[2]);
    }
}
