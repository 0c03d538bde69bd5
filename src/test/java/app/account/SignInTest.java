/*
 * Before each test the OAuth stub is installed and the account cache released, so no account is
 * logged in. One signIn overload creates a user on the account server and saves the matching local
 * account, and can also end the server session. The other sends a sign-in request from a bound
 * client and waits for the answer. stored reads the saved authorization through AuthTokenDs.
 * requests counts server calls by path, and tests compare against a count taken earlier because
 * the log spans the whole run. With no account, hwid.signin answers 2002 NO_AUTH and
 * hwid.signinbackend answers 2001 NO_LOGIN.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.huawei.hms.support.api.entity.hwid.SignInReq;
import com.huawei.hms.support.api.entity.hwid.SignInResp;
import com.huawei.hwid.core.datatype.HwAccount;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServerStub;
import stubs.server.OAuthStub;
import stubs.server.StubServer;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class SignInTest extends AppTestBase {
    private static final String PROFILE = "https://www.huawei.com/auth/account/base.profile";

    /**
     * Permission the test asks for but scopes() does not grant.
     */
    private static final String GET_COUNTRY = "com.huawei.android.hms.account.getCountry";

    /**
     * Permission granted under the default scope in scopes().
     */
    private static final String GET_UNION_ID = "com.huawei.android.hms.account.getUnionId";

    private Context context;

    @Before
    public void noAccount() {
        OAuthStub.install();
        context = RuntimeEnvironment.getApplication();
        AccountMemCache.releaseInstance();
    }

    /** The app holds base.profile (user info) and, by default, the open id and union id. */
    private static Map<String, List<String>> scopes() {
        Map<String, List<String>> scopes = new HashMap<>();
        scopes.put(PROFILE, Arrays.asList("com.huawei.android.hms.account.getUserInfo"));
        scopes.put("https://www.vendor.example/default/scopes",
                Arrays.asList("com.huawei.android.hms.account.getOpenID", GET_UNION_ID));
        return scopes;
    }

    /** Signs a user in on the account server and stores the account here as a login does. */
    private AccountServerStub.User signIn(String userId, boolean knownToServer) {
        AccountServerStub.User user = AccountServerStub.signIn(userId, userId + "@mail.example");
        user.nickName = "Nick " + userId;
        // userState "1" is what the sign-in answer reports as STATUS.
        user.info.put("userState", "1");
        HwAccount account = HwAccount.create(user.accountName, "com.huawei.hwid.car", user.serviceToken, userId, 1,
                user.authKey, "6", "dev-1", "Name " + userId, "1", user.nickName, user.accountName, "GB",
                user.sessionId, "uuid-1", null, null, "GB");
        AccountMemCache.getInstance(context).saveHwAccount(account);
        // Ending the server session while keeping the local account makes the server reject the
        // stored service token.
        if (!knownToServer) {
            AccountServerStub.signOut(userId);
        }
        return user;
    }

    private static SignInResp signIn(AidlClient client, String uri, List<String> scopes, List<String> perms) throws Exception {
        SignInReq req = new SignInReq();
        req.setScopes(scopes);
        req.setPermissionInfos(perms);
        AidlClient.Reply reply = client.call(uri, req, "HuaweiID.API");
        // Polls up to 500 times, 20 ms apart, idling the main looper, until the reply arrives.
        for (int i = 0; i < 500 && reply.statusCode == -1; i++) {
            idleMain();
            Thread.sleep(20);
        }
        assertEquals(0, reply.statusCode);
        return reply.body(new SignInResp());
    }

    private static Bundle stored(String appId) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Bundle[] result = new Bundle[1];
        // The query answers through its callback; the latch waits up to 10 seconds for it.
        AuthTokenDs.queryAuthInfo(appId, "", bundle -> {
            result[0] = bundle;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    private static long requests(String path) {
        // Counts every request with this path since the server started, so callers compare against
        // an earlier count.
        return StubServer.received().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void signInAnswersNoAuthThenSignsInSilentlyAndReusesTheStoredToken() throws Exception {
        AidlClient client = AidlClient.connected("700001", "com.example.signin", 10701, scopes());
        List<String> asked = Arrays.asList(PROFILE);
        List<String> perms = Arrays.asList(GET_COUNTRY);
        // With no account cached, the answer is 2002 with an intent for the web authorization
        // screen.
        SignInResp none = signIn(client, "hwid.signin", asked, perms);
        assertEquals(2002, none.getRetCode());
        assertEquals("com.huawei.hwid.ACTION.WEBAUTH", none.getData().getAction());
        assertEquals("NO_AUTH", none.getData().getStringExtra("EXTRA_KEY"));
        assertTrue(IntentBuilder.isValidIntent(none.getData()));

        // From here an account is logged in, so the next sign-in can go through silently.
        signIn("7001", true);
        AtomicInteger broadcasts = new AtomicInteger();
        // Counts local authorization-success broadcasts sent by the sign-in below.
        LocalBroadcastSender.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("com.huawei.hwid.ACTION.LOCAL_BROADCAST.AUTHORIZATION_SUCCESS"));
        long silent = requests("/oauth2/v2/silent_token");
        SignInResp first = signIn(client, "hwid.signin", asked, perms);
        assertEquals(0, first.getRetCode());
        Bundle fields = first.getData().getExtras();
        String accessToken = fields.getString("ACCESSTOKEN");
        assertTrue(accessToken.startsWith("at-"));
        assertEquals("7001", fields.getString("USER_ID"));
        assertTrue(fields.getString("OPEN_ID").startsWith("oid-"));
        assertEquals("1", fields.getString("STATUS"));
        // getCountry was asked for, but the app does not hold it.
        assertFalse(fields.containsKey("COUNTRY_CODE"));
        // The silent sign-in made exactly one silent_token request.
        assertEquals(silent + 1, requests("/oauth2/v2/silent_token"));
        // The access token was also saved as the app's authorization.
        assertEquals(accessToken, stored("700001").getString("access_token"));
        // Lets the main looper deliver the local broadcast before it is counted.
        idleMain();
        assertEquals(1, broadcasts.get());

        SignInResp again = signIn(client, "hwid.signin", asked, perms);
        assertEquals(accessToken, again.getData().getStringExtra("ACCESSTOKEN"));
        // The repeated sign-in returns the stored token with no new silent_token request.
        assertEquals(silent + 1, requests("/oauth2/v2/silent_token"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheUnionIdFetched() throws Exception {
        AidlClient client = AidlClient.connected("700002", "com.example.refresh", 10702, scopes());
        signIn("7002", true);
        List<String> asked = Arrays.asList(PROFILE);
        List<String> perms = Arrays.asList(GET_UNION_ID);
        String first = signIn(client, "hwid.signin", asked, perms).getData().getStringExtra("ACCESSTOKEN");
        // The stored authorization has expired, and was kept without a union id.
        Bundle record = stored("700002");
        // Moves the expiry one second into the past and blanks the union id, then writes the
        // record back.
        record.putLong("expire_time", System.currentTimeMillis() - 1000);
        record.putString("union_id", "");
        CountDownLatch saved = new CountDownLatch(1);
        AuthTokenDs.updateAuthInfo(record, bundle -> saved.countDown());
        // The update is asynchronous, so the test waits for its callback before signing in again.
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        long refreshes = requests("/oauth2/v2/token");
        SignInResp resp = signIn(client, "hwid.signin", asked, perms);
        assertEquals(0, resp.getRetCode());
        String refreshed = resp.getData().getStringExtra("ACCESSTOKEN");
        assertNotEquals(first, refreshed);
        assertTrue(resp.getData().getStringExtra("UNION_ID").startsWith("uid-"));
        // The expired token caused exactly one token refresh request.
        assertEquals(refreshes + 1, requests("/oauth2/v2/token"));
        Bundle now = stored("700002");
        assertEquals(refreshed, now.getString("access_token"));
        assertFalse(AuthTokenDs.isTokenExpired(now));
        // The saved record now holds the refreshed token, a future expiry and the fetched union
        // id.
        assertEquals(resp.getData().getStringExtra("UNION_ID"), now.getString("union_id"));
    }

    @Test
    public void signInBackendAnswersNoLoginThenTheServiceAuthCode() throws Exception {
        AidlClient client = AidlClient.connected("700003", "com.example.code", 10703, scopes());
        // Asking for the serviceauthcode permission under the profile scope makes the backend
        // sign-in return a code.
        List<String> perms = Arrays.asList(PROFILE + "/serviceauthcode");
        SignInResp none = signIn(client, "hwid.signinbackend", Arrays.asList(PROFILE), perms);
        assertEquals(2001, none.getRetCode());
        assertEquals("NO_LOGIN", none.getData().getStringExtra("EXTRA_KEY"));

        signIn("7003", true);
        SignInResp resp = signIn(client, "hwid.signinbackend", Arrays.asList(PROFILE), perms);
        assertEquals(0, resp.getRetCode());
        String code = resp.getData().getStringExtra("SERVICE_AUTH_CODE");
        // Looks up the grant behind the returned code in the OAuth stub, which ties it to this
        // user and app.
        OAuthStub.Grant grant = OAuthStub.codeGrant(code);
        assertNotNull(grant);
        assertEquals("7003", grant.userId);
        assertEquals("700003", grant.appId);
    }

    @Test
    public void serviceTokenUnknownToTheServerAnswersNoAuth() throws Exception {
        AidlClient client = AidlClient.connected("700004", "com.example.unknown", 10704, scopes());
        signIn("7004", false);
        SignInResp resp = signIn(client, "hwid.signinbackend", Arrays.asList(PROFILE), Arrays.asList(GET_COUNTRY));
        // A service token the server no longer knows gives 2002 NO_AUTH, not a login prompt.
        assertEquals(2002, resp.getRetCode());
        assertEquals("NO_AUTH", resp.getData().getStringExtra("EXTRA_KEY"));
    }
}
