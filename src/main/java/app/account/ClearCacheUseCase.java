/*
 * Checks whether the cached user data is complete and, if it is not, wipes the stored server data
 * version. executeUseCase loads the cached Bundle through LocalUserRepository and tests it with
 * isUserInfoIncomplete. On a true result it clears VersionStore's preferences. It then reports
 * success with an empty Bundle either way, so the callback never shows whether anything was
 * cleared.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.datatype.UserLoginInfo;
import com.huawei.hwid20.UseCase;

import java.util.ArrayList;

public class ClearCacheUseCase extends UseCase<UseCase.RequestValues> {

    private Context context = CoreApplication.getAppContext();

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        UserRepository userRepository = LocalUserRepository.getInstance(context);
        boolean clearCache = isUserInfoIncomplete(userRepository);

        if (clearCache) {
            VersionStore.getInstance(context).clearVersion();
        }
        getUseCaseCallback().onSuccess(new Bundle());
    }

    /**
     * Returns false only when the Bundle stored under the fixed key exists and holds all four
     * entries. A null Bundle gives true, and so does any single missing entry, such as userInfo
     * present with no devicesInfo. Empty lists still count as present.
     */
    private boolean isUserInfoIncomplete(UserRepository userRepository) {
        boolean clearCache = true;

        Bundle userBundle = userRepository.loadBundle("1111000");
        if(userBundle != null) {

            UserInfo userInfo = userBundle.getParcelable("userInfo");
            UserLoginInfo userLoginInfo = userBundle.getParcelable("userLoginInfo");
            ArrayList devicesInfo = userBundle.getParcelableArrayList("devicesInfo");
            ArrayList accountsInfo = userBundle.getParcelableArrayList("accountsInfo");

            if (userInfo != null && userLoginInfo != null && devicesInfo != null && accountsInfo != null) {
                clearCache = false;
            }
        }

        return clearCache;
    }
}
