/*
 * Declares the store for account data. It provides getters for user info and for the account,
 * device, children and login data, plus queries that return stored data as a Bundle. It also has
 * save methods for each kind and for all at once, and checks for stored data and its age.
 */
package app.account;

import android.os.Bundle;

import com.huawei.hwid.core.datatype.ChildrenInfo;
import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.datatype.UserLoginInfo;

import java.util.ArrayList;

public interface UserRepository {
    UserInfo getUserInfo();

    UserInfo getCachedUserInfo();

    ArrayList<UserAccountInfo> getAccountInfos();

    ArrayList<DeviceInfo> getDeviceInfos();

    ArrayList<ChildrenInfo> getChildrenInfos();

    UserLoginInfo getUserLoginInfo();

    /**
     * In LocalUserRepository each '1' in queryFlag selects one stored file by its position;
     * queryData answers through the callback, while loadBundle returns the Bundle directly.
     */
    void queryData(String queryFlag, UserRepository.UserRepositoryCallback callback);

    Bundle loadBundle(String queryFlag);

    void saveUserInfo(UserInfo info);

    void saveAccountInfos(ArrayList<UserAccountInfo> infos);

    void saveDeviceInfos(ArrayList<DeviceInfo> infos);

    void saveLoginInfo(UserLoginInfo info);

    void saveChildrenInfos(ArrayList<ChildrenInfo> infos);

    void saveAll(UserInfo userInfo, ArrayList<UserAccountInfo> accountInfos, ArrayList<DeviceInfo> deviceInfos, UserLoginInfo loginInfo, ArrayList<ChildrenInfo> childrenInfos, String accessToken);

    void updateDeviceInfo(String deviceId, String property, String lockState);

    boolean hasLocalData();

    boolean isUserInfoExpired();

    public interface UserRepositoryCallback {
        void onSuccess(Bundle bundle);

        void onError(Bundle bundle);
    }
}
