/*
 * Validates a user-info query and hands it to the GetUserInfo use case on a shared thread-pool
 * scheduler, translating its result for a ResultCallback. A null context or callback returns
 * silently; an empty userId or queryRangeFlag fails with 1002, and a userId other than the current
 * login account's fails with 13, both reported on the caller's thread. On success UserInfoCallback
 * repackages the parcelables under the keys the caller reads, and on error it passes on the
 * request's ErrorStatus, or 32 when there is none.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.datatype.UserLoginInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.usecase.GetUserInfo;

import java.util.ArrayList;

public class UserInfoRequest {

    /**
     * Same as requestUserInfoWithFlag with isBackendRequest false.
     */
    public static void requestUserInfo(Context context, String userId, String queryRangeFlag,
                                        ResultCallback callback) {
        requestUserInfoWithFlag(context, userId, queryRangeFlag, callback, false);
    }

    public static void requestUserInfoWithFlag(Context context, String userId,
            String queryRangeFlag, ResultCallback callback, boolean isBackendRequest) {
        HwIdLog.info(TAG, "do getUserInfoReq in BaseUtil", true);
        if (context == null || callback == null) {
            HwIdLog.warn(TAG, "context or requestHandler is null", true);
            return;
        } else if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(queryRangeFlag)) {
            ErrorStatus errorStatus = new ErrorStatus(1002,
                    "userId  or queryRangeFlag is null");
            HwIdLog.verbose(TAG, "error: " + errorStatus.toString(), true);
            callback.onFailure(errorStatus);
            return;
        } else {
            HwAccount loginAccount =
                    AccountMemCache.getInstance(context).getLoginAccount();
            // Only the account currently logged in may be queried; having no login account at all
            // fails the same way as a different id.
            if (loginAccount == null || !loginAccount.getUserId().equals(userId)) {
                ErrorStatus errorStatus = new ErrorStatus(13,
                        "no account by userId");
                HwIdLog.info(TAG, "error: " + errorStatus.toString(), true);
                callback.onFailure(errorStatus);
                return;
            }
            Bundle bundle = new Bundle();
            // The flag reaches the use case through this Bundle, not through the request values.
            bundle.putBoolean("isBackendRequest", isBackendRequest);
            UseCaseCallbackAdapter useCaseCallback = new UseCaseCallbackAdapter(
                    new UserInfoCallback(context, callback));
            new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(
                    new GetUserInfo(bundle), new GetUserInfo.RequestValues(userId, queryRangeFlag,
                            3, 2), useCaseCallback);
        }
    }

    private static final String TAG = "UserInfoRequest";

    /**
     * Inner request callback.
     */
    static final class UserInfoCallback extends AuthCallbackBase {
        /**
         * Receives only the repackaged Bundle or an ErrorStatus, never the use case's Bundle
         * itself.
         */
        private ResultCallback resultCallback;

        /**
         * public constructor.
         *
         * @param context  Context
         * @param callback ResultCallback
         */
        public UserInfoCallback(Context context, ResultCallback callback) {
            super(context);
            this.resultCallback = callback;
        }

        @Override
        public void onSuccess(Bundle resultBundle) {
            // Keys are renamed on the way out, devicesInfo to deviceInfo and accountsInfo to
            // userAccountInfo, and an entry missing from the input is put as null.
            UserInfo userInfo = resultBundle.getParcelable("userInfo");
            UserLoginInfo userLoginInfo = resultBundle.getParcelable("userLoginInfo");
            ArrayList deviceInfo = resultBundle.getParcelableArrayList("devicesInfo");
            ArrayList userAccountInfo =
                resultBundle.getParcelableArrayList("accountsInfo");
            ArrayList memberRights = resultBundle.getParcelableArrayList("memberRights");
            Bundle result = new Bundle();
            result.putParcelableArrayList("userAccountInfo", userAccountInfo);
            result.putParcelableArrayList("deviceInfo",
                    deviceInfo);
            result.putParcelable("userInfo", userInfo);
            result.putParcelable("userLoginInfo",
                    userLoginInfo);
            result.putParcelableArrayList("memberRights",
                    memberRights);
            this.resultCallback.onSuccess(result);
        }

        @Override
        public void onError(Bundle resultBundle) {
            // Everything in the error Bundle except requestError is dropped.
            ErrorStatus status = resultBundle.getParcelable("requestError");
            if (status != null) {
                this.resultCallback.onFailure(status);
            } else {
                this.resultCallback.onFailure(new ErrorStatus(
                        32, "ErrorStatus is null"));
            }
        }
    }
}
