/*
 * Runs the same presenter-driven QR login without any UI of its own and hands the outcome back to
 * the caller. After setting up the window, it returns RESULT_OK at once if an account is cached;
 * otherwise it requests a code with argument 2. The first code arrives as a URL in the
 * "qrcode_url" result extra and closes the screen. Failures finish with RESULT_CANCELED and send a
 * status broadcast: "1" for timeout, "3" for login failure, "4" for network error or unsupported
 * site. An account arriving through onAccountReady sends "0".
 */
package com.huawei.hwid20.login.loginbyqr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.Base20Activity;

import app.account.AccountMemCache;
import app.account.BroadcastUtil;
import app.account.LocalDeviceInfo;
import app.account.DialogHelper;
import app.account.LoginContracts;
import app.account.QrLoginPresenter;
import app.account.LocalBroadcastSender;

public class LoginByQRForOOBEActivity extends Base20Activity implements LoginContracts.View {
    private LoginContracts.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.setupWindow(this);
        if (AccountMemCache.getInstance(this).getLoginAccount() != null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        presenter = QrLoginPresenter.getInstance(this);
        String loginChannel = getIntent().getStringExtra("loginChannel");

        presenter.setLoginParams(loginChannel,
                LocalDeviceInfo.getDeviceType(this, LocalDeviceInfo.getDeviceId(this)), LocalDeviceInfo.getDeviceId(this), null, null);
        // Argument 2 here, where the on-screen QR activity passes 0.
        presenter.requestQrCode(2);
    }

    /**
     * Nothing is drawn, so the loading and expiry callbacks have nothing to update.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showQrTimeout() {
        setResult(RESULT_CANCELED);
        finish();
        BroadcastUtil.sendLoginStatusBroadcast(this, "1");
    }

    @Override
    public void showQrExpired() {
    }

    @Override
    public void showQrCode(String qrCodeURL) {
        // The screen finishes as soon as the first code arrives, leaving the caller to display the
        // URL.
        Intent intent = new Intent();
        intent.putExtra("qrcode_url", qrCodeURL);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showUnsupportedSite() {
        DialogHelper.showToast(this, getString(R.string.CS_area_not_support_service), Toast.LENGTH_LONG);
        showNetworkError();
    }

    @Override
    public void showLoginFailed() {
        setResult(RESULT_CANCELED);
        finish();
        BroadcastUtil.sendLoginStatusBroadcast(this, "3");
    }

    @Override
    public void showNetworkError() {
        setResult(RESULT_CANCELED);
        finish();
        BroadcastUtil.sendLoginStatusBroadcast(this, "4");
    }

    @Override
    public void onLoginSuccess(HwAccount account) {
        // Only caches the account; onAccountReady caches it again before reporting success.
        AccountMemCache.getInstance(getApplicationContext()).saveHwAccount(account);
    }

    @Override
    public void onAccountReady(HwAccount account) {
        AccountMemCache.getInstance(getApplicationContext()).saveHwAccount(account);
        Intent intent = new Intent("com.huawei.hwid.innerLoginSuccess");
        LocalBroadcastSender.getInstance(this).sendBroadcast(intent);
        BroadcastUtil.sendLoginStatusBroadcast(this, "0");
        setResult(RESULT_OK);
        finish();
    }
}
