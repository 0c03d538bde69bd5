/*
 * Tests the core.connect, core.checkconnect and core.disconnect calls that AidlClient makes
 * against stub gateway and HTTP servers. client installs a caller whose certificate is built from
 * its package name and registers the resulting fingerprint with ScopeGatewayStub. connect asserts
 * success and returns the session id, which later calls send once it is stored in
 * client.sessionId. The tests cover how long a session lives, scope caching in memory and in files
 * under scopecachev2, certificate mismatch, a gateway failure followed by a network ping, and
 * connecting on behalf of a sub-app.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.support.api.entity.core.CheckConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectResp;
import com.huawei.hms.support.api.entity.core.DisconnectInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ScopeGatewayStub;
import stubs.server.StubServer;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class CoreConnectTest extends AppTestBase {
    private static final Map<String, List<String>> SCOPES = Collections.singletonMap(
            "https://www.huawei.com/auth/account/base.profile", Arrays.asList("com.huawei.android.hms.account.getUserInfo"));

    private static AidlClient client(String appId, String packageName, int uid, String venderCode) throws Exception {
        AidlClient client = new AidlClient(appId, packageName);
        // Building the certificate bytes from the package name gives each test caller its own
        // fingerprint.
        String fingerprint = client.installAsCaller(uid, (packageName + " certificate").getBytes(StandardCharsets.UTF_8));
        // Registering the fingerprint for appId makes the caller's certificate match the gateway
        // entry, so connect succeeds.
        ScopeGatewayStub.register(appId, "0011;" + fingerprint, venderCode, SCOPES);
        return client;
    }

    private static String connect(AidlClient client, ConnectInfo info) throws Exception {
        AidlClient.Reply reply = client.call("core.connect", info, "Core.API");
        assertEquals(0, reply.statusCode);
        String sessionId = reply.body(new ConnectResp()).getSessionId();
        assertFalse(sessionId.isEmpty());
        return sessionId;
    }

    @Test
    public void connectGivesASessionThatLaterCallsPresentUntilDisconnect() throws Exception {
        AidlClient client = client("100001", "com.example.one", 10101, "v1");
        // Once the session id is stored, the client sends it on later calls. checkconnect succeeds
        // until disconnect, and after that the same session gives 907135006.
        client.sessionId = connect(client, new ConnectInfo());
        assertEquals(0, client.call("core.checkconnect", new CheckConnectInfo(), "Core.API").statusCode);
        assertEquals(0, client.call("core.disconnect", new DisconnectInfo(), "Core.API").statusCode);
        assertEquals(907135006, client.call("core.checkconnect", new CheckConnectInfo(), "Core.API").statusCode);
    }

    @Test
    public void scopesAreCachedInMemoryAndFilesUntilTheyExpire() throws Exception {
        AidlClient client = client("100002", "com.example.two", 10102, null);
        connect(client, new ConnectInfo());
        // The second connect uses the cached scope, so the gateway has seen only one request and
        // exactly one scope file exists.
        connect(client, new ConnectInfo());
        assertEquals(1, ScopeGatewayStub.requestsFor("100002"));
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scopecachev2").listFiles();
        assertEquals(1, files.length);

        AppScope cached = ScopeManager.getInstance().getScopeCache().getCachedScope("100002");
        // Backdating the cached timestamp by 25 hours makes the scope count as expired, so the
        // next connect fetches again and the count reaches 2.
        cached.setTimestamp(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        connect(client, new ConnectInfo());
        assertEquals(2, ScopeGatewayStub.requestsFor("100002"));
    }

    @Test
    public void aCallerWhoseCertificateTheGatewayDoesNotListIsRefused() throws Exception {
        AidlClient client = client("100003", "com.example.three", 10103, null);
        // Re-registering the app with fingerprints that don't match the installed certificate
        // makes connect fail with 6003.
        ScopeGatewayStub.register("100003", "0011;2233", null, SCOPES);
        assertEquals(6003, client.call("core.connect", new ConnectInfo(), "Core.API").statusCode);
    }

    @Test
    public void aGatewayErrorGivesTheFailureCodeAndNoSessionThenAPing() throws Exception {
        // App 100004 has no gateway registration, so the scope fetch fails and connect returns
        // 907135700.
        AidlClient client = new AidlClient("100004", "com.example.four");
        client.installAsCaller(10104, new byte[] {1, 2, 3});
        int pingsBefore = pings();
        assertEquals(907135700, client.call("core.connect", new ConnectInfo(), "Core.API").statusCode);
        // The ping is sent asynchronously, so this polls up to 50 times at 100 ms for exactly one
        // new request to the ping host.
        for (int i = 0; i < 50 && pings() == pingsBefore; i++) {
            Thread.sleep(100);
        }
        assertEquals(pingsBefore + 1, pings());
    }

    @Test
    public void aSubAppConnectsUnderItsOwnIdWhenTheHostMaySupportSubApps() throws Exception {
        AidlClient host = new AidlClient("100005", "com.example.host");
        String fingerprint = host.installAsCaller(10105, new byte[] {5, 5});
        // The host's default scope carries supportMCP, which lets it connect on behalf of a
        // sub-app.
        ScopeGatewayStub.register("100005", fingerprint, null, Collections.singletonMap(
                "https://www.vendor.example/default/scopes", Arrays.asList("com.huawei.android.hms.common.supportMCP")));
        ScopeGatewayStub.register("200005", "0011", null, SCOPES);
        ConnectInfo info = new ConnectInfo();
        info.setSubAppID("200005");
        String sessionId = connect(host, info);

        // The session belongs to the sub-app id. It passes checkconnect when presented as 200005
        // from the same package, but fails with 907135006 when presented under the host's own id.
        AidlClient subApp = new AidlClient("200005", "com.example.host");
        subApp.sessionId = sessionId;
        assertEquals(0, subApp.call("core.checkconnect", new CheckConnectInfo(), "Core.API").statusCode);
        host.sessionId = sessionId;
        assertEquals(907135006, host.call("core.checkconnect", new CheckConnectInfo(), "Core.API").statusCode);

        ConnectInfo withoutPermission = new ConnectInfo();
        withoutPermission.setSubAppID("200005");
        // Caller 100006 lacks supportMCP, so asking to connect for the same sub-app fails with a
        // nonzero code.
        AidlClient other = client("100006", "com.example.six", 10106, null);
        assertTrue(other.call("core.connect", withoutPermission, "Core.API").statusCode != 0);
    }

    /**
     * Counts the stub requests sent to the ping host, so a test can compare the counts from before
     * and after a call.
     */
    private static int pings() {
        int count = 0;
        for (StubServer.Request request : StubServer.received()) {
            if ("www.baidu.com".equals(request.host)) {
                count++;
            }
        }
        return count;
    }
}
