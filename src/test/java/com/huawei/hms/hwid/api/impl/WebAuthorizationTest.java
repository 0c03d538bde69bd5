/*
 * Drives the web authorization sign-in from end to end, with the account, OAuth and web-auth
 * servers answered by stubs. A test signs a user in, calls hwid.signin over AIDL and takes the
 * intent from the reply. It then starts the activity that intent resolves to and waits for the
 * activity to finish. Stored accounts and authorizations outlive a test, so each test uses its own
 * app id and uid. Each test also releases the account cache first and closes every screen it
 * opened afterwards.
 */
package com.huawei.hms.hwid.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.hms.support.api.entity.hwid.SignInReq;
import com.huawei.hms.support.api.entity.hwid.SignInResp;
import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.AccountMemCache;
import app.account.LocalBroadcastSender;
import app.account.VersionManagerAccess;
import stubs.server.AccountServerStub;
import stubs.server.OAuthStub;
import stubs.server.StubServer;
import stubs.server.WebAuthStub;
import testsupport.AidlClient;
import testsupport.AppTestBase;

public class WebAuthorizationTest extends AppTestBase {
    private static final String PROFILE = "https://www.huawei.com/auth/account/base.profile";

    private Context context;

    @Before
    public void noAccount() {
        // Runs before every test. It installs both server stubs, drops the cached accounts so no
        // test starts signed in, and clears any authorize URL left on the version manager.
        OAuthStub.install();
        WebAuthStub.install();
        context = RuntimeEnvironment.getApplication();
        AccountMemCache.releaseInstance();
        VersionManagerAccess.getVersionManager().setAuthorizeUrl(null);
    }

    /** Screens opened by a test; closed after it, so that none observes the next test's accounts. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> controller : opened) {
            // The steps follow the lifecycle order, so each activity has stopped before the next
            // test changes the accounts.
            controller.pause().stop().destroy();
        }
    }

    /** The app holds base.profile (user info), the access token and the union id. */
    private static AidlClient client(String appId, int uid) throws Exception {
        Map<String, List<String>> scopes = new HashMap<>();
        // Each scope URL maps to the permissions granted under it; the profile scope also grants
        // its accesstoken permission.
        scopes.put(PROFILE, Arrays.asList("com.huawei.android.hms.account.getUserInfo", PROFILE + "/accesstoken"));
        scopes.put("https://www.vendor.example/default/scopes",
                Arrays.asList("com.huawei.android.hms.account.getOpenID", "com.huawei.android.hms.account.getUnionId"));
        return AidlClient.connected(appId, "com.example.web" + appId, uid, scopes);
    }

    /** Signs a user in on the account server and stores the account here as a login does. */
    private AccountServerStub.User signIn(String userId) {
        AccountServerStub.User user = AccountServerStub.signIn(userId, userId + "@mail.example");
        // Built from the server user's serviceToken, authKey and sessionId, so calls the app makes
        // with this account match what the server issued.
        HwAccount account = HwAccount.create(user.accountName, "com.huawei.hwid.car", user.serviceToken, userId, 1,
                user.authKey, "6", "dev-1", "Name " + userId, "1", "Nick " + userId, user.accountName, "GB",
                user.sessionId, "uuid-1", null, null, "GB");
        // The sign-in screens read the current account from this cache.
        AccountMemCache.getInstance(context).saveHwAccount(account);
        return user;
    }

    /** The client's hwid.signin call: its answer's intent, which the client app starts. */
    private static Intent signInIntent(AidlClient client, int retCode) throws Exception {
        SignInReq req = new SignInReq();
        req.setScopes(Arrays.asList(PROFILE));
        req.setPermissionInfos(Arrays.asList(PROFILE + "/accesstoken", "com.huawei.android.hms.account.getOpenID"));
        AidlClient.Reply reply = client.call("hwid.signin", req, "HuaweiID.API");
        // statusCode stays -1 until the answer arrives, and that answer needs main-thread work. So
        // each round idles the main looper, for up to 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && reply.statusCode == -1; i++) {
            idleMain();
            Thread.sleep(20);
        }
        SignInResp resp = reply.body(new SignInResp());
        // The tests pass 2002 when the client must start the returned screen, and 0 when a stored
        // authorization answers directly.
        assertEquals(retCode, resp.getRetCode());
        return resp.getData();
    }

    /** Starts the activity the intent resolves to, as the client app's startActivityForResult does. */
    private Activity start(Intent intent) throws Exception {
        // Resolving through the package manager uses the manifest, so the test exercises the same
        // activity the client app would start.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume. The controller is kept so
        // closeScreens can end it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void awaitFinish(Activity activity) throws Exception {
        // Finishing follows network calls and main-thread posts, so each of up to 500 rounds of 20
        // ms idles the looper.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idleMain();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }

    private static long requests(String path) {
        // Counts every request the stub server recorded with exactly this path. Tests compare the
        // count before and after an action to prove the action made one request.
        return StubServer.received().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void pageRedirectEndsInTheTokensForTheClient() throws Exception {
        AidlClient client = client("700101", 10801);
        signIn("7101");
        // Withdraws any consent that user 7101 gave app 700101, so the sign-in call needs the page
        // and answers 2002.
        WebAuthStub.withdraw("7101", "700101");
        Intent intent = signInIntent(client, 2002);
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastSender.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("com.huawei.hwid.ACTION.LOCAL_BROADCAST.AUTHORIZATION_SUCCESS"));
        // The count before the screen starts; after the flow it must be exactly one higher.
        long credentials = requests("/oauth2/v2/getClientCredential");
        Activity activity = start(intent);

        // The page's part: it shows itself, reads the user from the bridge and posts the consent.
        WebView webView = activity.findViewById(R.id.hwid_webauth_webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The page URL must carry an offline code request for this client id.
        assertTrue(page.startsWith(WebAuthStub.PAGE + "?access_type=offline&response_type=code&client_id=700101"));
        SignInWebAuthHelper.HWOPJavascriptInterface hwop =
                (SignInWebAuthHelper.HWOPJavascriptInterface) shadowOf(webView).getJavascriptInterface("hwop");
        hwop.show();
        JSONObject info = new JSONObject(hwop.getAuthInfo());
        // The test plays the browser here: it posts the bridge's serviceToken and packageName to
        // the page. Redirects are not followed, so the 302 Location can be read.
        HttpsURLConnection consent = (HttpsURLConnection) new URL(page).openConnection();
        consent.setInstanceFollowRedirects(false);
        consent.setDoOutput(true);
        try (OutputStream out = consent.getOutputStream()) {
            out.write(("service_token=" + URLEncoder.encode(info.getString("serviceToken"), StandardCharsets.UTF_8)
                    + "&package_name=" + info.getString("packageName")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, consent.getResponseCode());
        String redirect = consent.getHeaderField("Location");
        assertTrue(redirect.startsWith("hms://redirect_url?authorization_code="));
        // Returning true means the screen handles the hms redirect itself: it exchanges the code
        // and does not load the URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle extras = shadowOf(activity).getResultIntent().getExtras();
        assertTrue(extras.getString("ACCESSTOKEN").startsWith("at-"));
        assertTrue(extras.getString("OPEN_ID").startsWith("oid-"));
        assertEquals("7101", extras.getString("USER_ID"));
        // The code exchange needs exactly one client-credential request.
        assertEquals(credentials + 1, requests("/oauth2/v2/getClientCredential"));
        // Exactly one authorization-success local broadcast is sent for one completed sign-in.
        assertEquals(1, broadcasts.get());
        // The authorization is stored: the client's next sign-in is answered from it.
        Intent again = signInIntent(client, 0);
        // The second sign-in answers 0 and returns the stored token unchanged.
        assertEquals(extras.getString("ACCESSTOKEN"), again.getStringExtra("ACCESSTOKEN"));
    }

    @Test
    public void closeButtonCancels() throws Exception {
        AidlClient client = client("700102", 10802);
        signIn("7102");
        WebAuthStub.withdraw("7102", "700102");
        Activity activity = start(signInIntent(client, 2002));
        // The click finishes the screen before it returns, so no waiting is needed.
        activity.findViewById(R.id.imageButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void accountThatNeedsNoPageSignsInSilently() throws Exception {
        AidlClient client = client("700103", 10803);
        Intent intent = signInIntent(client, 2002);
        // With no account signed in at call time, the reply's intent carries NO_AUTH.
        assertEquals("NO_AUTH", intent.getStringExtra("EXTRA_KEY"));
        // The user signs in before the client app starts the screen.
        signIn("7103");
        long silent = requests("/oauth2/v2/silent_token");
        Activity activity = start(intent);
        awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle extras = shadowOf(activity).getResultIntent().getExtras();
        assertTrue(extras.getString("ACCESSTOKEN").startsWith("at-"));
        assertEquals("7103", extras.getString("USER_ID"));
        // The screen takes the silent path and makes one silent_token request. No page is shown,
        // so no SERVICE_AUTH_CODE comes back.
        assertEquals(silent + 1, requests("/oauth2/v2/silent_token"));
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("SERVICE_AUTH_CODE"));
    }

    @Test
    public void noAccountLogsInByQrThenSignsInSilently() throws Exception {
        AidlClient client = client("700104", 10804);
        Activity activity = start(signInIntent(client, 2002));
        // With no account, the screen's first step is to start the QR login for a result and to
        // pass it the client's app id.
        Intent qr = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.huawei.hwid20.login.loginbyqr.LoginByQRActivity", qr.getComponent().getClassName());
        assertEquals("700104", qr.getStringExtra("KEY_APP_ID"));
        // The QR login stores the account and answers RESULT_OK.
        signIn("7104");
        // The QR login's RESULT_OK makes the screen read the account stored just before and
        // continue with the silent sign-in.
        shadowOf(activity).receiveResult(qr, Activity.RESULT_OK, new Intent());
        awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("7104", shadowOf(activity).getResultIntent().getStringExtra("USER_ID"));
    }
}
