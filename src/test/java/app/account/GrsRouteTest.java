/*
 * Each test starts by installing GrsStub, and StubServer keeps the requests it receives.
 * Assertions count those requests by host and by the ser_country query parameter, so one test's
 * requests never count against another's. Lookups through GrsApiHolder and GrsCacheManager block
 * while their results arrive on the main looper, so they run through offMain, which keeps idling
 * that looper. GrsManager is read on the test thread once initContext has given it the
 * application.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GrsStub;
import stubs.server.StubServer;
import testsupport.AppTestBase;

/**
 * Route lookup through GrsApiHolder: the server's answer, the stored route, the local config;
 * the route settings and device id through GrsManager.
 * Each test asks for its own country, as stored routes outlive a test.
 */
public class GrsRouteTest extends AppTestBase {
    /**
     * The service every lookup names, always paired with the "ROOT" key.
     */
    private static final String SERVICE = "com.huawei.cloud.hianalytics";

    @Before
    public void installStub() {
        // Sends the route requests of the test to the stub instead of a real server.
        GrsStub.install();
    }

    /** Runs a blocking call off the main thread while the main looper delivers the results. */
    static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polls for up to 20 seconds, idling the main looper every 5 ms, because the lookup's
        // answer can only arrive once the looper runs.
        long end = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            idleMain();
            Thread.sleep(5);
        }
        // A failure inside the call comes back as an ExecutionException. A call still running
        // after the loop gets one more second, then a TimeoutException.
        return task.get(1, TimeUnit.SECONDS);
    }

    private static String query(String country) throws Exception {
        return offMain(() -> GrsApiHolder.instance.query(country, SERVICE, "ROOT"));
    }

    /**
     * Counts every request made to the route host for this country since the server started, so
     * tests compare exact counts only for countries they alone use.
     */
    private static long grsRequests(String country) {
        return StubServer.received().stream()
                .filter(r -> GrsStub.GRS_HOST.equals(r.host) && country.equals(r.query.get("ser_country"))).count();
    }

    @Test
    public void serverRouteIsAnswered() throws Exception {
        assertEquals("https://collector.stub.test/cn", query("CN"));
        // reduce keeps the last matching request, so this is the lookup just made; get throws if
        // none reached the route host.
        StubServer.Request request = StubServer.received().stream()
                .filter(r -> GrsStub.GRS_HOST.equals(r.host)).reduce((a, b) -> b).get();
        assertEquals("/grs/v1/hms/routes", request.path);
        assertTrue(request.header("user-agent").startsWith("hms"));
        assertEquals("GET", request.method);
        assertEquals("CN", request.query.get("ser_country"));
    }

    @Test
    public void storedRouteIsUsedWithoutServerRequest() throws Exception {
        assertEquals("https://collector.stub.test/eu", query("DE"));
        // The first lookup for DE reaches the server exactly once.
        assertEquals(1, grsRequests("DE"));
        assertEquals("https://collector.stub.test/eu", query("DE"));
        // The repeated lookup is answered from the stored route, so the count stays at one.
        assertEquals(1, grsRequests("DE"));
    }

    @Test
    public void twoLookupsAtOnceOnOneManagerBothAnswer() throws Exception {
        RequestInfo params = new RequestInfo();
        params.setAppName("hms");
        params.setSerCountry("GB");
        GrsCacheManager grs = new GrsCacheManager(RuntimeEnvironment.getApplication(), params);
        // The first lookup runs on a plain thread, and the second runs through offMain, so both
        // are in flight on the same manager at once.
        FutureTask<String> first = new FutureTask<>(() -> grs.getUrl(SERVICE, "ROOT"));
        new Thread(first).start();
        assertEquals("https://collector.stub.test/eu", offMain(() -> grs.getUrl(SERVICE, "ROOT")));
        // Waiting on the first task inside offMain keeps the main looper idling until that task
        // too gets its answer.
        assertEquals("https://collector.stub.test/eu", offMain(() -> first.get()));
    }

    @Test
    public void serverFailureFallsBackToLocalConfig() throws Exception {
        // The ZA route comes from the local config, and the single counted request shows the
        // server was still asked once.
        assertEquals("https://collector.stub.test/dr2", query("ZA"));
        assertEquals(1, grsRequests("ZA"));
    }

    @Test
    public void routeSettingsAndDeviceIdAreRead() {
        GrsManager grs = GrsManager.getInstance();
        // Gives the manager its context before any setting is read.
        grs.initContext(RuntimeEnvironment.getApplication());
        assertEquals("https://collector.stub.test/dr1", grs.getServiceUrl(SERVICE, "ROOT"));
        assertEquals("collector.stub.test", grs.getServiceHost(SERVICE, "ROOT"));
        assertTrue(grs.isServiceEnabled(SERVICE, "ROOT"));
        // A key with no configured route reads as disabled.
        assertFalse(grs.isServiceEnabled(SERVICE, "OTHER"));
        // The host gives a uid, so the route url is taken as the SN.
        DeviceIdResult id = grs.resolveDeviceInfo(SERVICE, "ROOT");
        assertEquals(DeviceIdType.SN, id.getType());
        assertEquals("https://collector.stub.test/dr1", id.getValue());
        // The settings give the device's own serial number and UDID.
        assertEquals(DeviceIdentifiers.getSerialNumber(null), SettingsAccessor.getSerialNumber());
        // With the flag true, the serial number comes back the same as from getSerialNumber.
        assertEquals(DeviceIdentifiers.getSerialNumber(null), SettingsAccessor.getSnIfEnabled(true));
        assertEquals(DeviceIdentifiers.getUdid(), SettingsAccessor.getUdid());
    }
}
