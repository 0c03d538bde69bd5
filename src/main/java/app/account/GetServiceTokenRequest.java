/*
 * Returns the stored token bundle for one service type from the first system account of type
 * "com.huawei.hwid.car". An empty service type gives code 2901; no account, no stored entry or an
 * empty token bundle gives code 2902 with a QR login Intent; otherwise code 0 with the tokens as
 * Intent extras plus an STValidStatus flag.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.hwid.inner.entity.GetServiceTokenReq;
import com.huawei.hms.hwid.inner.entity.GetServiceTokenResp;
import com.huawei.hwid.core.datatype.HwAccount;

public class GetServiceTokenRequest extends ApiTask<GetServiceTokenReq> {
    @Override
    protected void onRequest(GetServiceTokenReq reqEntity) {
        Context context = CoreApplication.getAppContext();

        HwAccount account = null;
        Bundle resultBundle = null;
        GetServiceTokenResp response = new GetServiceTokenResp();
        String service = reqEntity.getServiceType();
        if (TextUtils.isEmpty(service)) {
            response.setRetCode(2901);
            response.setData(new Intent());
            callback.sendResponse(response);
            return;
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.huawei.hwid.car");
        if (accounts != null && accounts.length > 0) {
            // Only the first account is consulted; any others of the same type are ignored.
            account = AccountStorageProvider.getAccountStorage(context).getAccount(context, accounts[0].name, service);
            if (account != null) {
                resultBundle = account.getTokenBundle();
            }
        }
        if (account == null || resultBundle == null || resultBundle.isEmpty()) {
            response.setData(CarLoginIntentFactory.createLoginByQrIntent());
            response.setRetCode(2902);
        } else {
            response.setRetCode(0);
            Intent retIntent = new Intent();
            retIntent.putExtras(resultBundle);
            // The flag comes from the account storage by account name and is added after the token
            // extras, so it overrides any STValidStatus key in the token bundle.
            retIntent.putExtra("STValidStatus",
                    AccountStorageProvider.getAccountStorage(context).getAccountFlag(context, account.getAccountName()));
            response.setData(retIntent);
        }
        callback.sendResponse(response);
    }
}
