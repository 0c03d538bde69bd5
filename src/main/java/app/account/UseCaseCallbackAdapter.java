package app.account;

import android.os.Bundle;

import com.huawei.hwid20.UseCase;

public class UseCaseCallbackAdapter implements UseCase.UseCaseCallback {
    private AuthCallbackBase mCallback;

    public UseCaseCallbackAdapter(AuthCallbackBase callback) {
        this.mCallback = callback;
    }

    @Override
    public void onSuccess(Bundle result) {
        HwIdLog.debug("RequestUseCaseCallback", "onSuccess", true);
        this.mCallback.onSuccess(result);
    }

    @Override
    public void onError(Bundle result) {
        HwIdLog.debug("RequestUseCaseCallback", "onError", true);
        this.mCallback.onError(result);
    }
}
