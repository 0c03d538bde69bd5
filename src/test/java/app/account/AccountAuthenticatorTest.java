/*
 * Drives the account authenticator that HwAccMgrService exposes, through its binder, as the
 * platform's account service would. It checks the device properties, features and refused
 * credential updates. It also checks that an account removal is allowed, and local data wiped,
 * only when a removal is pending.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.manager.accountmgr.HwAccMgrService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class AccountAuthenticatorTest extends AppTestBase {
    /**
     * Builds a stored account whose service token and user id are derived from the name, so tests
     * can tell accounts apart by name.
     */
    static HwAccount account(String name) {
        return HwAccount.create(name, "com.huawei.hwid.car", "st-" + name, "uid-" + name, 1, "ak", "6", "dev-1",
            "Alice", "1", "Alice", name, "CN", "sess", "uuid-1", null, null, "CN");
    }

    /** What the framework's account service receives from the authenticator. */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * result keeps the last onResult bundle and errorCode the last onError code;
         * onRequestContinued is ignored.
         */
        Bundle result;
        int errorCode;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    @Test
    public void authenticatorAnswersAndWipesLocalDataOnlyForARemovalTheStoreAsked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // Binding with the authenticator action gives the binder that the framework's account
        // service would use.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
            Robolectric.buildService(HwAccMgrService.class, bind).create().get().onBind(bind));
        Account car = new Account("alice@example.com", "com.huawei.hwid.car");

        Response props = new Response();
        authenticator.editProperties(props, "com.huawei.hwid.car");
        assertEquals(LocalDeviceInfo.getDeviceId(app), props.result.getString("deviceId"));
        assertNotNull(props.result.getString("deviceType"));

        Response features = new Response();
        authenticator.hasFeatures(features, car, new String[0]);
        assertTrue(features.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

        Response update = new Response();
        authenticator.updateCredentials(update, car, "token", null);
        // A credential update is refused with code 5 instead of being answered with a result.
        assertEquals(5, update.errorCode);

        AccountMemCache.getInstance(app).saveHwAccount(account(car.name));
        File headPic = new File(ImageFileUtils.getHeadPicDir(app), "headpic_center_x.jpg");
        // mkdirs returns false if the directory already exists, so this step relies on a fresh
        // head-picture directory.
        assertTrue(headPic.getParentFile().mkdirs() && headPic.createNewFile());

        Response refused = new Response();
        authenticator.getAccountRemovalAllowed(refused, car);
        // With no removal pending, the authenticator refuses and leaves the local head picture in
        // place.
        assertFalse(refused.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertTrue(headPic.exists());

        UserInfo info = new UserInfo();
        info.setUserId("uid-" + car.name);
        LocalUserRepository.getInstance(app).saveUserInfo(info);
        // Marking a removal as pending is what turns the next removal request into an allowed one.
        DeviceUtils.setRemovalPending(app, true);
        Response allowed = new Response();
        authenticator.getAccountRemovalAllowed(allowed, car);
        assertTrue(allowed.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertFalse(headPic.exists());
        assertNull("the removed user's info is gone", AccountMemCache.getInstance(app).getCurrentUserInfo());
        // The pending flag is cleared once the removal has been allowed.
        assertFalse(DeviceUtils.isRemovalPending(app));
    }
}
