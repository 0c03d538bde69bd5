/*
 * Declares the two sides of the QR-code login screen. The screen calls Presenter to request a
 * code, pass device and session values, or cancel. QrLoginPresenter reports the code, errors and
 * the signed-in account back through View, which is also an ActivityCallback.
 */
package app.account;

import com.huawei.hwid.core.datatype.HwAccount;

public class LoginContracts {

    public interface Presenter {

        void requestQrCode(int siteID);

        void cancelLogin();

        void setLoginParams(String loginChannel, String deviceType, String deviceId, String displayName, String sessionId);

    }

    public interface View extends ActivityCallback {

        void showQrCode(String qrCodeUrl);

        void showQrExpired();

        void showNetworkError();

        void showLoginFailed();

        void showUnsupportedSite();

        void showQrTimeout();

        void hideLoading();

        void onLoginSuccess(HwAccount account);

        void onAccountReady(HwAccount hwAccount);
    }
}
