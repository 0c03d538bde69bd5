/*
 * Checks the application's start, its checks on request headers, its logging and its crash
 * handling. Requests go through AidlClient, and each case asserts the exact status code returned.
 * The log tests read back every file under files/Log, and each expected line is searched for in
 * the joined text.
 */
package com.huawei.hms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.account.Logger;
import app.account.RequestRegistry;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class CoreApplicationTest extends AppTestBase {
    @Test
    public void startLoadsModulesAndAnswersOverTheBoundService() throws Exception {
        assertNotNull(CoreApplication.getAppContext());
        // The start must have registered core.disconnect, and the next call relies on that.
        assertTrue(RequestRegistry.getInstance().makeRequest("core.disconnect", true) != null);
        AidlClient client = new AidlClient("10086", "com.example.client");
        client.sessionId = "no-such-session";
        // A session id that matches no session gets 907135006.
        assertEquals(907135006, client.call("core.disconnect", null, "Core.API").statusCode);
    }

    @Test
    public void requestsThatDoNotPassTheHeaderChecksAreRefused() throws Exception {
        // An unregistered method name gets 907135002, while an empty app id gets 907135000.
        assertEquals(907135002, new AidlClient("10086", "com.example.client").call("core.nothing", null, "Core.API").statusCode);
        assertEquals(907135000, new AidlClient("", "com.example.client").call("core.disconnect", null, "Core.API").statusCode);
        // A known method sent with another API name in the header gets 1002.
        assertEquals(1002, new AidlClient("10086", "com.example.client").call("core.disconnect", null, "HuaweiID.API").statusCode);
        // The caller's package name equals the app's own package, the one the crash log below
        // reports, and the request gets 907135000.
        assertEquals(907135000, new AidlClient("10086", "com.huawei.hwid.car").call("core.disconnect", null, "Core.API").statusCode);
    }

    private static String logText() throws Exception {
        // Every file in the directory is read, because which file a line is written to is not
        // fixed. The contains checks then do not depend on the order of the files.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Log").listFiles();
        assertNotNull(files);
        String text = "";
        for (File file : files) {
            text += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        return text;
    }

    @Test
    public void everyLogFacadeReachesTheLogFile() throws Exception {
        // Four separate logging entry points, and each of them must reach the same log directory.
        Logger.info("CoreApplicationTest", "a line for the file");
        app.account.HwIdLog.info("CoreApplicationTest", "an account line", true);
        app.account.LogFacade.warn("CoreApplicationTest", "a push line");
        app.account.TaggedLogger.create("Sub", 0).log(android.util.Log.ERROR, "CoreApplicationTest", "a tagged line");
        String text = logText();
        assertTrue(text.contains("a line for the file"));
        assertTrue(text.contains("an account line"));
        assertTrue(text.contains("a push line"));
        assertTrue(text.contains("a tagged line"));
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        final Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The check is by class name on the handler installed at start, not by instance.
        assertEquals("app.account.CrashHandler", crashHandler.getClass().getName());
        // A thread's crash is written with the app's package and version from the manifest.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("thread crash");
        });
        crashing.start();
        // The uncaught-exception handler runs on the dying thread, so the log is complete once
        // join returns.
        crashing.join();
        String log = logText();
        assertTrue(log.contains("PackageName=com.huawei.hwid.car"));
        assertTrue(log.contains("VersionName=1.0.0"));
        assertTrue(log.contains("thread crash"));
        // The handler installed at start hands on to the one that was there before it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        // The new CrashHandler captures the recording handler set just before as the one it passes
        // crashes on to.
        new app.account.CrashHandler(RuntimeEnvironment.getApplication()).install();
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handed[0]);
        // Puts the handler from start back for the tests that follow.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
