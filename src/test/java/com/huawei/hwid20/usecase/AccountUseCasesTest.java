/*
 * Drives account use cases through UseCaseHandler.execute on the shared thread-pool scheduler,
 * with AccountServerStub answering their HTTP requests, then checks both the callback bundles and
 * the request bodies StubServer recorded. Before each test, setUp releases the in-memory account
 * cache and installs UseCaseStub again. signIn then registers a user on the server and saves a
 * matching HwAccount locally, which most cases need before they send anything. run blocks until
 * onSuccess or onError fills its two-slot array, and lastBody reads the newest recorded request of
 * a name, so assertions see what the case really sent.
 */
package com.huawei.hwid20.usecase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.UseCase;
import com.huawei.hwid20.usecase.accountcenter.GetUserSiteIDCase;
import com.huawei.hwid20.usecase.loginseccode.AuthData;
import com.huawei.hwid20.usecase.loginseccode.UserLoginCase;
import com.huawei.hwid20.usecase.loginseccode.UserLoginData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountMemCache;
import app.account.ClearCacheUseCase;
import app.account.ClearUserDataUseCase;
import app.account.RsaHelper;
import app.account.LocalUserRepository;
import app.account.UseCaseHandler;
import app.account.UseCaseThreadPoolScheduler;
import app.account.VersionStore;
import stubs.server.AccountServerStub;
import stubs.server.AgreementStub;
import stubs.server.StubServer;
import stubs.server.UseCaseStub;
import testsupport.AppTestBase;

/** The account use cases no screen starts yet, each from UseCaseHandler.execute against the stand-in. */
public class AccountUseCasesTest extends AppTestBase {
    private Context context;

    @Before
    public void setUp() {
        // Runs before every test, so each test signs in its own users on top of a freshly released
        // cache and a newly installed UseCaseStub rather than what an earlier test stored.
        context = RuntimeEnvironment.getApplication();
        AccountMemCache.releaseInstance();
        UseCaseStub.install();
    }

    /** Signs a user in on the server (phone and e-mail held there) and stores the account here. */
    private AccountServerStub.User signIn(String userId) {
        // Phone and e-mail are set on the same server-side object after sign-in, so
        // AccountServerStub.byAccount can find this user by account name, phone or e-mail.
        AccountServerStub.User user = AccountServerStub.signIn(userId, userId + "@mail.example");
        // The phone ends in the user id, so every test's user has its own number; the first test
        // expects the leading plus to reach the server as 00.
        user.phone = "+44770090" + userId;
        // The e-mail is the account name itself, so either can stand for the user on the e-mail
        // paths.
        user.email = user.accountName;
        // The local account carries the service token, auth key and session id the server holds
        // for this user, so the cases send values the server recognizes; the other positional
        // arguments are the same in every test.
        AccountMemCache.getInstance(context).saveHwAccount(HwAccount.create(user.accountName, "com.huawei.hwid.car",
                user.serviceToken, userId, 1, user.authKey, "1", "dev-1", userId, "1", "", user.accountName, "GB",
                user.sessionId, "uuid-1", null, null, "GB"));
        return user;
    }

    /** Request values as the code builds them: from a Parcel. */
    private static <T> T values(Parcelable.Creator<T> creator, Consumer<Parcel> fill) {
        // fill must write the fields in the order the class's createFromParcel reads them; the
        // position is rewound to 0 first, because reading from where writing stopped would start
        // past the data.
        Parcel parcel = Parcel.obtain();
        fill.accept(parcel);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Runs a use case as its callers do and waits for its callback. */
    private static <T extends UseCase.RequestValues> Bundle[] run(UseCase<T> useCase, T values) throws InterruptedException {
        // Slot 0 takes the success bundle and slot 1 the error bundle; the array is effectively
        // final, so the anonymous callback can write into it.
        Bundle[] result = new Bundle[2];
        new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(useCase, values, new UseCase.UseCaseCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                result[0] = bundle;
            }

            @Override
            public void onError(Bundle bundle) {
                result[1] = bundle;
            }
        });
        // Polls at most 500 times, 20 ms apart, so about 10 s in all; each round idles the main
        // looper, because work posted to it stays queued under Robolectric until it is idled.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            idleMain();
            Thread.sleep(20);
        }
        // Fails the test here rather than returning two nulls when neither callback came within
        // that time.
        assertTrue("no callback in time", result[0] != null || result[1] != null);
        return result;
    }

    private static int errorCode(Bundle bundle) {
        // Expects an ErrorStatus under requestError; if the bundle has none, the cast gives null
        // and getErrorCode throws NullPointerException instead of returning a code.
        return ((ErrorStatus) bundle.getParcelable("requestError")).getErrorCode();
    }

    private static String lastBody(String requestName) {
        // reduce keeps the last match, so this is the newest request whose path ends in
        // /requestName; Optional.get throws NoSuchElementException when none was sent, which fails
        // the test.
        return StubServer.received().stream().filter(r -> r.path.endsWith("/" + requestName)).reduce((a, b) -> b).get().bodyText();
    }

    private static GetAuthCode.RequestValues authValues(String authType, String phone, String email, boolean backend) {
        // Only the auth type, phone, e-mail and last flag vary between tests; the first argument
        // is always null and the fifth always true.
        return new GetAuthCode.RequestValues(null, phone, email, authType, true, backend);
    }

    private static UserLoginCase.RequestValues loginValues(String account, String code) {
        // Builds the login values in their Parcel form: a nested AuthData of account, code and a
        // null string, then a UserLoginData of account, 1, three nulls and 0, written in the order
        // their creators read them.
        return values(UserLoginCase.RequestValues.CREATOR, p -> {
            p.writeParcelable(values(AuthData.CREATOR, a -> {
                a.writeString(account);
                a.writeString(code);
                a.writeString(null);
            }), 0);
            p.writeParcelable(values(UserLoginData.CREATOR, d -> {
                d.writeString(account);
                d.writeInt(1);
                d.writeString(null);
                d.writeString(null);
                d.writeString(null);
                d.writeInt(0);
            }), 0);
        });
    }

    /**
     * Covers four sending paths, each told apart by the auth type and the last flag, and checks
     * which server request each one reaches.
     */
    @Test
    public void verificationCodesGoToThePhoneOrEmailTheAccountHolds() throws Exception {
        AccountServerStub.User user = signIn("2001");
        // Type 2 without the flag goes to getSMSAuthCode; the phone arrives with its plus turned
        // into 00, and the code recorded for that phone is kept for comparison.
        Bundle[] sms = run(new GetAuthCode(user.accountName, "1", 1, "GB"), authValues("2", user.phone, null, false));
        assertNotNull(sms[0]);
        assertEquals("0044770090" + "2001", AccountServerStub.field(lastBody("getSMSAuthCode"), "mobilePhone"));
        String smsCode = UseCaseStub.lastSent(user.phone);
        assertNotNull(smsCode);

        // Type 6 with the flag goes to getSMSCodeV3Authed, which names the account instead of the
        // phone, and it must record a new code, different from the first one sent to this phone.
        Bundle[] v3 = run(new GetAuthCode(user.accountName, "1", 1, "GB"), authValues("6", user.phone, null, true));
        assertNotNull(v3[0]);
        assertEquals(user.accountName, AccountServerStub.field(lastBody("getSMSCodeV3Authed"), "userAccount"));
        assertNotEquals(smsCode, UseCaseStub.lastSent(user.phone));

        // Type 1 with the flag goes to getEMailAuthCode with emailReqType 1, and the success
        // bundle echoes the address.
        Bundle[] email = run(new GetAuthCode(user.accountName, "1", 1, "GB"), authValues("1", null, user.email, true));
        assertEquals(user.email, email[0].getString("email"));
        assertEquals("1", AccountServerStub.field(lastBody("getEMailAuthCode"), "emailReqType"));

        // A second user whose phone is removed on the server, with an empty second argument and
        // type -1: allsentlist then holds only the e-mail, and a code is recorded for it.
        signIn("2002").phone = null;
        Bundle[] security = run(new GetAuthCode("2002@mail.example", "", 1, "GB"), authValues("-1", null, null, false));
        assertEquals("2002@mail.example", security[0].getString("allsentlist"));
        assertNotNull(UseCaseStub.lastSent("2002@mail.example"));
    }

    @Test
    public void verificationCodeForAnUnknownAccountFails() throws Exception {
        // No server user has this address, so the answer comes through onError with UseCaseStub's
        // unknown-account code, while isRequestSuccess in that bundle stays true.
        Bundle[] result = run(new GetAuthCode("nobody@mail.example", "1", 1, "GB"), authValues("1", null, "nobody@mail.example", true));
        assertNull(result[0]);
        assertEquals(UseCaseStub.ACCOUNT_UNKNOWN, errorCode(result[1]));
        assertTrue(result[1].getBoolean("isRequestSuccess"));
    }

    /**
     * A code sent by e-mail logs in once, returning the server's service token and user id; the
     * same code a second time gets CODE_WRONG.
     */
    @Test
    public void securityCodeLoginTakesTheSentCodeOnce() throws Exception {
        AccountServerStub.User user = signIn("2003");
        run(new GetAuthCode(user.accountName, "1", 1, "GB"), authValues("1", null, user.email, true));
        String code = UseCaseStub.lastSent(user.email);

        Bundle[] login = run(new UserLoginCase(), loginValues(user.accountName, code));
        assertEquals(user.serviceToken, login[0].getString("serviceToken"));
        assertEquals("2003", login[0].getString("userId"));

        Bundle[] again = run(new UserLoginCase(), loginValues(user.accountName, code));
        assertEquals(UseCaseStub.CODE_WRONG, errorCode(again[1]));
    }

    @Test
    public void authCodeSendListHoldsTheUsersPhoneAndEmail() throws Exception {
        AccountServerStub.User user = signIn("2004");
        // The values carry user id, 1, account name, scene 3 and true; scene and flag must reach
        // the body as sceneID 3 and chkFrequentlyDev 1, and the list must give the phone as
        // account type 2 and the e-mail as type 1, the types the server's getUserInfo uses.
        Bundle[] result = run(new GetAuthCodeSendListUseCase(),
                new GetAuthCodeSendListUseCase.RequestValues("2004", "1", user.accountName, "3", true));
        ArrayList<UserAccountInfo> list = result[0].getParcelableArrayList("authCodeSendList");
        assertEquals(user.phone, UserAccountInfo.getAccountByType(list, "2"));
        assertEquals(user.email, UserAccountInfo.getAccountByType(list, "1"));
        String body = lastBody("getAuthCodeSendList");
        assertEquals("3", AccountServerStub.field(body, "sceneID"));
        assertEquals("1", AccountServerStub.field(body, "chkFrequentlyDev"));
    }

    @Test
    public void activateEmailUrlIsForTheUsersAddress() throws Exception {
        AccountServerStub.User user = signIn("2005");
        // The single value read from the Parcel is the e-mail; the expected URL is built from the
        // user id and that address.
        Bundle[] result = run(new GetActivateEMailURLUseCase(), values(GetActivateEMailURLUseCase.RequestValues.CREATOR, p -> p.writeString(user.email)));
        assertEquals("https://account.stub.test/activate?user=2005&email=" + user.email, result[0].getString("activateEMailURL"));
    }

    @Test
    public void securityPictureIsDownloadedAtSize160AndNeedsAUrl() throws Exception {
        // The values come from an empty Parcel, so the picture URL comes from the constructor
        // alone.
        DownloadSecReleaseNumPhotoCase.RequestValues none = values(DownloadSecReleaseNumPhotoCase.RequestValues.CREATOR, p -> { });
        Bundle[] result = run(new DownloadSecReleaseNumPhotoCase("https://account.stub.test/secReleaseNumPic?num=4711"), none);
        byte[] png = result[0].getByteArray("sec_release_num_pic_byte");
        // ImageIO decodes the returned bytes on the JVM; the image must be 160 pixels wide.
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(png)).getWidth());

        // An empty URL must end in onError.
        Bundle[] noUrl = run(new DownloadSecReleaseNumPhotoCase(""), none);
        assertNotNull(noUrl[1]);
    }

    @Test
    public void headPictureValuesPassedThroughAParcelKeepTheirSize() throws Exception {
        AgreementStub.install();
        String url = "https://headpic.stub.test/pic/2010.png?v=1";
        Parcel parcel = Parcel.obtain();
        // The values go through writeToParcel and back through CREATOR, so a field lost in that
        // round trip would show up in the request; the second constructor argument is 2.
        new DownloadPhotoCase.RequestValues(url, 2).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(run(new DownloadPhotoCase(), DownloadPhotoCase.RequestValues.CREATOR.createFromParcel(parcel))[0]);
        StubServer.Request download = StubServer.received().stream().filter(r -> r.path.equals("/pic/2010.png"))
                .reduce((a, b) -> b).get();
        // The size must start with 1080 even though the URL's own query names no size; the
        // assertion message shows the size actually sent.
        assertTrue(download.query.get("size"), download.query.get("size").startsWith("1080"));
    }

    @Test
    public void myCenterResourceIsFetchedOrItsFailureForwarded() throws Exception {
        signIn("2006");
        // Only myCenter exists; the server's getResource handler answers its content and throws
        // NOT_FOUND for any other id, which the case must pass on to onError.
        AccountServerStub.putResource("myCenter", "https://center.stub.test/my");
        Bundle[] found = run(new GetMyCenterInfoFromServerCase(), values(GetMyCenterInfoFromServerCase.RequestValues.CREATOR, p -> {
            p.writeString("myCenter");
            p.writeInt(1);
        }));
        assertNotNull(found[0]);
        assertEquals("myCenter", AccountServerStub.field(lastBody("getResource"), "resourceID"));

        Bundle[] missing = run(new GetMyCenterInfoFromServerCase(), values(GetMyCenterInfoFromServerCase.RequestValues.CREATOR, p -> {
            p.writeString("noSuchResource");
            p.writeInt(1);
        }));
        assertEquals(AccountServerStub.NOT_FOUND, errorCode(missing[1]));
    }

    @Test
    public void savedUserInfoIsKeptLocally() throws Exception {
        UserInfo info = new UserInfo();
        info.setUserId("2007");
        info.setNickName("Saved 2007");
        // The info is read back from LocalUserRepository, so saving must reach the local store,
        // not just call back; the other two values are null.
        Bundle[] result = run(new SaveUserInfoCase(), new SaveUserInfoCase.RequestValues(info, null, null));
        assertNotNull(result[0]);
        assertEquals("Saved 2007", LocalUserRepository.getInstance(context).getUserInfo().getNickName());
    }

    @Test
    public void siteIdIsTheSiteTheAccountLivesOn() throws Exception {
        AccountServerStub.User user = signIn("2008");
        // UseCaseStub.setSite puts this user on site 5, which must come back as siteID.
        UseCaseStub.setSite("2008", 5);
        Bundle[] result = run(new GetUserSiteIDCase(), values(GetUserSiteIDCase.RequestValues.CREATOR, p -> {
            // The phone is given as the account; accountType 2 in the body shows it was sent as a
            // phone, the same type the send list uses for phones.
            p.writeString(user.phone);
            p.writeString("1");
            p.writeString("req-1");
        }));
        assertEquals(5, result[0].getInt("siteID"));
        assertEquals("2", AccountServerStub.field(lastBody("getUserSiteID"), "accountType"));

        // Null request values must end in onError, not a crash or a missing callback.
        assertNotNull(run(new GetUserSiteIDCase(), null)[1]);
    }

    @Test
    public void screenLockCheckReportsTheKeyguard() throws Exception {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // Robolectric's keyguard shadow sets what the device reports: value 0 follows the secure
        // flag, true then false, while with value 1 restricted input mode alone gives true.
        shadowOf(keyguard).setIsDeviceSecure(true);
        assertTrue(run(new CheckScreenLockOn(), new CheckScreenLockOn.RequestValues(0))[0].getBoolean("CheckScreenLockOn"));
        shadowOf(keyguard).setIsDeviceSecure(false);
        assertFalse(run(new CheckScreenLockOn(), new CheckScreenLockOn.RequestValues(0))[0].getBoolean("CheckScreenLockOn"));
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertTrue(run(new CheckScreenLockOn(), new CheckScreenLockOn.RequestValues(1))[0].getBoolean("CheckScreenLockOn"));
    }

    @Test
    public void serviceTokenCheckAsTheAccountCenterStartsIt() throws Exception {
        AccountServerStub.User user = signIn("2009");
        // AccountCenterPresenter.checkServiceToken(): the case of the token and site, values (String) null.
        Bundle[] valid = run(new CheckServiceTokenCase(user.serviceToken, 1), new CheckServiceTokenCase.RequestValues((String) null));
        // The token issued at signIn is known to the server, which answers with this user's id.
        assertEquals("2009", valid[0].getString("userID"));

        // An unknown token gets TOKEN_INVALID through onError, again with isRequestSuccess still
        // true.
        Bundle[] invalid = run(new CheckServiceTokenCase("st-unknown", 1), new CheckServiceTokenCase.RequestValues((String) null));
        assertEquals(AccountServerStub.TOKEN_INVALID, errorCode(invalid[1]));
        assertTrue(invalid[1].getBoolean("isRequestSuccess"));
    }

    @Test
    public void syncRunSaysWhetherTheUseCaseAnsweredInTime() {
        UseCaseHandler handler = new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance());
        // Without values the security-code login never answers.
        assertTrue(handler.executeSync(new UserLoginCase(), null).getBoolean("KEY_IS_TIMOUT"));
        // executeSync returns a bundle instead of calling back; ClearCacheUseCase answers in time,
        // so isSuccess is true and KEY_IS_TIMOUT is false, unlike the login above.
        Bundle answered = handler.executeSync(new ClearCacheUseCase(), null);
        assertTrue(answered.getBoolean("isSuccess"));
        assertFalse(answered.getBoolean("KEY_IS_TIMOUT"));
    }

    @Test
    public void clearCacheDropsTheDataVersionWhenLocalDataIsIncomplete() throws Exception {
        // After a reset no user data is held locally, which is the incomplete case: after the
        // clear, the stored version reads as empty instead of v-1.
        LocalUserRepository.reset();
        VersionStore.getInstance(context).setServerDataVersion(context, "v-1");
        assertNotNull(run(new ClearCacheUseCase(), null)[0]);
        assertEquals("", VersionStore.getInstance(context).getServerDataVersion(context));
    }

    @Test
    public void clearUserDataLoadsThePasswordKeyAndReportsSuccess() throws Exception {
        // The clear must succeed, and afterwards RsaHelper encrypts to a non-empty string; that is
        // all this test checks of the loaded key.
        assertNotNull(run(new ClearUserDataUseCase(), null)[0]);
        assertFalse(RsaHelper.getInstance(context).encryptRsa("secret").isEmpty());
    }
}
