/*
 * Lets an AuthCallbackBase act as a use-case callback by passing onSuccess and onError through
 * unchanged after a debug log line.
 */
package app.account;

import android.os.Bundle;

import com.huawei.hwid20.UseCase;

public class UseCaseCallbackAdapter implements UseCase.UseCaseCallback {
    private AuthCallbackBase callback;

    /**
     * The callback must be non-null, because both methods call it without a check.
     */
    public UseCaseCallbackAdapter(AuthCallbackBase callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bundle result) {
        HwIdLog.debug("RequestUseCaseCallback", "onSuccess", true);
        this.callback.onSuccess(result);
    }

    @Override
    public void onError(Bundle result) {
        HwIdLog.debug("RequestUseCaseCallback", "onError", true);
        this.callback.onError(result);
    }
}
