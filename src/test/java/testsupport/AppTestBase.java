/*
 * Common base of the Robolectric tests: once per test class it starts StubServer, installs the
 * scope gateway and account server routes, and sets OkHttp's host-name verifier as the HTTPS
 * default. Subclasses call idleMain to run work queued on the main thread.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AccountServerStub;
import stubs.server.ScopeGatewayStub;
import stubs.server.StubServer;

/**
 * Base of the tests: the app runs in Robolectric from the manifest, the stand-in servers are up,
 * and HTTPS checks host names against the certificate as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @BeforeClass
    public static void startStandIns() throws Exception {
        // Another test JVM on this machine may hold the port for a while: wait for it.
        for (int attempt = 0; ; attempt++) {
            try {
                // Only a BindException is retried, once a second; any other failure stops the
                // class at once.
                StubServer.start();
                break;
            } catch (java.net.BindException e) {
                // Attempts 0 through 600 make 601 tries, about ten minutes, before the last
                // BindException is rethrown.
                if (attempt >= 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        ScopeGatewayStub.install();
        AccountServerStub.install();
        // Applies to every HttpsURLConnection opened later in this JVM.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    /** Runs what is queued on the main looper. */
    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
