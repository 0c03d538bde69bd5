/*
 * Strategy UseCaseHandler uses to run a use case and to deliver its success or error to a
 * callback.
 */
package app.account;

import android.os.Bundle;

import com.huawei.hwid20.UseCase;

public interface UseCaseExecutor {
    void dispatchError(Bundle bundle, UseCase.UseCaseCallback callback);

    void dispatchSuccess(Bundle bundle, UseCase.UseCaseCallback callback);

    void execute(Runnable runnable);
}
