/*
 * Entry activity that routes a request by the path of its data URI to a target screen. When no
 * account is logged in, it first starts the QR login screen and resumes routing only on RESULT_OK;
 * any other result finishes. Paths map through pathClassNames to PathToActivity classes built by
 * reflection, and targets that ask for it are gated by a signature check on the calling package.
 * An empty path opens the account center, and a result from any later screen finishes this
 * activity.
 */
package com.huawei.hwid.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.Base20Activity;
import com.huawei.hwid20.accountCenter.AccountCenterActivity;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import app.account.AccountMemCache;
import app.account.DeviceUtils;
import app.account.DialogHelper;
import app.account.HwIdLog;
import app.account.SignCheckCallback;
import app.account.SignatureChecker;

public class UnifyExportActivity extends Base20Activity {

    private static final String TAG = "UnifyExportActivity";
    /**
     * Maps a path string to the class name of a PathToActivity implementation; only the
     * AccountCenter path is registered, once, in the static block.
     */
    private static final HashMap<String, String> pathClassNames = new HashMap<String, String>();
    /**
     * Request code for screens started after routing; like any code other than 69999, its result
     * finishes this activity.
     */
    private static final int REQUEST_NEXT_ACTIVITY = 1001;
    static {
        pathClassNames.put(UnifyAccountCenter.PATH, UnifyAccountCenter.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HwIdLog.info(TAG, "UnifyExportActivity onCreate", true);
        // Requested before super.onCreate, as window features must be requested before any content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (DeviceUtils.needsPortraitLock()) {
            DeviceUtils.lockOrientation(this);
        }
        DialogHelper.applyTheme(this);
        // When logged out, routing waits for the login result in onActivityResult.
        if (AccountMemCache.getInstance(this).getLoginAccount() == null) {
            Intent intent = LoginByQRActivity.buildLoginIntent("", "");
            startActivityForResult(intent, 69999);
        } else {
            routeToPath();
        }
    }

    /**
     * Unknown paths cancel with no data, and reflection failures only log and finish, leaving the
     * result unset.
     */
    private void routeToPath() {
        String path = getPathFromIntent();
        if (!TextUtils.isEmpty(path)) {
            String className = pathClassNames.get(path);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // The targets are inner classes, so their constructors take the enclosing
                    // UnifyExportActivity as an implicit parameter, which is what
                    // getDeclaredConstructor(UnifyExportActivity.class) looks up.
                    PathToActivity jumpObj = (PathToActivity) Class.forName(className)
                            .getDeclaredConstructor(UnifyExportActivity.class)
                            .newInstance(UnifyExportActivity.this);
                    jumpWithSignCheck(jumpObj);
                } catch (InstantiationException e) {
                    HwIdLog.error(TAG, "InstantiationException", true);
                    finish();
                } catch (IllegalAccessException e) {
                    HwIdLog.error(TAG, "IllegalAccessException", true);
                    finish();
                } catch (ClassNotFoundException e) {
                    HwIdLog.error(TAG, "ClassNotFoundException", true);
                    finish();
                } catch (NoSuchMethodException e) {
                    HwIdLog.error(TAG, "NoSuchMethodException", true);
                    finish();
                } catch (InvocationTargetException e) {
                    HwIdLog.error(TAG, "InvocationTargetException", true);
                    finish();
                }
            } else {
                HwIdLog.info(TAG, "no correct path finish", true);
                setResult(RESULT_CANCELED, null);
                finish();
            }
        } else {
            HwIdLog.info(TAG, "path is empty. finish", true);
            startAccountCenter();
        }
    }

    /**
     * Returns RESULT_CANCELED with an ErrorStatus of code 12 under the extra key parce, rather
     * than a bare cancel.
     */
    private void finishWithInvalidCaller() {
        Intent intent = new Intent();
        intent.putExtra("parce", new ErrorStatus(12, "callingPackage is invalid"));
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Drops the first character of the encoded path when it is longer than one, so /AccountCenter
     * becomes AccountCenter. A lone / is returned unchanged and fails the map lookup, while
     * missing data, a null path or an exception gives null, which opens the account center.
     */
    private String getPathFromIntent() {
        Intent intent = getIntent();
        String path = null;
        if (intent != null) {
            try {
                Uri uri = intent.getData();
                if (uri != null) {
                    path = uri.getEncodedPath();
                    if ((path != null) && (path.length() > 1)) {
                        path = path.substring(1);
                    }
                }
            } catch (Exception e) {
                HwIdLog.info(TAG, "E = " + e.getClass().getSimpleName(), true);
            }
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HwIdLog.info(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode="
                + resultCode, true);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 69999) {
            if (resultCode == RESULT_OK) {
                routeToPath();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        HwIdLog.info(TAG, "UnifyExportActivity onDestory", true);
        super.onDestroy();
    }

    private void startAccountCenter() {
        startActivityForResult(AccountCenterActivity.createIntent(), REQUEST_NEXT_ACTIVITY);
    }


    /**
     * Contract for routed targets: needCheckCallingAPPSign decides whether jumpWithSignCheck
     * verifies the caller before jumpActivity runs. routeToPath builds implementations through a
     * constructor taking this activity, so each needs one.
     */
    interface PathToActivity {

        public void jumpActivity();

        public boolean needCheckCallingAPPSign();
    }

    private void jumpWithSignCheck(final PathToActivity jumpObj) {
        // Targets that do not require a signature check jump at once. Otherwise the calling
        // package is checked against the login account's site id, or 0 when logged out.
        // getCallingPackage() is non-null only when this activity was started for a result.
        if (!jumpObj.needCheckCallingAPPSign()) {
            jumpObj.jumpActivity();
        } else {
            String callingPackage = getCallingPackage();
            HwAccount account = AccountMemCache.getInstance(getApplicationContext()).getLoginAccount();
            int siteId = account == null ? 0 : account.getSiteId();
            SignatureChecker checker = new SignatureChecker(UnifyExportActivity.this,
                    callingPackage, true, siteId, new SignCheckCallback() {

                @Override
                public void onSignMatched(Bundle resultBundle) {
                    jumpObj.jumpActivity();
                }

                @Override
                public void onSignNotMatched(Bundle resultBundle) {
                    HwIdLog.info(TAG, "onSignNotMatched", true);
                    finishWithInvalidCaller();
                }
            });
            checker.checkSign(true);
        }
    }

    /**
     * Target for the AccountCenter path; it skips the signature check, so any caller reaches the
     * account center.
     */
    class UnifyAccountCenter implements PathToActivity {
        static final String PATH = "AccountCenter";

        @Override
        public boolean needCheckCallingAPPSign() {
            return false;
        }

        @Override
        public void jumpActivity() {
            startAccountCenter();
        }
    }
}
