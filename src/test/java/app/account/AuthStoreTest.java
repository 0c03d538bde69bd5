/*
 * Tests the authorization token store and the permission checks that rest on each app's cached
 * scopes. AidlClient.connected registers an app with the scopes from scopes(), which gives it a
 * cached scope. AuthTokenDs then stores, queries and clears tokens through callbacks, and call
 * turns each callback into a blocking result. PermissionChecker answers from the cached scope
 * together with any stored grant. The scope file in the cache directory is also checked to hold
 * the tokens in encrypted form.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.core.common.message.InAppTransport;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.AuthResp;
import com.huawei.hms.support.api.entity.auth.ClearAuthRequ;

import android.os.Bundle;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ScopeGatewayStub;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class AuthStoreTest extends AppTestBase {
    /**
     * Scope whose getUserInfo permission is refused until an unexpired authorization for this
     * scope is stored.
     */
    static final String PROFILE = "https://www.huawei.com/auth/account/base.profile";

    static final String GET_USER_INFO = "com.huawei.android.hms.account.getUserInfo";

    /**
     * Two scopes for each connected app: the profile scope with getUserInfo, and a default scope
     * whose getOpenID is granted right after connecting.
     */
    static Map<String, List<String>> scopes() {
        Map<String, List<String>> scopes = new HashMap<>();
        scopes.put(PROFILE, Arrays.asList(GET_USER_INFO));
        scopes.put("https://www.vendor.example/default/scopes", Arrays.asList("com.huawei.android.hms.account.getOpenID"));
        return scopes;
    }

    @Test
    public void checkPermissionAnswersFromTheCachedScopes() throws Exception {
        AidlClient.connected("300001", "com.example.perm", 10201, scopes());
        assertTrue(PermissionChecker.checkPermission("300001", "com.huawei.android.hms.account.getOpenID", false));
        // A permission written as a held scope URL followed by /accesstoken is granted without any
        // stored tokens.
        assertTrue(PermissionChecker.checkPermission("300001", "https://www.huawei.com/auth/account/base.profile/accesstoken", false));
        // Not yet authorized by the user, unknown permission, unknown app.
        assertFalse(PermissionChecker.checkPermission("300001", GET_USER_INFO, false));
        assertFalse(PermissionChecker.checkPermission("300001", "com.huawei.android.hms.unknown", true));
        assertFalse(PermissionChecker.checkPermission("300099", GET_USER_INFO, false));
    }

    /**
     * Turns the callback API into a blocking call: start gets a BundleCallback that stores the
     * bundle and counts down, and the test fails if nothing arrives within 10 seconds.
     */
    private static Bundle call(java.util.function.Consumer<BundleCallback> start) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Bundle[] result = new Bundle[1];
        start.accept(bundle -> {
            result[0] = bundle;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    /**
     * Builds an authorization whose tokens come from appId, so 300003 gives access token at-300003
     * and a query can be matched to its app. expiresIn is a string, and the tests use 3600 for a
     * valid grant and 0 for an expired one.
     */
    private static Bundle authorization(String appId, String expiresIn) {
        Bundle info = new Bundle();
        info.putString("app_id", appId);
        info.putString("access_token", "at-" + appId);
        info.putString("refresh_token", "rt-" + appId);
        info.putString("open_id", "open-" + appId);
        info.putString("expires_in", expiresIn);
        info.putString("scope", PROFILE);
        return info;
    }

    @Test
    public void updatedTokensAreStoredAndQueriedAndGrantTheirScopes() throws Exception {
        AidlClient.connected("300003", "com.example.update", 10203, scopes());
        assertTrue(call(cb -> AuthTokenDs.updateAuthInfo(authorization("300003", "3600"), cb)).getBoolean("updateResult"));

        Bundle stored = call(cb -> AuthTokenDs.queryAuthInfo("300003", "", cb));
        assertTrue(stored.getBoolean("retValue"));
        assertEquals("at-300003", stored.getString("access_token"));
        assertTrue(stored.getString("scope").contains(PROFILE));
        // With expires_in 3600 the grant is still valid when it is queried, and that valid grant
        // is what unlocks getUserInfo on the next line.
        assertFalse(AuthTokenDs.isTokenExpired(stored));
        assertTrue(PermissionChecker.checkPermission("300003", GET_USER_INFO, false));

        // The scope file holds the tokens encrypted: read back after the memory copy is gone.
        ScopeManager.getInstance().getScopeCache().getCachedScope("300003");
        // The file name is the app id in Base64 with no line wrap. Reading the file as ISO-8859-1
        // maps every byte to one char, so an unencrypted access token would appear as a substring.
        File file = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "scopecachev2"),
                android.util.Base64.encodeToString("300003".getBytes(), android.util.Base64.NO_WRAP));
        assertTrue(file.exists());
        assertFalse(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("at-300003"));
    }

    @Test
    public void updateForAnAppWithoutCachedScopeFailsAndAnExpiredGrantIsRefused() throws Exception {
        // App 300004 never connected, so it has no cached scope and the update reports false.
        assertFalse(call(cb -> AuthTokenDs.updateAuthInfo(authorization("300004", "3600"), cb)).getBoolean("updateResult"));
        AidlClient.connected("300005", "com.example.expired", 10205, scopes());
        // A zero expires_in is still accepted (updateResult true), but the grant counts as expired
        // and getUserInfo stays refused.
        assertTrue(call(cb -> AuthTokenDs.updateAuthInfo(authorization("300005", "0"), cb)).getBoolean("updateResult"));
        assertFalse(PermissionChecker.checkPermission("300005", GET_USER_INFO, false));
    }

    @Test
    public void clearRemovesTheTokensOfOneAppOrOfAll() throws Exception {
        AidlClient.connected("300006", "com.example.clear1", 10206, scopes());
        AidlClient.connected("300007", "com.example.clear2", 10207, scopes());
        AidlClient.connected("300008", "com.example.clear3", 10208, scopes());
        for (String appId : new String[] {"300006", "300007", "300008"}) {
            assertTrue(call(cb -> AuthTokenDs.updateAuthInfo(authorization(appId, "3600"), cb)).getBoolean("updateResult"));
        }
        assertTrue(call(cb -> AuthTokenDs.clearAuthInfo("300006", cb)).getBoolean("updateResult"));
        // A cleared app's query gives an empty access token, not null, while the other apps keep
        // theirs.
        assertEquals("", call(cb -> AuthTokenDs.queryAuthInfo("300006", "", cb)).getString("access_token"));
        assertEquals("at-300007", call(cb -> AuthTokenDs.queryAuthInfo("300007", "", cb)).getString("access_token"));

        // clearAllAuthInfo takes no callback, so completion is polled: app 300008 is queried up to
        // 100 times with 50 ms pauses, about 5 seconds at most, until its token is empty.
        AuthTokenDs.clearAllAuthInfo(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && !"".equals(call(cb -> AuthTokenDs.queryAuthInfo("300008", "", cb)).getString("access_token")); i++) {
            Thread.sleep(50);
        }
        assertEquals("", call(cb -> AuthTokenDs.queryAuthInfo("300007", "", cb)).getString("access_token"));
        assertEquals("", call(cb -> AuthTokenDs.queryAuthInfo("300008", "", cb)).getString("access_token"));
    }

    @Test
    public void clearingASubAppsTokensKeepsItsScopeReadableFromItsFile() {
        ScopeCache cache = ScopeManager.getInstance().getScopeCache();
        // A sub-app's scope is stored as H5, without a certificate fingerprint.
        cache.updateScope("300009", "", new HashMap<>(), "", true);
        ClearAuthRequ clear = new ClearAuthRequ();
        clear.setAppID("300009");
        clear.setType(0);
        // Type 0 clears the sub-app's authorization with result 0, yet a separately constructed
        // ScopeCache still finds its scope.
        assertEquals(0, cache.clearAuthorization(clear));
        assertNotNull(new ScopeCache().getCachedScope("300009"));
    }

    @Test
    public void getScopeFromGatewayFetchesTheScopesAgain() throws Exception {
        AidlClient.connected("300002", "com.example.refresh", 10202, scopes());
        // Connecting already fetched the scopes once, so the gateway count starts at 1.
        assertEquals(1, ScopeGatewayStub.requestsFor("300002"));
        final int[] code = {-1};
        new InAppTransport("auth.getScopeFromGW", new AuthRequ("300002"), AuthResp.class)
                .send(TransportConfig.getInstance(), (status, body) -> code[0] = status == 0 ? ((AuthResp) body).getRtnCode() : status);
        assertEquals(0, code[0]);
        // The second gateway request shows that getScopeFromGW went back to the gateway and did
        // not answer from the cache.
        assertEquals(2, ScopeGatewayStub.requestsFor("300002"));
    }
}
