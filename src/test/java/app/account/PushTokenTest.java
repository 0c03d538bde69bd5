/*
 * Requests the push token from a bound client from start to finish. The test waits for the push
 * channel and installs the client as the caller, with a signing fingerprint. That fingerprint is
 * registered with the scope gateway stub, and a connect call gets a session id. The token request
 * follows. A second package is also waiting in the pending store and gets refused by the token
 * server. The client must still get its token, stored and no longer pending, while the refused
 * package stays waiting.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectResp;
import com.huawei.hms.support.api.entity.push.TokenReq;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PushStub;
import stubs.server.ScopeGatewayStub;
import testsupport.AidlClient;
import testsupport.AppTestBase;

/**
 * A client app asks the bound service for its push token.
 */
public class PushTokenTest extends AppTestBase {
    @BeforeClass
    public static void pushStandIn() {
        PushStub.install();
    }

    @Test
    public void clientGetsItsTokenThoughAnotherWaitingPackageFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushCommandTest.awaitPushConnected(app);
        AidlClient client = new AidlClient("100301", "com.example.pushclient");
        // Returns the fingerprint of the signing bytes, which the registration below needs so the
        // gateway accepts this caller.
        String fingerprint = client.installAsCaller(10301, "push client".getBytes(StandardCharsets.UTF_8));
        ScopeGatewayStub.register("100301", "0011;" + fingerprint, null, Collections.singletonMap(
                "https://www.huawei.com/auth/account/base.profile", Arrays.asList("com.huawei.android.hms.account.getUserInfo")));
        // The session id from core.connect is set on the client, so the token request carries it.
        client.sessionId = client.call("core.connect", new ConnectInfo(), "Core.API").body(new ConnectResp()).getSessionId();
        // Its name makes the token server refuse it, with an error that is not final.
        PendingTokenStore.getInstance(app).put("zz-malformed", "0");

        AidlClient.Reply reply = client.call("push.gettoken", new TokenReq(), "HuaweiPush.API");
        // Polls up to 10 seconds for a reply; a status code of -1 means none has arrived.
        for (int i = 0; i < 200 && reply.statusCode == -1; i++) {
            Thread.sleep(50);
        }

        assertEquals(0, reply.statusCode);
        TokenResp resp = reply.body(new TokenResp());
        assertEquals(0, resp.getRetCode());
        assertFalse(resp.getToken().isEmpty());
        assertEquals(resp.getToken(), TokenStore.getInstance(app).getToken("com.example.pushclient"));
        assertEquals("", PendingTokenStore.getInstance(app).get("com.example.pushclient"));
        // The refused package keeps its pending value "0".
        assertEquals("0", PendingTokenStore.getInstance(app).get("zz-malformed"));
    }
}
