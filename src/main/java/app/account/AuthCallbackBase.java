/*
 * Base for result handlers of account-server requests; subclasses implement onSuccess and onError,
 * and dispatchResult decides which one runs.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * Receives the result bundle of one account-server request (RequestTask) and splits it: a server
 * answer with result code 0 goes to onSuccess, anything else to onError with "requestError"
 * (ErrorStatus) and "isRequestSuccess" (the server answered) added.
 */
public abstract class AuthCallbackBase {
    protected Context context;

    public AuthCallbackBase(Context context) {
        this.context = context;
    }

    public void dispatchResult(Bundle bundle) {
        // A missing resultCode reads as -1, which marks that no server answer arrived; a missing
        // responseCode reads as 0 and so never counts as success. Example: responseCode 200 with
        // resultCode 5 goes to onError with isRequestSuccess true.
        int resultCode = bundle.getInt("resultCode", -1);
        int responseCode = bundle.getInt("responseCode");
        if (responseCode == 200 && resultCode == 0) {
            onSuccess(bundle);
            return;
        }
        // 3050: the token is invalid here and no renewal was sent; the user must log in again.
        int errorCode = responseCode == 3050 ? 4099 : bundle.getInt("errorCode", -1);
        bundle.putParcelable("requestError", new ErrorStatus(errorCode, bundle.getString("errorDesc")));
        bundle.putBoolean("isRequestSuccess", resultCode != -1);
        onError(bundle);
    }

    public abstract void onSuccess(Bundle bundle);

    public abstract void onError(Bundle bundle);
}
