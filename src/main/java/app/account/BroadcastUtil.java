/*
 * Sends account-related broadcasts from static helpers that share only the log tag and the
 * permission constant. Authorization success goes through LocalBroadcastSender, while login
 * status, account removal, user-info and account-name changes go out via Context.sendBroadcast.
 * The login-status and user-info paths also call DeviceUtils.refresh.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {
    private static final String TAG = "BroadcastUtil";

    // A signature permission (see the manifest): only apps signed as this one receive the user's data.
    private static final String USER_INFO_PERMISSION = "com.huawei.hwid.car.permission.USER_INFO_CHANGE";

    public static void sendAuthBroadcast(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.huawei.hwid.ACTION.LOCAL_BROADCAST.AUTHORIZATION_SUCCESS");
            // Unlike the other methods, this one sends through LocalBroadcastSender rather than
            // the context.
            LocalBroadcastSender.getInstance(context).sendBroadcast(intent);
            HwIdLog.info(TAG, "sendAuthBroadcast", true);
        }
    }

    public static void sendLoginStatusBroadcast(Context context, String status) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.huawei.hwid.loginStatus");
            intent.putExtra("loginStatus", status);
            HwIdLog.info(TAG, "ACTION_LOGIN_STATUS-->context = " + status, true);
            context.sendBroadcast(intent);
            // DeviceUtils.refresh runs only after the login-status broadcast has been sent.
            DeviceUtils.refresh(context);
        }
    }

    public static void sendAccountRemoveBroadcast(Context context) {
        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps still get the removal
        // notice.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("com.huawei.hwid.ACTION_REMOVE_ACCOUNT");
        HwIdLog.info(TAG, "ACTION_HWID_ACCOUNT_REMOVE ", true);
        // The intent is built and logged even with a null context; only the send is skipped.
        if (context != null) {
            context.sendBroadcast(intent);
        } else {
            HwIdLog.info(TAG, "context null", true);
        }
    }

    public static void sendUserInfoChangeBroadcast(Context context, boolean headPicChanged, boolean nickNameChanged, String loginUserName) {
        Intent intent = new Intent("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE");
        if (headPicChanged) {
            intent.putExtra("headPicChange", true);
        }
        if (nickNameChanged) {
            intent.putExtra("nickNameChange", true);
            intent.putExtra("loginUserName", loginUserName);
        }
        // With both flags false nothing is sent or refreshed; loginUserName travels only with a
        // nickname change.
        if (headPicChanged || nickNameChanged) {
            DeviceUtils.refresh(context);
            HwIdLog.verbose(TAG, "sendUserInfoChangeBroadcast-->context = " + context.getClass().getSimpleName(), true);
            context.sendBroadcast(intent, USER_INFO_PERMISSION);
        }
    }

    public static void sendAccountNameChangeBroadcast(Context context, Intent intent) {
        if (intent == null || context == null) {
            HwIdLog.warn(TAG, "sendAccountNameChangeBroadcast intent or context is null", true);
            return;
        }
        // The caller's intent is reused with its action overwritten, so its extras go along and
        // the caller's object is changed.
        intent.setAction("com.huawei.hwid.ACTION_ACCOUNTNAME_CHANGE");
        HwIdLog.verbose(TAG, "sendAccountNameChangeBroadcast-->context = " + context.getClass().getSimpleName(), true);
        context.sendBroadcast(intent);
    }
}
