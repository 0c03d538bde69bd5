/*
 * Turns a request error stored in a result bundle into a reaction: a yes/no check, a toast, or an
 * alert dialog builder from DialogHelper. Each method reads the ErrorStatus under "requestError"
 * and branches on its error code.
 */
package app.account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.R;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class ErrorHandler {
    /**
     * True only when the bundle holds an ErrorStatus whose code is 4099, 70002015 or 70002016. A
     * null bundle or a missing error gives false.
     */
    public static boolean isSpecialError(Bundle data) {
        boolean ret = false;
        if (data != null) {
            ErrorStatus error = data.getParcelable("requestError");
            if (error != null) {
                int errorCode = error.getErrorCode();
                if (4099 == errorCode || 70002015 == errorCode || 70002016 == errorCode) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Reads only the bundle, never the context: the int "bindDeviceFlag" must equal 70002076, and
     * when it is absent it defaults to 2, giving false.
     */
    public static boolean isAccountFrozen(Context context, Bundle data) {
        if (data == null || 70002076 != data.getInt("bindDeviceFlag", 2)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when there is no bundle or no ErrorStatus. It also returns null for code 1007,
     * which shows a toast instead of building a dialog, so the caller must check for null before
     * showing the returned builder.
     */
    public static AlertDialog.Builder buildErrorDialog(Context context, Bundle data) {
        boolean finishActivity;
        AlertDialog.Builder builder = null;
        if (data != null) {
            ErrorStatus error = data.getParcelable("requestError");
            if (error != null) {
                int errorCode = error.getErrorCode();
                String errDesc = error.getErrorReason();
                // "finishActivity" defaults to false and is passed on to most of the DialogHelper
                // builders below.
                if (data.getBoolean("finishActivity", false)) {
                    finishActivity = true;
                } else {
                    finishActivity = false;
                }
                if (1007 == errorCode) {
                    // For code 1007, an empty reason falls back to the network connection error
                    // string.
                    if (TextUtils.isEmpty(errDesc)) {
                        errDesc = context.getString(R.string.CS_network_connect_error);
                    }
                    DialogHelper.showToast(context, errDesc, 1);
                } else if (4098 == errorCode || 3008 == errorCode) {
                    builder = DialogHelper.buildErrorDialog(context, 0, errDesc, finishActivity);
                } else if (4097 == errorCode) {
                    builder = DialogHelper.buildAlertDialog(context, R.string.CS_ERR_for_unable_get_data, 0, finishActivity);
                } else if (70002076 == error.getErrorCode()) {
                    builder = DialogHelper.buildOverloadDialog(context);
                } else if (7009999 == error.getErrorCode()) {
                    // This branch takes its message from the bundle's "errorDesc" string rather
                    // than from the error's reason.
                    builder = DialogHelper.buildAlertDialog(context, data.getString("errorDesc", ""), "", context.getString(R.string.CS_i_known), null);
                } else if (70002083 == error.getErrorCode()) {
                    builder = DialogHelper.buildAlertDialog(context, context.getString(R.string.hwid_overload_retrieve), "", context.getString(R.string.hwid_string_ok), null);
                } else if (70008800 == error.getErrorCode()) {
                    // This branch always passes true and ignores the bundle's finishActivity flag.
                    builder = DialogHelper.buildAlertDialog(context, R.string.hwid_risk_refuse_req, 0, true);
                } else if (70002044 == errorCode) {
                    builder = DialogHelper.buildFailDialog(context, errDesc, finishActivity);
                } else {
                    // Any code not listed above gets the same unable-to-get-data alert as 4097.
                    builder = DialogHelper.buildAlertDialog(context, R.string.CS_ERR_for_unable_get_data, 0, finishActivity);
                }
            }
        }
        return builder;
    }
}
