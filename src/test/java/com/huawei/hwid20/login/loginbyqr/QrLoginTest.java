/*
 * Tests the QR login screen, its OOBE variant, and the self-service page that shows a link as a QR
 * code. QrLoginStub plays both the server and the scanning phone. read decodes the on-screen
 * bitmap with ZXing, so each test scans and confirms exactly what a user would see. Before each
 * test, the memory cache is released and BaseActivity observers left by earlier tests are dropped
 * from NotifierManager; after each test, screens opened through open are destroyed. Polls and
 * request retries run on background threads, so tests use a long await, and one test first drains
 * the shared request pool.
 */
package com.huawei.hwid20.login.loginbyqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid20.login.selfservice.HelpResetComplainActivity;
import com.huawei.hwid20.selfservice.ForgetData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.AccountMemCache;
import app.account.LocalDeviceInfo;
import app.account.LocalBroadcastSender;
import app.account.NotifierManager;
import app.account.RequestExecutor;
import stubs.server.AccountServerStub;
import stubs.server.QrLoginStub;
import testsupport.AppTestBase;

public class QrLoginTest extends AppTestBase {
    private Application app;

    @BeforeClass
    public static void qrServer() {
        // Installed once for the whole class and not before each test.
        QrLoginStub.install();
    }

    @Before
    @SuppressWarnings("unchecked")
    public void noAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountMemCache.releaseInstance();
        // Screens that earlier tests left open would reload the account from their own (old)
        // application's store whenever it changes: forget them, as a new process would.
        Field observers = NotifierManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<NotifierManager.ObserverHolder>) observers.get(NotifierManager.getInstance())).removeIf(
                holder -> holder.getObserver().getClass().getName().startsWith(BaseActivity.class.getName()));
    }

    /** Screens opened by a test; closed after it, so that none observes the next test's accounts. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Unlike the account center helper, this runs setup() at once and returns the activity.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Waits up to 30 s: a request whose read times out (after 10 s) is tried again. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 1500 passes of 20 ms give the 30 s of sleep; each pass first runs pending main-thread
        // work.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idleMain();
            Thread.sleep(20);
        }
        assertTrue("not in time", done.getAsBoolean());
    }

    /** What a phone reads from the code on the screen, or null while there is none. */
    public static String read(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Until the code is drawn, the image holds no bitmap drawable.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with the stride equal to the width, into the array
        // ZXing's luminance source reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static String detail(Activity activity) {
        return ((TextView) activity.findViewById(R.id.imageDetail)).getText().toString();
    }

    private String loginStatus() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans the application's recorded broadcasts from newest to oldest, so the latest status
        // wins; null if none was ever sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.huawei.hwid.loginStatus".equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("loginStatus");
            }
        }
        return null;
    }

    private static AccountServerStub.User user(String id) {
        // Registers the user on the server under a mail-style account name, which also becomes the
        // email; a later confirm with this id signs them in.
        AccountServerStub.User user = AccountServerStub.signIn(id, "qr" + id + "@mail.example");
        user.nickName = "Nick " + id;
        user.email = user.accountName;
        return user;
    }

    @Test
    public void phoneScansAndConfirmsTheAccountIsSavedWithItsUserInfo() throws Exception {
        AccountServerStub.User user = user("3001");
        user.info.put("nationalCode", "IE");
        List<Intent> inner = new ArrayList<>();
        // Collects the local login-success broadcasts; exactly one is expected for a single login.
        LocalBroadcastSender.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inner.add(intent);
            }
        }, new IntentFilter("com.huawei.hwid.innerLoginSuccess"));
        Activity activity = open(LoginByQRActivity.class, LoginByQRActivity.buildLoginIntent("", ""));
        ImageView code = activity.findViewById(R.id.qr_image);
        await(() -> read(code) != null);
        String content = read(code);
        assertTrue(content, content.startsWith("https://qr.stub.test/"));

        assertTrue(QrLoginStub.scan(content));
        await(() -> detail(activity).equals(activity.getString(R.string.CS_scan_success)));
        assertTrue(QrLoginStub.confirm(content, "3001"));
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The latest loginStatus broadcast carries "0" for this success; the OOBE test waits for
        // the same value.
        assertEquals("0", loginStatus());
        assertEquals(1, inner.size());
        HwAccount account = AccountMemCache.getInstance(app).getLoginAccount();
        assertEquals("3001", account.getUserId());
        assertEquals(user.serviceToken, account.getServiceToken());
        assertEquals(1, account.getSiteId());
        // The user info that follows fills in the stored account.
        await(() -> "Nick 3001".equals(AccountMemCache.getInstance(app).getLoginAccount().getNickName()));
        // The stored account carries this device's own id.
        assertEquals(LocalDeviceInfo.getDeviceId(app), account.getDeviceId());
        // The user's own country and the service country are kept apart.
        assertEquals("IE", AccountMemCache.getInstance(app).getLoginAccount().getIsoCountryCode());
        assertEquals("GB", AccountMemCache.getInstance(app).getLoginAccount().getServiceCountryCode());
    }

    @Test
    public void unansweredCodeExpiresAndRefreshFetchesANewOne() throws Exception {
        Activity activity = open(LoginByQRActivity.class, LoginByQRActivity.buildLoginIntent("", ""));
        ImageView code = activity.findViewById(R.id.qr_image);
        await(() -> read(code) != null);
        String first = read(code);

        // Moves the main looper clock on by 180 s without real waiting, long enough for the code's
        // expiry to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(activity.getString(R.string.CS_qrCode_expired), detail(activity));
        View refresh = activity.findViewById(R.id.foreground_image);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The old code can no longer be confirmed once the screen shows it expired: a new one is asked for.
        refresh.performClick();
        // The new code must differ from the first one; afterwards the expiry text is cleared and
        // the refresh overlay hidden again.
        await(() -> read(code) != null && !first.equals(read(code)));
        assertEquals("", detail(activity));
        assertEquals(View.INVISIBLE, refresh.getVisibility());
    }

    @Test
    public void aLaterLoginTakesNoDetailsFromTheEarlierUser() throws Exception {
        // Polls that earlier screens left out come back first (one at a time, each held up to
        // 8 s): a poll still out would answer for this test's codes too.
        ThreadPoolExecutor polls = RequestExecutor.parallelPool;
        // Waits for up to 2000 passes, about 40 s of sleep, until the shared parallel pool has no
        // active or queued task.
        for (int i = 0; i < 2000 && polls.getActiveCount() + polls.getQueue().size() > 0; i++) {
            idleMain();
            Thread.sleep(20);
        }
        idleMain();
        // Gives the first user an IE country, so a leak of its details into the next account would
        // show.
        user("3003").info.put("nationalCode", "IE");
        signIn("3003");
        await(() -> "Nick 3003".equals(AccountMemCache.getInstance(app).getLoginAccount().getNickName()));
        // The wait below confirms that this call leaves no stored login account behind.
        LoginByQRActivity.buildLoginIntentAndClear("", "");
        await(() -> AccountMemCache.getInstance(app).getLoginAccount() == null);

        user("3004");
        List<HwAccount> ready = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ready.add(AccountMemCache.getInstance(app).getLoginAccount());
            }
        };
        // The receiver reads the cache at the moment of the login broadcast and is removed right
        // after, so only this login's first snapshot is kept.
        LocalBroadcastSender.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.huawei.hwid.innerLoginSuccess"));
        signIn("3004");
        LocalBroadcastSender.getInstance(app).unregisterReceiver(receiver);
        // The account stored at once, before this user's own details come.
        assertEquals("3004", ready.get(0).getUserId());
        // At that moment, neither the earlier nickname nor its IE country may show through.
        assertNotEquals("Nick 3003", ready.get(0).getNickName());
        assertNotEquals("IE", ready.get(0).getIsoCountryCode());
        await(() -> "Nick 3004".equals(AccountMemCache.getInstance(app).getLoginAccount().getNickName()));
    }

    /** The phone scans and confirms the code of a new QR screen for this user; the screen closes. */
    private void signIn(String userId) throws Exception {
        Activity activity = open(LoginByQRActivity.class, LoginByQRActivity.buildLoginIntent("", ""));
        ImageView code = activity.findViewById(R.id.qr_image);
        await(() -> read(code) != null);
        assertTrue(QrLoginStub.scan(read(code)));
        assertTrue(QrLoginStub.confirm(read(code), userId));
        await(activity::isFinishing);
    }

    @Test
    public void leavingBeforeTheCodeArrivesStartsNoPollingOrTimeout() throws Exception {
        // Stops short of setup, so nothing posted to the main thread has run before the screen is
        // destroyed.
        ActivityController<LoginByQRActivity> controller = Robolectric.buildActivity(LoginByQRActivity.class,
                LoginByQRActivity.buildLoginIntent("", "")).create().start().resume();
        ImageView code = controller.get().findViewById(R.id.qr_image);
        // The user leaves while the code is still on its way (nothing has run on the main thread).
        controller.pause().stop().destroy();
        // The code still arrives and is drawn on the destroyed screen, but 180 s of looper time
        // later the detail text is still empty, so no expiry was shown.
        await(() -> read(code) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals("", detail(controller.get()));
    }

    @Test
    public void oobeGetsTheCodeUrlAtOnceAndTheOutcomeByBroadcast() throws Exception {
        user("3002");
        // The OOBE screen needs no intent and finishes by itself once it has the code URL.
        Activity oobe = open(LoginByQRForOOBEActivity.class, null);
        await(oobe::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(oobe).getResultCode());
        String url = shadowOf(oobe).getResultIntent().getStringExtra("qrcode_url");
        // The URL returned is the scan URL itself, so the stub can scan and confirm it directly.
        assertTrue(url, url.startsWith("https://qr.stub.test/DimensionalCode/scan?qrSiteID=1&qrToken="));

        // Polling goes on after the screen has gone: the phone's confirmation is reported.
        assertTrue(QrLoginStub.scan(url));
        assertTrue(QrLoginStub.confirm(url, "3002"));
        await(() -> "0".equals(loginStatus()));
        assertEquals("3002", AccountMemCache.getInstance(app).getLoginAccount().getUserId());
        // The code's time runs out after the login: no timeout is reported then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        // Even 180 s after the success, the latest status is still "0": no timeout status follows
        // a finished login.
        assertEquals("0", loginStatus());
    }

    @Test
    public void selfServiceScreenShowsItsPageAsACode() throws Exception {
        // The intent is built from forget data for the given number and must resolve to the
        // self-service screen through the manifest.
        Intent intent = HelpResetComplainActivity.buildIntent(ForgetData.create(app, "7000000"));
        assertEquals(HelpResetComplainActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = open(HelpResetComplainActivity.class, intent);
        // No await here: the code must already be drawn when setup returns.
        String content = read(activity.findViewById(R.id.qr_image));
        assertTrue(content, content.startsWith("https://cas.stub.test/CAS"));
        assertTrue(content, content.endsWith("?hasUserAccount=0&sceneID=1"));
        assertEquals(activity.getString(R.string.hwid_retrieve_password),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }
}
