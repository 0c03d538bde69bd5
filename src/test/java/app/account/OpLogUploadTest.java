/*
 * Requests sent through RequestExecutor or AsyncTaskRunner leave op-log records, and
 * GrsStub.opLogs() returns each upload as a JSON array string. Tests start requests, then poll
 * with waitFor, or a loop like it, until the wanted records show up. StubServer.drop and
 * RequestExecutor.parallelPool are static and shared, so the drop test resets its predicate in a
 * finally block. The network test also waits for the pool to be idle before and after it blocks
 * the pool.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServerStub;
import stubs.server.GrsStub;
import stubs.server.StubServer;
import testsupport.AppTestBase;

/**
 * An account-server request leaves an op log, which is uploaded to the account server.
 */
public class OpLogUploadTest extends AppTestBase {
    @Test
    public void requestOpLogIsUploaded() throws Exception {
        GrsStub.install();
        // Gives the resource request something to fetch, so it ends without error.
        AccountServerStub.putResource("oplog-res", "content");
        Context context = RuntimeEnvironment.getApplication();
        Bundle[] result = new Bundle[1];
        AuthCallbackBase callback = new AuthCallbackBase(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                result[0] = bundle;
            }

            @Override
            public void onError(Bundle bundle) {
                result[0] = bundle;
            }
        };
        // Runs the task on the parallel pool; the test thread only idles the main looper and
        // watches the uploads.
        RequestExecutor.getInstance(context).executeParallel(
                new RequestTask.Builder(context, new ResourceRequest(context, "oplog-res", "0"), callback).build());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end
                && GrsStub.opLogs().stream().noneMatch(s -> s.contains("getResource"))) {
            idleMain();
            Thread.sleep(10);
        }
        // The message lists every upload if it fails; the record must carry error "0", the result
        // of the successful request.
        assertTrue(GrsStub.opLogs().toString(), GrsStub.opLogs().stream().anyMatch(
                s -> s.contains("getResource") && s.contains("\"error\":\"0\"")));
    }

    /** A request whose connection breaks is logged as a request exception with its local code. */
    @Test
    public void brokenConnectionIsLoggedAsRequestException() throws Exception {
        GrsStub.install();
        Context context = RuntimeEnvironment.getApplication();
        // Any request whose body contains "dropped" has its connection broken, which catches both
        // the user-info and the token request below.
        StubServer.drop = request -> request.bodyText().contains("dropped");
        try {
            RequestExecutor.getInstance(context).executeParallel(new RequestTask.Builder(context,
                    new UserInfoServerRequest(context, "dropped-user", "1000000000"), new AuthCallbackBase(context) {
                        @Override
                        public void onSuccess(Bundle bundle) {
                        }

                        @Override
                        public void onError(Bundle bundle) {
                        }
                    }).build());
            sendTokenInfoRequest("dropped-token");
            // Both broken requests must have produced an exception record before checking their
            // codes.
            waitFor(() -> !brokenRecords("getUserInfo").isEmpty() && !brokenRecords("getTokenInfo").isEmpty());
        } finally {
            // Restores normal delivery even if the wait fails, since later tests share the stub.
            StubServer.drop = request -> false;
        }
        // The account server's request gives the local I/O code; the gateway's read no error code.
        assertEquals("1005", brokenRecords("getUserInfo").get(0).getString("error"));
        assertEquals("-1", brokenRecords("getTokenInfo").get(0).getString("error"));
    }

    /** An upload that finds the network gone ends, so the logs after it are uploaded. */
    @Test
    public void uploadWithoutNetworkLetsLaterLogsUp() throws Exception {
        GrsStub.install();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be put back after the test removes it.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Starts from an idle pool, so the blocking task below is the one the upload queues
        // behind.
        waitFor(OpLogUploadTest::uploadsIdle);
        // Uploads run one at a time on their pool: hold it until the network is gone.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the pool until released, so the upload caused by token-1 cannot start yet.
        RequestExecutor.parallelPool.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        sendTokenInfoRequest("token-1");
        // The network is removed while the upload waits, and only then is the pool released, so
        // the upload runs with no network.
        shadowOf(manager).setActiveNetworkInfo(null);
        hold.countDown();
        // The upload must end rather than hold the pool; otherwise this wait fails.
        waitFor(OpLogUploadTest::uploadsIdle);
        shadowOf(manager).setActiveNetworkInfo(network);
        // Counts uploads so far; a larger count later proves the token-2 logs went up after the
        // failed upload.
        int uploads = GrsStub.opLogs().size();
        sendTokenInfoRequest("token-2");
        waitFor(() -> GrsStub.opLogs().size() > uploads);
    }

    private static boolean uploadsIdle() {
        // Idle means no running task and nothing queued.
        return RequestExecutor.parallelPool.getActiveCount() == 0 && RequestExecutor.parallelPool.getQueue().isEmpty();
    }

    /** Asks the gateway for a token's info and waits for the answer. */
    private static void sendTokenInfoRequest(String token) throws Exception {
        // Any of the three callbacks counts as an answer; the array lets the anonymous class set
        // the flag.
        boolean[] answered = new boolean[1];
        AsyncTaskRunner.getInstance().execute(new TokenInfoRequest(token), new LoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                answered[0] = true;
            }

            @Override
            public void onError(ErrorReturn error) {
                answered[0] = true;
            }

            @Override
            public void onFailure(ErrorReturn error) {
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);
    }

    /** The uploaded op-log records of a request (by its URL) whose attempts ended in exceptions. */
    private static List<JSONObject> brokenRecords(String request) {
        // Reads every upload and keeps the records whose url contains the name and whose opDetail
        // mentions an exception.
        List<JSONObject> records = new ArrayList<>();
        try {
            for (String upload : GrsStub.opLogs()) {
                JSONArray array = new JSONArray(upload);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject record = array.getJSONObject(i);
                    if (record.getString("url").contains(request) && record.getString("opDetail").contains("exception")) {
                        records.add(record);
                    }
                }
            }
        } catch (Exception e) {
            // A malformed upload fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        return records;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 20 seconds, idling the main looper every 10 ms, then asserts once more so a
        // late condition fails with "not in time".
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            idleMain();
            Thread.sleep(10);
        }
        assertTrue("not in time", done.getAsBoolean());
    }
}
