package app.account;

import com.huawei.hwid20.UseCase;

public class ClearUserDataUseCase extends UseCase<UseCase.RequestValues> {

    @Override
    public void e(RequestValues requestValues) {
        // The returned helper instance is not kept; the method returns nothing.
        RsaHelper.getInstance(b);
    }
}
