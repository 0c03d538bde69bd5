package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.core.common.message.InAppTransport;
import com.huawei.hms.support.api.entity.auth.AuthRequ;
import com.huawei.hms.support.api.entity.auth.AuthResp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.server.ScopeGatewayStub;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class AuthStoreTest extends AppTestBase {
    static final String PROFILE = "https://www.huawei.com/auth/account/base.profile";

    static final String GET_USER_INFO = "com.huawei.android.hms.account.getUserInfo";

    static Map<String, List<String>> scopes() {
        Map<String, List<String>> scopes = new HashMap<>();
        scopes.put(PROFILE, Arrays.asList(GET_USER_INFO));
        scopes.put("https://www.vendor.example/default/scopes", Arrays.asList("com.huawei.android.hms.account.getOpenId"));
        return scopes;
    }

    @Test
    public void checkPermissionAnswersFromTheCachedScopes() throws Exception {
        AidlClient.connected("300001", "com.example.perm", 10201, scopes());
        assertTrue(PermissionChecker.checkPermission("300001", "com.huawei.android.hms.account.getOpenId", false));
        assertTrue(PermissionChecker.checkPermission("300001", "https://www.huawei.com/auth/account/base.profile/accesstoken", false));
        // Not yet authorized by the user, unknown permission, unknown app.
        assertFalse(PermissionChecker.checkPermission("300001", GET_USER_INFO, false));
        assertFalse(PermissionChecker.checkPermission("300001", "com.huawei.android.hms.unknown", true));
        assertFalse(PermissionChecker.checkPermission("300099", GET_USER_INFO, false));
    }

    @Test
    public void getScopeFromGatewayFetchesTheScopesAgain() throws Exception {
        AidlClient.connected("300002", "com.example.refresh", 10202, scopes());
        assertEquals(1, ScopeGatewayStub.requestsFor("300002"));
        final int[] code = {-1};
        new InAppTransport("auth.getScopeFromGW", new AuthRequ("300002"), AuthResp.class)
                .connect(TransportConfig.getInstance(), (status, body) -> code[0] = status == 0 ? ((AuthResp) body).getRtnCode() : status);
        assertEquals(0, code[0]);
        assertEquals(2, ScopeGatewayStub.requestsFor("300002"));
    }
}
