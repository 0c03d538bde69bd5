/*
 * Tests the account center screen and the dialogs and screens it leads to, using stubbed account,
 * agreement and QR servers. A typical test puts an account in the memory cache through signIn, or
 * leaves it empty, then opens the center through open so that its controller is recorded. It then
 * waits with await, which runs the main looper between short sleeps, until background requests
 * have reached the UI. setUp resets the cache, the local user store and the stubs before each
 * test. closeScreens destroys every recorded screen afterwards. Dialogs are found through
 * ShadowAlertDialog's latest dialog, so only the most recently shown one can be checked.
 */
package com.huawei.hwid20.accountCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.login.PrivacyPolicyActivity;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;
import com.huawei.hwid20.login.loginbyqr.QrLoginTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.AccountMemCache;
import app.account.DeviceUtils;
import app.account.DigestUtil;
import app.account.LocalBroadcastSender;
import app.account.LocalUserRepository;
import stubs.server.AccountServerStub;
import stubs.server.AgreementStub;
import stubs.server.QrLoginStub;
import testsupport.AppTestBase;

public class AccountCenterTest extends AppTestBase {
    private Context context;

    /**
     * Set by openCenter; the agreement and guardian tests read screens started from the center's
     * dialogs through it, while some tests shadow it with a local of the same name.
     */
    private AccountCenterActivity center;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The cache release and store reset give every test a start with no signed-in account; the
        // two stubs the screens talk to are installed after that.
        AccountMemCache.releaseInstance();
        LocalUserRepository.reset();
        AgreementStub.install();
        QrLoginStub.install();
    }

    /** Screens opened by a test; closed after it, so that none observes the next test's accounts. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Lifecycle calls run in order for each screen; a screen left alive could react to
            // account changes made by the next test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the screen but runs no lifecycle step, so the caller chooses setup() or create();
     * recording the controller here is what lets closeScreens destroy it.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller;
    }

    /** Signs a user in on the server and stores the account here as a login does. */
    private AccountServerStub.User signIn(String userId) {
        // The account name is a phone-like string built from the id, e.g. id 302 gives
        // 0044770090302; the masking check in the QR test relies on that shape.
        AccountServerStub.User user = AccountServerStub.signIn(userId, "0044770090" + userId);
        user.nickName = "Nick " + userId;
        // userState 1 is what the ordinary-user tests use; guardianPasswordDialog overwrites it
        // with 2 after this call.
        user.info.put("userState", "1");
        // The arguments are positional; the GB country passed here is what the agreement tests'
        // expected versions and links rely on.
        HwAccount account = HwAccount.create(user.accountName, "com.huawei.hwid.car", user.serviceToken, userId, 1,
                user.authKey, "6", "dev-1", userId, "2", user.nickName, user.accountName, "GB", user.sessionId,
                "uuid-1", null, null, "GB");
        // Saving into the memory cache is what makes the center see a signed-in user when it
        // opens.
        AccountMemCache.getInstance(context).saveHwAccount(account);
        return user;
    }

    /** Gives the user a head picture on the server; the test then waits for its download. */
    private static String headPicture(AccountServerStub.User user) {
        // The exact string matters: its digest later gives the expected cache file name.
        String url = "https://headpic.stub.test/pic/" + user.userId + ".png?v=1";
        user.info.put("headPictureURL", url);
        return url;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Makes up to 500 passes of 20 ms, about 10 s of sleep; each pass first idles the main
        // looper so that callbacks posted by background work can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idleMain();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition met on the last pass still passes, while
        // one never met fails with this message.
        assertTrue("not reached in time", done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogWith(int viewId) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Returns null for a dialog that is hidden or lacks the view, so await can wait for one
        // particular dialog and not just for whichever was shown last.
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    private AccountCenterActivity openCenter() throws InterruptedException {
        // A null intent opens the center as a plain launch would; the visible button row is taken
        // as the sign that the screen is ready for clicks.
        AccountCenterActivity activity = open(AccountCenterActivity.class, null).setup().get();
        center = activity;
        await(() -> activity.findViewById(R.id.account_center_btn_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void withoutAccountQrLoginComesFirstThenTheUserCard() throws Exception {
        ActivityController<AccountCenterActivity> controller = open(AccountCenterActivity.class, null).setup();
        // With no cached account, the center must stay open and start the QR login instead of
        // finishing.
        assertFalse("stays open while its QR login runs", controller.get().isFinishing());
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult qr = shadow.getNextStartedActivityForResult();
        assertEquals(LoginByQRActivity.class.getName(), qr.intent.getComponent().getClassName());
        assertEquals(69999, qr.requestCode);

        // A second, separate center checks the cancel path: a RESULT_CANCELED answer to its QR
        // login makes it finish.
        Activity cancelled = open(AccountCenterActivity.class, null).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        // The phone scans and confirms the code the QR screen shows.
        AccountServerStub.User user = AccountServerStub.signIn("301", "0044770090301");
        user.nickName = "Nick 301";
        user.phone = user.accountName;
        // The QR screen is opened with the very intent the center sent, so its result can be
        // returned under that same request.
        Activity login = open(LoginByQRActivity.class, qr.intent).setup().get();
        ImageView code = login.findViewById(R.id.qr_image);
        // read returns null until the code has been fetched and drawn, so this waits for a
        // scannable image.
        await(() -> QrLoginTest.read(code) != null);
        assertTrue(QrLoginStub.scan(QrLoginTest.read(code)));
        assertTrue(QrLoginStub.confirm(QrLoginTest.read(code), "301"));
        await(login::isFinishing);
        // Hands the login screen's own result code and data to the first center, as the framework
        // does when a screen returns.
        shadow.receiveResult(qr.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await(() -> "Nick 301".equals(text(controller.get(), R.id.account_nickname)));
        assertEquals(context.getString(R.string.hwid_account_center), text(controller.get(), R.id.title));
        String shown = text(controller.get(), R.id.account_name);
        // The shown name is masked: it starts with the country prefix and a space, contains
        // asterisks and never contains the full local digits.
        assertTrue(shown, shown.startsWith("+44 ") && shown.contains("*") && !shown.contains("770090301"));
    }

    @Test
    public void logoutButtonAsksThenRemovesTheAccount() throws Exception {
        signIn("302");
        AccountCenterActivity activity = openCenter();
        activity.findViewById(R.id.logout_id).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.hwid_logout_ok), shadowOf(confirm).getMessage().toString());
        // Confirming in the dialog is what starts the logout; the checks below wait for the center
        // to finish.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        // 0 is RESULT_CANCELED, so the center reports no OK result after a logout.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertNull(AccountMemCache.getInstance(context).getLoginAccount());
        assertNull("signed out on the server", AccountServerStub.user("302"));
        // The removal is also sent as an app-wide broadcast, which Robolectric records on the
        // application shadow.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(i.getAction())));
    }

    @Test
    public void logoutOfAnAccountTheStoreNoLongerHoldsStillCloses() throws Exception {
        signIn("310");
        AccountCenterActivity activity = openCenter();
        AccountManager accounts = AccountManager.get(context);
        // Empties the system account store behind the open center, so the logout finds no system
        // account to remove; the center must still finish and clear the cache.
        for (Account account : accounts.getAccountsByType("com.huawei.hwid.car")) {
            accounts.removeAccountExplicitly(account);
        }
        activity.findViewById(R.id.logout_id).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertNull(AccountMemCache.getInstance(context).getLoginAccount());
    }

    @Test
    public void aboutScreenAndItsAgreementLinks() throws Exception {
        signIn("303");
        AccountCenterActivity center = openCenter();
        center.findViewById(R.id.about_id).performClick();
        Intent about = shadowOf(center).getNextStartedActivity();
        assertEquals("com.huawei.hwid.ACTION_ABOUT_ACCOUNT", about.getAction());
        // The about action is implicit and must resolve through the manifest; the userId extra
        // carries the signed-in id.
        assertEquals(AboutAccountActivity.class.getName(),
                context.getPackageManager().resolveActivity(about, 0).activityInfo.name);
        assertEquals("303", about.getStringExtra("userId"));

        AboutAccountActivity activity = open(AboutAccountActivity.class, about).setup().get();
        assertEquals(context.getString(R.string.CloudSetting_about_new), text(activity, R.id.title));
        assertEquals(DeviceUtils.getAppVersion(context, ""), text(activity, R.id.version));
        assertTrue(text(activity, R.id.huawei_ltd).contains("2013-2019"));
        // The site config gives a GB account on site 1 version 1 of both agreements.
        int[][] links = {{R.id.about_user_agreement, 0, R.string.CloudSetting_user_agreement},
                {R.id.about_notice_stagement, 16, R.string.CloudSetting_privacy_notice},
                {R.id.about_opensource_licenses, 18, R.string.CloudSetting_opensource_licenses}};
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            Intent policy = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
            assertEquals(String.valueOf(link[1]), policy.getStringExtra("privacyType"));
            // The about screen gets its answer before the policy page itself is opened from the
            // same intent and checked.
            shadowOf(activity).receiveResult(policy, Activity.RESULT_OK, null);
            Activity page = open(PrivacyPolicyActivity.class, policy).setup().get();
            assertEquals(context.getString(link[2]), text(page, R.id.title));
            String content = text(page, R.id.agreement_content);
            // The open-source page shows a licence list that includes a library entry, while the
            // two agreements show only their version text.
            assertTrue(content, link[1] == 18 ? content.contains("OkHttp 4.12.0") : content.equals("Version 1"));
        }

        Intent incomplete = new Intent(about).putExtra("userAccount", "");
        // An empty userAccount extra makes the about screen finish already during create, before
        // it would be shown.
        assertTrue(open(AboutAccountActivity.class, incomplete).create().get().isFinishing());
    }

    @Test
    public void aLaunchNoAppTakesHoldsBackNoLaterOne() throws Exception {
        signIn("331");
        AccountCenterActivity center = openCenter();
        // Makes startActivity throw for intents that no activity resolves, as a device does.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            // After a launch that threw, the center must still start later screens; the About
            // click below shows it can.
            center.startActivity(new Intent("com.example.NO_SUCH_SCREEN"));
            fail();
        } catch (ActivityNotFoundException expected) {
            // as a caller catches it
        }
        center.findViewById(R.id.about_id).performClick();
        assertEquals("com.huawei.hwid.ACTION_ABOUT_ACCOUNT", shadowOf(center).getNextStartedActivity().getAction());
    }

    @Test
    public void agreementDialogOnlyWhenTheServerAsks() throws Exception {
        signIn("304");
        openCenter();
        // Waits until the stAuth request has reached the server, then allows 300 ms plus a looper
        // pass for its answer; with no new agreement published, no agreement dialog may be
        // showing.
        await(() -> AccountServerStub.requestsOf("stAuth") > 0);
        Thread.sleep(300);
        idleMain();
        assertNull(dialogWith(R.id.hwid_user_agreement));
    }

    @Test
    public void agreeingSignsTheNewAgreement() throws Exception {
        signIn("305");
        // Publishes version 2 of agreement type 0, newer than the version 1 the account holds, so
        // that consent is asked for.
        AgreementStub.publish("0", "2");
        openCenter();
        await(() -> dialogWith(R.id.hwid_user_agreement) != null);
        AlertDialog dialog = dialogWith(R.id.hwid_user_agreement);
        // For an ordinary user the parent-consent row is visible; the guardian flow expects it to
        // be gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hwid_parent_agree).getVisibility());
        // Its link shows the agreement version for the account's country, as the about page does.
        dialog.findViewById(R.id.hwid_user_agreement).performClick();
        Activity page = open(PrivacyPolicyActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        assertEquals("Version 1", text(page, R.id.agreement_content));
        // In this dialog the negative button is the agree action, as the signed version checked
        // below shows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Signing is done through the server stub, so the test waits for the signed version rather
        // than for the dialog to close.
        await(() -> "2".equals(AgreementStub.signedVersion("305", "0")));
        assertFalse(dialog.isShowing());
    }

    /**
     * Turns the account into a child account with userState 2, a guardian id made of 9 followed by
     * the child id, and the given guardian account. It then publishes version 3, agrees in the
     * dialog and submits a password in the dialog that follows. Whether the password check can
     * succeed depends on the guardian account passed in.
     */
    private AlertDialog guardianPasswordDialog(String userId, String guardianAccount) throws Exception {
        AccountServerStub.User user = signIn(userId);
        user.info.put("userState", "2");
        user.info.put("guardianUserID", "9" + userId);
        user.info.put("guardianAccount", guardianAccount);
        AgreementStub.publish("0", "3");
        openCenter();
        await(() -> dialogWith(R.id.hwid_user_agreement) != null);
        AlertDialog agreement = dialogWith(R.id.hwid_user_agreement);
        assertEquals(View.GONE, agreement.findViewById(R.id.hwid_parent_agree).getVisibility());
        agreement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the agree click post the password dialog before the test looks it up.
        idleMain();
        AlertDialog password = dialogWith(R.id.input_password);
        assertNotNull(password);
        // Submitting is disabled until a password has been typed.
        assertFalse(password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) password.findViewById(R.id.input_password)).setText("guardian-secret");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return password;
    }

    @Test
    public void guardianPasswordLetsTheChildAgree() throws Exception {
        // The guardian exists on the server under the 9-prefixed id with the same account name, so
        // the password dialog can succeed.
        AccountServerStub.signIn("9306", "guardian306@mail.example");
        AlertDialog password = guardianPasswordDialog("306", "guardian306@mail.example");
        await(() -> "3".equals(AgreementStub.signedVersion("306", "0")));
        assertFalse(password.isShowing());
    }

    @Test
    public void wrongGuardianPasswordShowsTheErrorTip() throws Exception {
        // No server user holds this guardian account, so the password check fails.
        AlertDialog password = guardianPasswordDialog("307", "nobody307@mail.example");
        TextView tip = password.findViewById(R.id.error_tip);
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.hwid_password_error), tip.getText().toString());
        assertTrue(password.isShowing());
        // Agreement 0 stays at version 1, the version held before version 3 was published.
        assertEquals("1", AgreementStub.signedVersion("307", "0"));
        password.findViewById(R.id.forget_pwd_btn).performClick();
        // The forgotten-password link leads to the self-service screen, resolved through the
        // manifest.
        assertEquals("com.huawei.hwid20.login.selfservice.HelpResetComplainActivity", context.getPackageManager()
                .resolveActivity(shadowOf(center).getNextStartedActivity(), 0).activityInfo.name);
    }

    @Test
    public void headPictureIsDownloadedAndShown() throws Exception {
        String url = headPicture(signIn("308"));
        // The file name comes from the digest of the exact URL, so a change to the URL or to the
        // naming would leave this wait unmet.
        File file = new File(context.getFilesDir(), "headpic/headpic_center_" + DigestUtil.digest(url, null) + ".jpg");
        AccountCenterActivity activity = openCenter();
        await(file::isFile);
        ImageView head = activity.findViewById(R.id.account_head_picture);
        // The shown bitmap is scaled to 60 dp, converted to pixels for the test's display.
        await(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == DeviceUtils.dpToPx(context, 60));
    }

    @Test
    public void loginBroadcastFetchesUserInfoAndHeadPicture() throws Exception {
        String url = headPicture(signIn("309"));
        File file = new File(context.getFilesDir(), "headpic/headpic_center_" + DigestUtil.digest(url, null) + ".jpg");
        // Counts getUserInfo requests first, so the check below only sees requests caused by the
        // broadcast.
        long infoRequests = AccountServerStub.requestsOf("getUserInfo");
        // No screen is opened here; the local login broadcast alone must lead to the user info
        // request and the picture download.
        LocalBroadcastSender.getInstance(context).sendBroadcast(new Intent("com.huawei.hwid.innerLoginSuccess"));
        await(file::isFile);
        assertTrue(AccountServerStub.requestsOf("getUserInfo") > infoRequests);
        // The new picture is also announced app-wide, and Robolectric records that broadcast on
        // the application shadow.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.huawei.hwid.ACTION_HEAD_PIC_CHANGE".equals(i.getAction())));
    }
}
