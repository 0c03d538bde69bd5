/*
 * Answers a signature check for a named package with a single CheckSignResp: code 2901 when the
 * package name is empty, otherwise the result of a SignatureChecker run, 0 when the signature
 * matches and 2910 when it does not.
 */
package app.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.hwid.inner.entity.CheckSignReq;
import com.huawei.hms.hwid.inner.entity.CheckSignResp;

public class CheckSignRequest extends ApiTask<CheckSignReq> {
    @Override
    protected void onRequest(CheckSignReq reqEntity) {
        String packageName = reqEntity.getAppPackageName();
        // TextUtils.isEmpty treats null and "" alike, so both get 2901 without running the
        // checker.
        if (TextUtils.isEmpty(packageName)) {
            returnInvalidPackage();
        } else {
            verifySign(packageName);
        }
    }

    private void returnInvalidPackage() {
        CheckSignResp response = new CheckSignResp();
        response.setRetCode(2901);
        callback.sendResponse(response);
    }

    private void verifySign(String packageName) {
        // The response is sent from SignCheckCallback, so onRequest may return before the caller
        // hears back.
        new SignatureChecker(CoreApplication.getAppContext(), packageName, true, 0, new SignCheckCallback() {
            @Override
            public void onSignNotMatched(Bundle bundle) {
                returnSignNotMatched();
            }

            @Override
            public void onSignMatched(Bundle bundle) {
                returnSignMatched();
            }
        }).checkSign(true);
    }

    private void returnSignMatched() {
        CheckSignResp response = new CheckSignResp();
        response.setRetCode(0);
        callback.sendResponse(response);
    }

    private void returnSignNotMatched() {
        CheckSignResp response = new CheckSignResp();
        response.setRetCode(2910);
        callback.sendResponse(response);
    }
}
