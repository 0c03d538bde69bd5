/*
 * Checks that analytics click events and error reports are delivered to the stub collector, with
 * the collector's URL supplied by the GrsStub route lookup. collected flattens each recorded
 * request into its path, a space and its body text. waitFor polls that list for a substring for up
 * to 20 seconds, idling the main looper between short sleeps. The test sets the user opt-in and
 * the product region before it reports anything.
 */
package app.account;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.server.GrsStub;
import testsupport.AppTestBase;

/**
 * Click events and error reports reach the collector whose URL the route lookup gives.
 */
public class AnalyticsTest extends AppTestBase {
    private static List<String> collected() {
        return GrsStub.collected().stream().map(r -> r.path + " " + r.bodyText()).collect(Collectors.toList());
    }

    private static boolean waitFor(String text) throws InterruptedException {
        // Delivery is asynchronous, so the check repeats until the text shows up or this 20000 ms
        // deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (collected().stream().anyMatch(s -> s.contains(text))) {
                return true;
            }
            // Idling lets main-looper tasks that queue the upload run, and the 5 ms sleep gives
            // background threads room to send.
            idleMain();
            Thread.sleep(5);
        }
        return false;
    }

    @Test
    public void eventAndErrorReportReachCollector() throws Exception {
        GrsStub.install();
        Context context = RuntimeEnvironment.getApplication();
        // The opt-in flag and the region are set before any report, so both reports are made under
        // these values.
        Settings.Secure.putInt(context.getContentResolver(), "user_experience_involved", 1);
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        // An error report that comes before any click event is not lost.
        AnalyticsHelper.getInstance().reportError(2005, 31, "sign in failed", "10086");
        AnalyticsHelper.getInstance().reportEvent("HWID_CLK_OPENSOURCE", "device-1", "normal");
        assertTrue(collected().toString(), waitFor("HWID_CLK_OPENSOURCE"));
        assertTrue(collected().toString(), waitFor("sign in failed"));
        // The error report goes to path /hms_hwid/1 exactly, because the trailing space matches
        // the separator that collected puts before the body. It also carries the app id 10086 that
        // was passed as the last argument of reportError.
        assertTrue(collected().stream().anyMatch(s -> s.contains("/hms_hwid/1 ") && s.contains("\"app_id\":\"10086\"")));
    }
}
