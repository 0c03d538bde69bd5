package app.account;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServerStub;
import stubs.server.GrsStub;
import testsupport.AppTestBase;

/**
 * J45: an account-server request leaves an op log, which is uploaded to the account server.
 */
public class OpLogUploadTest extends AppTestBase {
    @Test
    public void requestOpLogIsUploaded() throws Exception {
        GrsStub.install();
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
        RequestExecutor.getInstance(context).executeParallel(
                new RequestTask.Builder(context, new ResourceRequest(context, "oplog-res", "0"), callback).build());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end
                && GrsStub.opLogs().stream().noneMatch(s -> s.contains("getResource"))) {
            idleMain();
            Thread.sleep(10);
        }
        assertTrue(GrsStub.opLogs().toString(), GrsStub.opLogs().stream().anyMatch(
                s -> s.contains("getResource") && s.contains("\"error\":\"0\"")));
    }
}
