/*
 * Checks that a sign-out call removes the tokens stored for the calling app id. An access token is
 * first stored through AuthTokenDs and read back to prove it is there; the sign-out then runs over
 * the AIDL client, and the same query must return an empty token.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.huawei.hms.support.api.entity.hwid.SignOutReq;
import com.huawei.hms.support.api.entity.hwid.SignOutResp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import testsupport.AidlClient;
import testsupport.AppTestBase;

public class SignOutTest extends AppTestBase {
    /**
     * Turns the callback-style query into a blocking call. The callback fills the one-slot array,
     * which a lambda can write to where a local variable could not, and then releases the latch.
     */
    private static Bundle query(String appId) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Bundle[] result = new Bundle[1];
        AuthTokenDs.queryAuthInfo(appId, "", bundle -> {
            result[0] = bundle;
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    @Test
    public void signOutClearsTheCallersStoredTokens() throws Exception {
        AidlClient client = AidlClient.connected("400001", "com.example.signout", 10301, AuthStoreTest.scopes());
        Bundle info = new Bundle();
        info.putString("app_id", "400001");
        info.putString("access_token", "at-400001");
        info.putString("expires_in", "3600");
        info.putString("scope", AuthStoreTest.PROFILE);
        CountDownLatch stored = new CountDownLatch(1);
        AuthTokenDs.updateAuthInfo(info, bundle -> stored.countDown());
        stored.await(10, TimeUnit.SECONDS);
        assertEquals("at-400001", query("400001").getString("access_token"));

        AidlClient.Reply reply = client.call("hwid.signout", new SignOutReq(), "HuaweiID.API");
        // The reply can arrive on another thread and its statusCode stays -1 until then, so this
        // polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && reply.statusCode == -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, reply.statusCode);
        assertEquals(0, reply.body(new SignOutResp()).getRetCode());
        assertEquals("", query("400001").getString("access_token"));
    }
}
