/*
 * Shows a QR code for signing in on this device and switches the QR area between loading, shown,
 * refresh and scanned states as the login presenter calls back. onCreate returns RESULT_OK at once
 * if an account is already cached. Otherwise it binds the views, configures the presenter with the
 * channel extra and the device id and type, and requests a code with argument 0. The presenter
 * then drives the screen through the LoginContracts.View methods: showQrCode draws the code, and
 * the failure and timeout methods grey it and show a refresh overlay whose click requests a new
 * code. onAccountReady stores the account, broadcasts success and closes the screen.
 */
package com.huawei.hwid20.login.loginbyqr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.Base20Activity;
import com.huawei.hwid20.util.RoundCornerImageView;

import app.account.AccountDbManager;
import app.account.AccountMemCache;
import app.account.AccountOperationCallback;
import app.account.AccountStorageProvider;
import com.huawei.hms.app.CoreApplication;
import app.account.BroadcastUtil;
import app.account.DeviceUtils;
import app.account.LocalDeviceInfo;
import app.account.DialogHelper;
import app.account.HwIdLog;
import app.account.LoginContracts;
import app.account.QrCodeGenerator;
import app.account.QrLoginPresenter;
import app.account.LocalBroadcastSender;

public class LoginByQRActivity extends Base20Activity implements LoginContracts.View {
    private LoginContracts.Presenter presenter;
    private RoundCornerImageView qrImage = null;
    private TextView scanLoginText = null;
    private LinearLayout qrLoading = null;
    private RelativeLayout imageLayout = null;
    private TextView imageDetail = null;
    /**
     * Overlay on top of the QR image. The loading animation plays on it, and it doubles as the
     * refresh button. It is invisible and not clickable while a valid code is shown.
     */
    private ImageView foregroundImage = null;
    /**
     * onActivityResult closes this screen only for a result that carries this code.
     */
    private int requestCode = 10002;
    private Intent intent = null;
    /**
     * Non-null only while the overlay is spinning; stopLoadingAnimation uses it to tell whether
     * there is an animation to clear.
     */
    private Animation loadingAnimation = null;
    private String regionCode = "";

    /**
     * Without network, a click only shows a long toast and requests nothing. Otherwise the overlay
     * spins and a fresh code is requested with the same argument 0 that onCreate uses.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!DeviceUtils.isNetworkAvailable(LoginByQRActivity.this)) {
                DialogHelper.showToast(LoginByQRActivity.this, LoginByQRActivity.this.getString(R.string.CS_network_connect_error), Toast.LENGTH_LONG);
            } else {
                startLoadingAnimation();
                presenter.requestQrCode(0);
            }
        }
    };

    /**
     * Builds the same intent as buildLoginIntent but removes the logged-in account first. This
     * matters because onCreate finishes at once whenever the cache still holds an account.
     */
    public static Intent buildLoginIntentAndClear(String appID, String packageName) {
        removeLocalAccount();

        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwid.car");
        intent.setClassName("com.huawei.hwid.car", LoginByQRActivity.class.getName());
        intent.putExtra("RET_CODE", 2001);
        intent.putExtra("KEY_APP_ID", TextUtils.isEmpty(appID) ? "com.huawei.hwid.car" : appID);
        intent.putExtra("KEY_PACKAGE_NAME", TextUtils.isEmpty(packageName) ? "com.huawei.hwid.car" : packageName);
        return intent;
    }

    /**
     * Explicit intent aimed at this activity inside the car package. A null or empty app id or
     * package name falls back to the package name itself; for example, buildLoginIntent(null, "")
     * puts that package in both extras.
     */
    public static Intent buildLoginIntent(String appID, String packageName) {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwid.car");
        intent.setClassName("com.huawei.hwid.car", LoginByQRActivity.class.getName());
        intent.putExtra("RET_CODE", 2001);
        intent.putExtra("KEY_APP_ID", TextUtils.isEmpty(appID) ? "com.huawei.hwid.car" : appID);
        intent.putExtra("KEY_PACKAGE_NAME", TextUtils.isEmpty(packageName) ? "com.huawei.hwid.car" : packageName);
        return intent;
    }

    // Removes the currently logged-in account, if any, before a new QR login starts
    private static void removeLocalAccount() {
        if (AccountMemCache.getInstance(CoreApplication.getAppContext()).getLoginAccount() != null) {
            // Once storage reports the removal finished, this announces it by broadcast and
            // releases the in-memory cache instance.
            AccountOperationCallback accountOperationCallback = new AccountOperationCallback(CoreApplication.getAppContext()) {

                @Override
                public void onFinished() {
                    BroadcastUtil.sendAccountRemoveBroadcast(appContext);
                    HwIdLog.info("LoginByQRActivity", "afterRemoved", true);
                    AccountMemCache.releaseInstance();
                }
            };
            // The account name is read from the cache a second time here, after the null check
            // above.
            AccountStorageProvider.getAccountStorage(CoreApplication.getAppContext())
                    .removeAccount(CoreApplication.getAppContext(),
                            AccountMemCache.getInstance(CoreApplication.getAppContext()).getLoginAccount().getAccountName(),
                            "com.huawei.hwid.car", accountOperationCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwIdLog.info("LoginByQRActivity", "onCreate", true);
        // A cached account means the user is already signed in, so the caller gets RESULT_OK
        // without any QR code being requested.
        HwAccount loginAccount = AccountMemCache.getInstance(this).getLoginAccount();
        if (loginAccount != null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // This is checked before setContentView, so a missing intent ends the activity without
        // inflating the layout.
        intent = getIntent();
        if (intent == null) {
            HwIdLog.error("LoginByQRActivity", "getIntent is null, finish LoginByQRActivity", true);
            finish();
            return;
        }
        setContentView(R.layout.cloudsetting_qr_login);
        initViews();

        // The presenter must receive its login parameters before the first requestQrCode call. The
        // OOBE screen requests with 2 where this one uses 0.
        presenter = QrLoginPresenter.getInstance(this);
        String loginChannel = getIntent().getStringExtra("loginChannel");
        presenter.setLoginParams(loginChannel,
                LocalDeviceInfo.getDeviceType(this, LocalDeviceInfo.getDeviceId(this)), LocalDeviceInfo.getDeviceId(this), null, null);
        presenter.requestQrCode(0);

        regionCode = DeviceUtils.getRomRegion();
    }

    private void initViews() {
        qrImage = findViewById(R.id.qr_image);
        scanLoginText = findViewById(R.id.scan_login_text);
        qrLoading = findViewById(R.id.qr_loading);
        imageLayout = findViewById(R.id.imageLayout);
        imageDetail = findViewById(R.id.imageDetail);
        foregroundImage = findViewById(R.id.foreground_image);
        // The overlay starts hidden and already wired to the refresh listener; only setQrClickable
        // makes it visible.
        foregroundImage.setVisibility(View.INVISIBLE);
        foregroundImage.setOnClickListener(refreshClickListener);
    }

    public void startLoadingAnimation() {
        // The animation is reloaded on every call. If loading returns null, the overlay stays
        // still and the field stays null, so a later stopLoadingAnimation does nothing.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ql_loading_animation);
        if (loadingAnimation == null) {
            HwIdLog.error("LoginByQRActivity", "startAnimation is null", true);
            return;
        }
        loadingAnimation.setInterpolator(new LinearInterpolator());
        foregroundImage.startAnimation(loadingAnimation);
    }

    public void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            // The field is reset to null so a second stop call is a no-op.
            foregroundImage.clearAnimation();
            loadingAnimation = null;
        }
    }

    private void displayQrCode(String qrCodeUrl) {
        // Renders a 320x320 code into qrImage, then restores the normal layout via hideLoading.
        new QrCodeGenerator().generateQrCode(qrCodeUrl, 320, 320, qrImage);
        hideLoading();
    }

    @Override
    public void hideLoading() {
        // Resets the screen to its code-shown state: the text and image are visible, the loading
        // panel is gone, the overlay is hidden and not clickable, and the detail text is cleared.
        scanLoginText.setVisibility(View.VISIBLE);
        qrLoading.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        foregroundImage.setVisibility(View.INVISIBLE);
        imageDetail.setText("");
        foregroundImage.setClickable(false);
    }

    @Override
    public void onResume() {
        HwIdLog.info("LoginByQRActivity", "onResume", true);
        super.onResume();
        DeviceUtils.refreshDisplay(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for code 10002 closes this screen; any other result leaves the
        // QR view as it is.
        if (RESULT_OK == resultCode && this.requestCode == requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        HwIdLog.info("LoginByQRActivity", "onDestroy", true);
        // The presenter is null when onCreate returned early (cached account or missing intent).
        if (presenter != null) {
            presenter.cancelLogin();
        }
        super.onDestroy();
    }

    public void setQrClickable(boolean clickable) {
        if (qrImage.getDrawable() != null) {
            // mutate() gives this view its own drawable state, so the gray multiply tint does not
            // leak into other users of the same resource.
            Drawable drawable = qrImage.getDrawable().mutate();
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        // The overlay always becomes visible here; the argument only decides whether tapping it
        // triggers a refresh.
        foregroundImage.setVisibility(View.VISIBLE);
        foregroundImage.setClickable(clickable);
    }

    @Override
    public void showLoginFailed() {
        stopLoadingAnimation();
        // On failure, a placeholder rectangle replaces the code image before it is greyed.
        qrImage.setImageDrawable(getResources().getDrawable(R.drawable.hwid_qr_rectangle));
        setQrClickable(true);
        foregroundImage.setFocusable(true);
        foregroundImage.setImageDrawable(getResources().getDrawable(R.drawable.hwid_ic_qrcode_refresh));
        imageDetail.setText(getString(R.string.hwid_unable_get_qr));
    }

    @Override
    public void showQrTimeout() {
        // On timeout, the old code stays in place, greyed, with a tappable refresh overlay and the
        // expired text.
        stopLoadingAnimation();
        setQrClickable(true);
        foregroundImage.setImageDrawable(getResources().getDrawable(R.drawable.hwid_ic_qrcode_refresh));
        foregroundImage.setClickable(true);
        imageDetail.setText(getString(R.string.CS_qrCode_expired));
    }

    @Override
    public void showQrExpired() {
        // Here the overlay is made non-clickable and shows a different icon with the scan-success
        // text, so no refresh is offered from this state.
        stopLoadingAnimation();
        setQrClickable(false);
        foregroundImage.setImageDrawable(getResources().getDrawable(R.drawable.hwid_third_upgrade));
        imageDetail.setText(getString(R.string.CS_scan_success));
        foregroundImage.setClickable(false);
    }

    @Override
    public void showNetworkError() {
        // Same as the login-failed state, except the current code image is kept and the login-fail
        // text is shown.
        stopLoadingAnimation();
        setQrClickable(true);
        foregroundImage.setImageDrawable(getResources().getDrawable(R.drawable.hwid_ic_qrcode_refresh));
        foregroundImage.setFocusable(true);
        imageDetail.setText(getString(R.string.CS_login_fail));
    }

    @Override
    public void showQrCode(String qrCodeURL) {
        stopLoadingAnimation();
        displayQrCode(qrCodeURL);
    }

    @Override
    public void showUnsupportedSite() {
        // After the toast, the network-error state is reused so the user can still tap to refresh.
        DialogHelper.showToast(this, getString(R.string.CS_area_not_support_service), Toast.LENGTH_LONG);
        showNetworkError();
    }

    @Override
    public void onAccountReady(HwAccount account) {
        // Order: local broadcast, then cache the account, then status broadcast "0", then
        // RESULT_OK and finish.
        Intent intent = new Intent("com.huawei.hwid.innerLoginSuccess");
        LocalBroadcastSender.getInstance(this).sendBroadcast(intent);
        AccountMemCache.getInstance(getApplicationContext()).saveHwAccount(account);
        BroadcastUtil.sendLoginStatusBroadcast(this, "0");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Writes the account to the database under the car package. It is put into the memory cache
     * only when the callback's onFinished runs.
     */
    private static void updateAccountDb(final HwAccount account) {
        AccountOperationCallback accountOperationCallback = new AccountOperationCallback(CoreApplication.getAppContext()) {
            @Override
            public void onFinished() {
                HwIdLog.info("LoginByQRActivity", "updateAccountDb", true);
                AccountMemCache.getInstance(appContext).saveHwAccount(account);
            }
        };

        AccountDbManager.getInstance(CoreApplication.getAppContext()).updateAccount(
                CoreApplication.getAppContext(),
                account.getAccountName(),
                "com.huawei.hwid.car",
                accountOperationCallback);
    }

    @Override
    public void onLoginSuccess(HwAccount account) {
        // Only persists the account; closing the screen is left to onAccountReady.
        updateAccountDb(account);
    }
}
