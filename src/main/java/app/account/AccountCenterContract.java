/*
 * Defines the contract between the account center view and its presenter. The presenter base takes
 * the HwAccount through AccountPresenter and declares the user actions. The view receives the
 * results, such as the user card, the head picture, password prompts and agreement updates.
 */
package app.account;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;

public interface AccountCenterContract {
    /**
     * Extends ActivityCallback, which supplies the progress, result code, intent and bundle
     * methods the presenter also calls on the view.
     */
    public interface AccountCenterView extends ActivityCallback {
        void onPasswordRequired();

        void showHeadPic(String headPicUrl);

        void showAgreementUpdate(String userState);

        void showUserCard(String nickName, String headPicUrl, String accountName);

        void onVerifySuccess();

        void onVerifyFailed();

        void setGuardianInfo(UserInfo userInfo);
    }

    public abstract static class AccountCenterPresenterBase extends AccountPresenter {
        protected AccountCenterPresenterBase(HwAccount account) {
            super(account);
        }

        public abstract void checkServiceToken();

        public abstract void logout();

        public abstract void verifyPassword(String userId, String userAccount, String password);

        public abstract void updateUserAgreements();

        public abstract void openAboutAccount();

        public abstract void loadUserInfo();
    }
}
