/*
 * Checks what happens when the module starts after an app upgrade and what account observers then
 * receive. The test plants an account file under its old name and stores app version 1, then
 * reports package version 2. notifyCreated must rename the file, keep its contents and record the
 * new version. Saving an account afterwards must reach an observer registered with
 * NotifierManager.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class UpgradeTest extends AppTestBase {
    @Test
    public void moduleStartMigratesDataOfAnOlderVersionAndObserversHearAccountChanges() {
        Application app = RuntimeEnvironment.getApplication();
        AccountXmlStore.writeAccounts(app, "historyAccounts.xml",
            new ArrayList<>(Collections.singletonList(new StringPair("carol@example.com", "1"))));
        // The stored version (1) is lower than the package versionCode set next (2), and this
        // difference is what makes the start migrate.
        app.getSharedPreferences("hwid_app_version", 0).edit().putInt("app_version_code", 1).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;

        ModuleLoader.getInstance().notifyCreated(app);

        // The migration moves the accounts from historyAccounts.xml to historyAccounts1.xml
        // instead of copying them.
        assertFalse(app.getFileStreamPath("historyAccounts.xml").exists());
        assertEquals("carol@example.com", AccountXmlStore.readAccounts(app, "historyAccounts1.xml").get(0).getFirst());
        assertEquals(2, app.getSharedPreferences("hwid_app_version", 0).getInt("app_version_code", 0));

        List<Integer> heard = new ArrayList<>();
        CountObserver observer = heard::add;
        NotifierManager.getInstance().registerObserver(observer);
        try {
            // Drops the cached singleton so that getInstance builds a new one on the migrated
            // data.
            AccountMemCache.releaseInstance();
            AccountMemCache.getInstance(app).saveHwAccount(AccountAuthenticatorTest.account("carol@example.com"));
            assertTrue(heard.contains(1003));
        } finally {
            // NotifierManager is a singleton, so the observer is removed even when an assertion
            // fails and cannot collect events from later tests.
            NotifierManager.getInstance().unregisterObserver(observer);
        }
    }
}
