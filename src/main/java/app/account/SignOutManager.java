/*
 * Signs an app out by clearing its stored auth info through AuthTokenDs, keyed by package name
 * alone, and then replies with a SignOutResp that has ret code 0. The reply is sent whatever the
 * clear reported; updateResult is only logged, and true is assumed when it is missing.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.support.api.entity.hwid.SignOutResp;

public class SignOutManager {
    private static final String TAG = SignOutManager.class.getSimpleName();

    private Context mContext;

    private String mAppID;

    private String mPackageName;

    private ResponseCallback mResultCallback;

    /**
     * Takes the package name before the app ID, which is the reverse of SignHuaweiIdImpl's
     * constructor.
     */
    public SignOutManager (String packageName,String appId, ResponseCallback resultCallback) {
        //get CoreApplication Context
        mContext = CoreApplication.getAppContext();
        mPackageName = packageName;
        mAppID = appId;
        mResultCallback = resultCallback;
    }

    public void signOut() {
        HwIdLog.debug(TAG, "signOut", true);
        deleteSavedAccount();
    }

    private void deleteSavedAccount() {
        AuthTokenDs.clearAuthInfo(mPackageName, new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                HwIdLog.info(TAG, "delete callback:"
                        + bundle.getBoolean("updateResult", true), true);
                returnSignOutResult();
            }
        });
    }

    private void returnSignOutResult() {
        SignOutResp result = new SignOutResp();
        result.setRetCode(0);
        mResultCallback.sendResponse(result);
    }
}
