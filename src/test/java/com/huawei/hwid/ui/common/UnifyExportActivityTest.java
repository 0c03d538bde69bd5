/*
 * Tests the deep-link entry screen from start to finish under Robolectric. With no cached account,
 * the screen first starts the QR login for a result. A RESULT_OK answer, arriving after an account
 * has been saved, moves it on to the account center. A second launch while signed in goes straight
 * to the account center. The test clears the account cache first, so no account left over from an
 * earlier run can skip the QR step.
 */
package com.huawei.hwid.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.accountCenter.AccountCenterActivity;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.account.AccountMemCache;
import stubs.server.AccountServerStub;
import testsupport.AppTestBase;

public class UnifyExportActivityTest extends AppTestBase {
    @Test
    public void entryAsksForQrLoginFirstThenOpensTheAccountCenter() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this release, an account cached by an earlier test could make the entry skip
        // straight past the QR login.
        AccountMemCache.releaseInstance();
        Intent entry = new Intent(Intent.ACTION_VIEW, Uri.parse("hwid://com.huawei.hwid.car/AccountCenter"))
                .setPackage(app.getPackageName());
        // Checks the manifest filter: the deep link, limited to this package, resolves to the
        // entry screen and to no other activity.
        assertEquals(UnifyExportActivity.class.getName(), app.getPackageManager().resolveActivity(entry, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(UnifyExportActivity.class, entry).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginByQRActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(69999, login.requestCode);

        // The QR login signs the user in and answers RESULT_OK.
        AccountServerStub.User user = AccountServerStub.signIn("4001", "qr4001@mail.example");
        // The account is put in the cache before the answer is delivered, as a real QR login
        // would, so the entry screen finds a signed-in user when it handles RESULT_OK.
        AccountMemCache.getInstance(app).saveHwAccount(HwAccount.create(user.accountName, "com.huawei.hwid.car",
                user.serviceToken, user.userId, 1, "", "6", "dev", null, "1", "", user.accountName, "GB", null, "", null, null, "GB"));
        // Feeds the login's answer back to the waiting entry screen; Robolectric matches it to the
        // request recorded above.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult center = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountCenterActivity.class.getName(), center.intent.getComponent().getClassName());
        assertEquals(1001, center.requestCode);

        // Signed in, the entry with no path opens the account center at once.
        Activity again = Robolectric.buildActivity(UnifyExportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hwid://com.huawei.hwid.car"))).setup().get();
        // Only the started screen's class is checked here; the account saved above is still in the
        // cache, since nothing released it.
        assertEquals(AccountCenterActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
