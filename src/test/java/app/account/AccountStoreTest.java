/*
 * Checks that a login account saved through the account memory cache lasts beyond that cache
 * instance, that it can be updated, and that the storage provider removes it asynchronously. The
 * first test calls releaseInstance before each getInstance, so every value it reads must have been
 * persisted and not merely held by an earlier cache object. The removal callback runs only after
 * the main looper is idled. The other tests cover clearing the prefs twice in a row and an
 * encrypted object store that reports failure through false and null instead of throwing.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hwid.core.datatype.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class AccountStoreTest extends AppTestBase {
    @Test
    public void accountIsSavedReadUpdatedAndRemovedThroughTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Releasing first drops any cache an earlier test left behind, so saveHwAccount works on a
        // fresh instance.
        AccountMemCache.releaseInstance();
        AccountMemCache.getInstance(app).saveHwAccount(AccountAuthenticatorTest.account("bob@example.com"));
        // This second release forces getInstance to build a new cache, so the asserts below read
        // what was stored and not the object it was saved into.
        AccountMemCache.releaseInstance();

        AccountMemCache cache = AccountMemCache.getInstance(app);
        assertEquals("uid-bob@example.com", cache.getLoginAccount().getUserId());
        assertEquals("st-bob@example.com", cache.getLoginAccount().getServiceToken());
        assertEquals(1, cache.getLoginAccount().getSiteId());
        // One save counts as one login, so login_count goes from its absent default of 0 to 1.
        assertEquals(1L, AccountInfoPreferences.getInstance(app).getLong("login_count", 0));

        cache.setServiceCountryCode("GB");
        AccountMemCache.releaseInstance();
        assertEquals("GB", AccountMemCache.getInstance(app).getLoginAccount().getServiceCountryCode());

        boolean[] finished = {false};
        AccountStorageProvider.getAccountStorage(app).removeAccount(app, "bob@example.com", null,
            new AccountOperationCallback(app) {
                @Override
                public void onFinished() {
                    finished[0] = true;
                }
            });
        // Removal is queued, not run inline: the pending flag is already set before the main
        // looper has run anything.
        assertTrue(DeviceUtils.isRemovalPending(app));
        // Idling runs the queued removal, which calls onFinished and leaves the cache with no
        // login account.
        idleMain();
        assertTrue(finished[0]);
        assertNull(AccountMemCache.getInstance(app).getLoginAccount());
    }

    @Test
    public void clearingTheOldAccountFileAgainKeepsTheStoredValues() {
        AccountInfoPreferences prefs = AccountInfoPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putLong("account_protect_update_confirm_time", 3);
        prefs.clearAccountPrefs();
        // The repeated clear must be harmless: the confirm time written before it survives both
        // calls.
        prefs.clearAccountPrefs();
        assertEquals(3L, prefs.getLong("account_protect_update_confirm_time", 0));
    }

    @Test
    public void encryptedStoreFailsQuietlyWithTheHiddenKeys() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo info = new UserInfo();
        info.setUserId("u1");
        EncryptedUserInfoStore store = EncryptedUserInfoStore.getInstance(app);
        // Saving fails by returning false, and reading the same name gives null, with no exception
        // in either case.
        assertFalse(store.saveObject(info, "userinfo.obj"));
        assertNull(store.readObject("userinfo.obj"));
    }
}
