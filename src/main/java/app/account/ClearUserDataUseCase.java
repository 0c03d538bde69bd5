/*
 * Gets the RsaHelper instance for the context, then always reports success to the callback with an
 * empty Bundle.
 */
package app.account;

import android.os.Bundle;

import com.huawei.hwid20.UseCase;

public class ClearUserDataUseCase extends UseCase<UseCase.RequestValues> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        RsaHelper.getInstance(context);
        getUseCaseCallback().onSuccess(new Bundle());
    }
}
