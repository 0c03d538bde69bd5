/*
 * Before each test the in-memory account cache is released and a client granted the logout scope
 * is connected. signIn puts a user on the stubbed account server and saves a matching local
 * account, and logOut sends the request and waits for its reply. The tests check three outcomes: a
 * normal logout, no account at all, and a session the server no longer knows.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.huawei.hms.support.api.entity.hwid.LogOutReq;
import com.huawei.hms.support.api.entity.hwid.LogOutResp;
import com.huawei.hwid.core.datatype.HwAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServerStub;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class LogOutTest extends AppTestBase {
    private AidlClient client;

    private final List<Integer> answers = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void connectedClient() throws Exception {
        // Drops any account cached by an earlier test, so each test starts with no one logged in.
        AccountMemCache.releaseInstance();
        // Connects as app id 500001 with uid 10401, holding the logout permission under the
        // default scope.
        client = AidlClient.connected("500001", "com.example.logout", 10401, Collections.singletonMap(
                "https://www.vendor.example/default/scopes", Arrays.asList("com.huawei.hms.account.logout")));
    }

    private static HwAccount signIn(String userId) {
        AccountServerStub.User user = AccountServerStub.signIn(userId, userId + "@mail.example");
        // Builds the local account from the server user's name, service token, auth key and
        // session id, so the logout request it causes matches the stubbed session.
        HwAccount account = HwAccount.create(user.accountName, "com.huawei.hwid.car", user.serviceToken, userId, 1,
                user.authKey, "6", "dev-1", userId, "1", "Nick", user.accountName,
                "GB", user.sessionId, "uuid-1", null, null, "GB");
        AccountMemCache.getInstance(RuntimeEnvironment.getApplication()).saveHwAccount(account);
        return account;
    }

    private LogOutResp logOut() throws Exception {
        LogOutReq request = new LogOutReq();
        request.setScopes(Arrays.asList("openid"));
        AidlClient.Reply reply = client.call("hwid.logout", request, "HuaweiID.API");
        // A status code of -1 means no reply yet; the loop polls up to 100 times, 50 ms apart,
        // idling the main looper so the reply can be delivered.
        for (int i = 0; i < 100 && reply.statusCode == -1; i++) {
            Thread.sleep(50);
            idleMain();
        }
        // Checks the transport status only; the result of the logout is the retCode inside the
        // body.
        assertEquals(0, reply.statusCode);
        return reply.body(new LogOutResp());
    }

    @Test
    public void logoutEndsTheServerSessionAndRemovesTheLocalAccountOnce() throws Exception {
        signIn("5001");
        assertEquals(0, logOut().getRetCode());
        // The user is gone from the server stub, so the server session was ended.
        assertNull(AccountServerStub.user("5001"));
        assertNull(AccountMemCache.getInstance(RuntimeEnvironment.getApplication()).getLoginAccount());
        List<Intent> broadcasts = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one removal broadcast is expected, not one per step of the logout.
        assertEquals(1, broadcasts.stream().filter(i -> "com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(i.getAction())).count());
    }

    @Test
    public void withoutAnAccountTheAnswerIs2001WithTheSignInIntent() throws Exception {
        LogOutResp resp = logOut();
        assertEquals(2001, resp.getRetCode());
        assertNotNull(resp.getData());
    }

    @Test
    public void aServerFailureKeepsTheLocalAccountAndAnswers2005() throws Exception {
        HwAccount account = signIn("5003");
        // Ends the session on the server only, so the logout request made with the stored account
        // fails there.
        AccountServerStub.signOut("5003");
        assertEquals(2005, logOut().getRetCode());
        // The cached account is unchanged after the failure.
        assertEquals(account.getAccountName(),
                AccountMemCache.getInstance(RuntimeEnvironment.getApplication()).getLoginAccount().getAccountName());
    }
}
