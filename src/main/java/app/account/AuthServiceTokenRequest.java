/*
 * Answers a service-token authentication request using the account cached as logged in. With no
 * such account it replies at once with code 2902 and a QR login Intent. Otherwise it hands a
 * ServiceTokenAuthRequest to the serial executor, and BindCheckCallback turns the outcome into one
 * response: code 0 on success, or, on error, either code 2903 with a cleared QR login Intent or
 * code 2902 after the local account has been removed, chosen by the bindDeviceFlag in the error
 * bundle.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.hwid.inner.entity.AuthServiceTokenReq;
import com.huawei.hms.hwid.inner.entity.AuthServiceTokenResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

public class AuthServiceTokenRequest extends ApiTask<AuthServiceTokenReq> {
    @Override
    protected void onRequest(AuthServiceTokenReq reqEntity) {
        Context context = CoreApplication.getAppContext();

        HwAccount account = AccountMemCache.getInstance(context).getLoginAccount();
        // The early return stops the token request below from running without an account, while
        // the caller still gets a response.
        if (account == null) {
            Intent loginIntent = CarLoginIntentFactory.createLoginByQrIntent();
            AuthServiceTokenResp response = new AuthServiceTokenResp(2902, loginIntent);
            callback.sendResponse(response);
            return;
        }
        ServiceTokenAuthRequest stAuthRequest = new ServiceTokenAuthRequest(context, account.getServiceToken(), account.getSiteId(), null);
        // The reply arrives later on BindCheckCallback, so onRequest returns before any response
        // is sent.
        RequestExecutor.getInstance(context).executeSerial(new RequestTask.Builder(context, stAuthRequest, new
                BindCheckCallback(context, account)).build());
    }

    class BindCheckCallback extends AuthCallbackBase {
        /**
         * Kept so the error path can remove this account by its name.
         */
        HwAccount account;

        BindCheckCallback(Context context, HwAccount account) {
            super(context);
            this.account = account;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            AuthServiceTokenResp response = new AuthServiceTokenResp(0, new Intent());
            AuthServiceTokenRequest.this.callback.sendResponse(response);
        }

        @Override
        public void onError(Bundle resultBundle) {
            // A bundle without the flag reads as 2, which matches no case and so takes the removal
            // path.
            int bindFlag = resultBundle.getInt("bindDeviceFlag", 2);
            String bindFlagStr = bindFlag == 0 ? "NOT_BIND_DEVICE" : "BIND_DEVICE";
            HwIdLog.info("AuthServiceTokenRequest", "bindFlag=" + bindFlagStr, true);
            // These flags lead to QR login; any other flag removes the local account first.
            switch (bindFlag) {
                case 1:
                case 0:
                case 70002076:
                    Intent qrIntent = LoginByQRActivity.buildLoginIntentAndClear("", "");
                    AuthServiceTokenResp qrResponse = new AuthServiceTokenResp(2903,
                            qrIntent);
                    AuthServiceTokenRequest.this.callback.sendResponse(qrResponse);
                    return;
                default:
                    // The response is sent only from onFinished, after the account-removed
                    // broadcast, so the caller receives code 2902 once removal has reported
                    // completion.
                    AccountStorageProvider.getAccountStorage(context).removeAccount(context, account.getAccountName(),
                            null, new AccountOperationCallback(context) {
                                @Override
                                public void onFinished() {
                                    Intent loginIntent = CarLoginIntentFactory.createLoginByQrIntent();
                                    BroadcastUtil.sendAccountRemoveBroadcast(appContext);
                                    AuthServiceTokenResp response = new AuthServiceTokenResp(2902, loginIntent);
                                    AuthServiceTokenRequest.this.callback.sendResponse(response);
                                }
                            });
                    return;
            }
        }
    }
}
