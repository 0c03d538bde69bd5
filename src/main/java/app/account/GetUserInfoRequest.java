/*
 * Fetches the logged-in user's profile and account list through the GetUserInfo use case and packs
 * them into a GetUserInnerInfoResp Intent. Without a cached login account it answers code 2902
 * with a QR login Intent. On success it returns code 0, or 2905 when either result part is
 * missing. On error, special errors choose between code 2903 with a cleared QR login Intent and
 * removing the local account before answering 2902; other errors give 2905 or 2906 depending on
 * whether the error bundle carries user info.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.hwid.inner.entity.GetUserInnerInfoReq;
import com.huawei.hms.hwid.inner.entity.GetUserInnerInfoResp;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid20.UseCase;
import com.huawei.hwid20.usecase.GetUserInfo;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

import java.util.ArrayList;

public class GetUserInfoRequest extends ApiTask<GetUserInnerInfoReq> {
    /**
     * Set in onRequest and read later by the use-case callbacks, so it must be assigned before the
     * use case is started.
     */
    private Context context;

    @Override
    protected void onRequest(GetUserInnerInfoReq reqEntity) {
        boolean isFromNoCached = reqEntity.isFromNoCached();
        context = CoreApplication.getAppContext();

        final HwAccount account = AccountMemCache.getInstance(context).getLoginAccount();
        if (account != null) {
            GetUserInfo.RequestValues values =
                    new GetUserInfo.RequestValues(account.getUserId(), 1011000000, isFromNoCached ? 3 : 1);
            // The reply comes from UseCaseCallback, so onRequest returns right after starting the
            // use case.
            new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance())
                    .execute(new GetUserInfo(), values,
                             new UseCase.UseCaseCallback() {
                                 @Override
                                 public void onSuccess(Bundle output) {
                                     // Either value may be missing from the output; returnUserInfo
                                     // answers 2905 when one is null.
                                     UserInfo userinfo = output.getParcelable("userInfo");
                                     ArrayList<UserAccountInfo> list =
                                             output.getParcelableArrayList("accountsInfo");
                                     returnUserInfo(account.getUserId(), userinfo, list);
                                 }

                                 @Override
                                 public void onError(Bundle errBundle) {
                                     if (errBundle != null && ErrorHandler.isSpecialError(errBundle)) {
                                         // A missing flag reads as 2, matching no case, so it
                                         // leads to account removal.
                                         int bindFlag = errBundle.getInt("bindDeviceFlag", 2);
                                         // These flags lead to QR login; any other flag removes the local account first.
                                         switch (bindFlag) {
                                             case 1:
                                             case 0:
                                             case 70002076:
                                                 Intent qrIntent =
                                                         LoginByQRActivity.buildLoginIntentAndClear("", "");
                                                 GetUserInnerInfoResp response =
                                                         new GetUserInnerInfoResp(2903,
                                                                 qrIntent);
                                                 callback.sendResponse(response);
                                                 return;
                                             default:
                                                 HwIdLog.info("GetUserInfoInnerRequest", "removeAccount", true);
                                                 // The reply is sent only once removal reports
                                                 // completion in onFinished.
                                                 AccountStorageProvider.getAccountStorage(context).removeAccount(context,
                                                         account.getAccountName(),
                                                         null, new AccountOperationCallback(context) {
                                                             @Override
                                                             public void onFinished() {
                                                                 returnUnlogin();
                                                             }
                                                         });
                                                 return;
                                         }
                                     } else if (errBundle == null || errBundle.getParcelable("userInfo") == null) {
                                         returnUserInfo(account.getUserId(), null, null);
                                     } else {
                                         returnFailed();
                                     }
                                 }
                             });
            return;
        }
        HwIdLog.info("GetUserInfoInnerRequest", "hwaccount is null", true);
        returnUnlogin();
    }


    /**
     * Sends code 2905 without data when either part is null; otherwise code 0 with profile fields,
     * the user ID, guardian fields only when non-empty, and contact entries looked up in list by
     * account type strings.
     */
    private void returnUserInfo(final String userId, final UserInfo userinfo,
            final ArrayList<UserAccountInfo> list) {
        GetUserInnerInfoResp response = new GetUserInnerInfoResp();
        if (userinfo == null || list == null) {
            response.setRetCode(2905);
        } else {
            Intent intent = new Intent();
            intent.putExtra("HEAD_URL", userinfo.getHeadPictureUrl());
            intent.putExtra("LOGINUSERNAME", userinfo.getLoginUserName());
            intent.putExtra("serviceCountyCode", userinfo.getServiceCountryCode());
            intent.putExtra("USERID", userId);

            // Guardian keys are omitted rather than set empty, so a receiver can test for their
            // presence.
            if (!TextUtils.isEmpty(userinfo.getGuardianUserId())) {
                intent.putExtra("GUARDIAN_ID", userinfo.getGuardianUserId());
            }
            if (!TextUtils.isEmpty(userinfo.getGuardianAccount())) {
                intent.putExtra("GUARDIAN_ACCOUNT", userinfo.getGuardianAccount());
            }

            intent.putExtra("LANGUAGE_CODE", userinfo.getLanguageCode());
            intent.putExtra("PHONE", UserAccountInfo.getAccountByType(list, "2"));
            intent.putExtra("EMAIL", UserAccountInfo.getAccountByType(list, "1"));
            intent.putExtra("SECURITY_PHONE", UserAccountInfo.getAccountByType(list, "6"));
            intent.putExtra("SECURITY_EMAIL", UserAccountInfo.getAccountByType(list, "5"));
            response.setRetCode(0);
            response.setData(intent);
        }
        callback.sendResponse(response);
    }

    private void returnFailed() {
        HwIdLog.info("GetUserInfoInnerRequest", "doReturnFailed", true);
        GetUserInnerInfoResp response = new GetUserInnerInfoResp();
        // An empty Intent is attached so the failure response still holds data.
        response.setRetCode(2906);
        response.setData(new Intent());
        callback.sendResponse(response);
    }

    /**
     * Also used after a local account removal, so the no-account and removed-account paths answer
     * the same way.
     */
    private void returnUnlogin() {
        HwIdLog.info("GetUserInfoInnerRequest", "doReturnUnlogin", true);
        GetUserInnerInfoResp response = new GetUserInnerInfoResp();
        response.setRetCode(2902);
        response.setData(CarLoginIntentFactory.createLoginByQrIntent());
        callback.sendResponse(response);
    }
}
