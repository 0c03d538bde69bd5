/*
 * Authorizes a calling app, named by client id and package name, and hands back a service auth
 * code, account/token data, or both through setResult. onCreate checks the intent and network,
 * then picks one of three paths. With no logged-in account, or when arriving from a password
 * change, it starts QR login. With no known authorize URL it runs a silent sign-in; otherwise it
 * runs a web sign-in in a WebView. SignInWebAuthHelper and SilentSignInHelper report back by
 * posting numeric codes to one shared Handler, which dispatches through three chained switches.
 * When both the token and the code are requested, the first result bundle is kept and a second
 * sign-in fetches the code to merge into it.
 */
package com.huawei.hms.hwid.api.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hwid.R;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

import app.account.IntentBuilder;
import app.account.DeviceUtils;
import app.account.BroadcastUtil;
import app.account.DialogHelper;
import app.account.HwIdLog;
import app.account.AccountMemCache;
import app.account.VersionManagerAccess;
import app.account.SilentSignInHelper;

public class WebAuthorizationActivity extends BaseActivity {
    private Context appContext;

    private String clientId;

    private String packageName;

    private String scope;

    /**
     * True only while the web flow's second sign-in for the service auth code is pending.
     * handleDataSuccess sets it, and startWebAuth clears it so a fresh web flow starts as a first
     * pass.
     */
    private boolean waitingForSecondAuth = false;

    private LinearLayout webAuthLayout;

    private SignInWebAuthHelper webAuthHelper;

    /**
     * First result bundle, kept when both the access token and the service auth code were
     * requested. The code from the second pass is added to it under SERVICE_AUTH_CODE before it is
     * returned.
     */
    private Bundle savedAuthData = null;

    /**
     * Set in parseIntent from the permission_info extra. It stays false when that extra is absent,
     * and so does accessTokenRequested.
     */
    private boolean serverAuthCodeRequested;

    private boolean accessTokenRequested;

    private String permissionInfo;

    private ProgressBar progressBar;

    private TextView loadingHintView;

    private RelativeLayout loadingLayout;

    private RelativeLayout requestErrorLayout;

    private RelativeLayout networkFailedLayout;

    private TextView errorDescriptionView;

    private ImageView networkFailedImage;

    private ImageView errorImage;

    private SilentSignInHelper authRequestHelper;

    private AlertDialog errorDialog = null;

    private String intentFrom;

    /**
     * Set by message 5 just before authorization restarts. If a login success (11) arrives
     * afterwards, handleLoginSuccess treats it as a server error instead of continuing.
     */
    private boolean isOpenGwCheckInvalid = false;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, so
     * every callback below touches views on that thread. Codes 0–7 and -1 are handled here; all
     * other codes fall through to handleMoreMessages and then to handleRemainingMessages.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HwIdLog.info("WebAuthorizationActivity", "msg.what=" + msg.what, true);
            switch (msg.what) {
                case 0:
                    handleAuthCodeSuccess(msg);
                    break;
                case 1:
                case 2:
                case 3:
                    showServerError(msg);
                    break;
                // No network during the web flow: the page is cleared and only the tappable
                // network-failed layout stays visible, which lets the user retry.
                case -1:
                    HwIdLog.info("WebAuthorizationActivity", "no network", true);
                    webAuthHelper.clearWebView();
                    loadingLayout.setVisibility(View.INVISIBLE);
                    networkFailedLayout.setVisibility(View.VISIBLE);
                    requestErrorLayout.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    webAuthLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    isOpenGwCheckInvalid = true;
                    webAuthHelper.startAuthorization();
                    break;
                // 6 and 7 are fixed milestones on the progress bar; handleLoginSuccess later moves
                // it to 90.
                case 6:
                    updateProgress(70);
                    break;
                case 7:
                    updateProgress(80);
                    break;
                default:
                    WebAuthorizationActivity.this.handleMoreMessages(msg);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwIdLog.warn("WebAuthorizationActivity", "onCreate", true);
        // Must be set before parseIntent, because both helpers are built there with this context.
        this.appContext = getApplicationContext();
        // Any exception while reading extras or building the helpers finishes the activity without
        // calling setResult, so the caller receives the default RESULT_CANCELED.
        try {
            parseIntent(getIntent());
        } catch (Exception e) {
            HwIdLog.error("WebAuthorizationActivity", "Exception occurs on getIntent() parse", true);
            this.finish();
            return;
        }

        if (!IntentBuilder.isValidIntent(getIntent())) {
            HwIdLog.warn("WebAuthorizationActivity", "Invalid intent", true);
            setResult(RESULT_CANCELED);
            finish();
        } else if (!DeviceUtils.isNetworkAvailable(this.appContext)) {
            HwIdLog.info("WebAuthorizationActivity", "network is not available", true);
            DialogHelper.showToast(this, this.getString(R.string.CS_network_connect_error), 1);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // requestWindowFeature must run before the content view is set, and initViews needs
            // that view for every findViewById.
            setupLayout();
            AccountMemCache.getInstance(this.appContext);
            initViews();
            isOpenGwCheckInvalid = false;
            // With no account, QR login runs under request code 3001. onActivityResult treats 3001
            // and 69999 the same way, resuming with a silent sign-in on success.
            if (!DeviceUtils.hasLoggedInAccount(this.appContext)) {
                Intent intent = LoginByQRActivity.buildLoginIntent(clientId, packageName);
                startActivityForResult(intent, 3001);
            } else if ("CHANGE_PWD".equals(intentFrom)) {
                startQrLogin();
            } else {
                // The authorize page the OAuth server named for this account: without one the
                // silent sign-in runs, which asks for the page itself (104) when it needs one.
                String authorizeUrl = VersionManagerAccess.getVersionManager().getAuthUrl();
                if (TextUtils.isEmpty(authorizeUrl)) {
                    authRequestHelper.loadAccount();
                    // Mode 1 is used only when the service auth code alone is wanted. For example,
                    // permission_info holding just the serviceauthcode entry gives 1, while
                    // holding both entries gives 0; in the latter case handleSilentDataSuccess
                    // later reruns with 1 to fetch the code.
                    int silentMode = (serverAuthCodeRequested && !accessTokenRequested) ? 1 : 0;
                    showProgressDialog(null);
                    authRequestHelper.startSilentSignIn(silentMode);
                } else {
                    startWebAuth();
                }

            }
        }
    }

    /**
     * Reads the caller's extras and builds both helpers around the shared messageHandler. Both
     * flags are derived by substring match on permission_info, so one string may request both.
     */
    private void parseIntent(Intent intent) {
        clientId = intent.getStringExtra("client_id");
        packageName = intent.getStringExtra("packageName");
        scope = intent.getStringExtra("scope");
        permissionInfo = intent.getStringExtra("permission_info");
        if (permissionInfo != null) {
            accessTokenRequested =
                    permissionInfo.contains("https://www.huawei.com/auth/account/base.profile/accesstoken");
            serverAuthCodeRequested =
                    permissionInfo.contains("https://www.huawei.com/auth/account/base.profile/serviceauthcode");
        } else {
            HwIdLog.info("WebAuthorizationActivity", "permissionStr is null", true);
        }
        webAuthHelper = new SignInWebAuthHelper(this.appContext, packageName, clientId, scope, permissionInfo,
                messageHandler, false);

        authRequestHelper = new SilentSignInHelper(appContext, clientId, packageName, scope, permissionInfo,
                messageHandler);

        intentFrom = intent.getStringExtra("EXTRA_KEY");
        HwIdLog.info("WebAuthorizationActivity", "mIntentFrom: " + intentFrom, true);
    }

    private void setupLayout() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentViewRaw(R.layout.hwid_layout_webauthactivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.webAuthHelper) {
            this.webAuthHelper.destroyWebView();
        }
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
            this.errorDialog = null;
        }
        this.dismissRequestProgressDialog();
    }

    /**
     * Depends on webAuthHelper already existing, because the WebView and chrome client are handed
     * to it.
     */
    private void initViews() {
        webAuthLayout = this.findViewById(R.id.hwid_layout_webauth);
        WebView webView = this.findViewById(R.id.hwid_webauth_webview);
        webAuthHelper.initWebView(webView);
        this.loadingLayout = this.findViewById(R.id.hwid_relativeLayout_web_auth_loading);

        this.progressBar = loadingLayout.findViewById(R.id.area_webview_progress_bar);
        this.loadingHintView = loadingLayout.findViewById(R.id.web_auth_loading_hint);

        View closeButton = this.findViewById(R.id.imageButton);
        TextView titleView = this.findViewById(R.id.title);
        titleView.setText(R.string.hwid_CloudSetting_hwid_login);
        this.requestErrorLayout = this.findViewById(R.id.default_requset_err_layout);
        this.networkFailedLayout = this.findViewById(R.id.default_network_failed_layout);
        this.errorDescriptionView = this.findViewById(R.id.default_err_description);
        this.networkFailedImage = this.findViewById(R.id.default_err_network_failed_image);
        this.errorImage = this.findViewById(R.id.default_err_image);
        setDefaultErrorImages();
        if (null != closeButton) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webAuthHelper.stopLoading();
                    finishWithCancel();
                }
            });
        }

        if (null != networkFailedLayout) {
            networkFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing while the network is still down; once it is back, the
                    // error layouts are hidden and the web sign-in is restarted.
                    if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                        retryLoading();
                        webAuthHelper.startSignIn();
                    }
                }
            });
        }

        // getDrawable(int) needs API 21, hence the SDK check alongside the EMUI 5 check.
        if (DeviceUtils.isEmui5() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressDrawable(getDrawable(R.drawable.hwid_cloudsetting_progress_horizontal_emui5));
        }
        webAuthHelper.setChromeClient(new WebViewProgressClient());
    }

    private void setDefaultErrorImages() {
        if (null != this.networkFailedImage) {
            this.networkFailedImage.setBackgroundResource(R.drawable.cloudsetting_network_fail);
        }
        if (null != this.errorImage) {
            this.errorImage.setBackgroundResource(R.drawable.cloudsetting_default_error);
        }
    }

    private void startWebAuth() {
        HwIdLog.info("WebAuthorizationActivity", "startWebAuth", true);
        waitingForSecondAuth = false;
        webAuthHelper.startSignIn();
    }

    @Override
    public void onBackPressed() {
        // Exceptions from stopping the WebView are logged and swallowed so super.onBackPressed
        // still runs.
        try {
            webAuthHelper.stopLoading();
            this.finishWithCancel();
        } catch (Exception e) {
            HwIdLog.error("WebAuthorizationActivity", "exception", true);
        }
        super.onBackPressed();
    }

    /**
     * Handles message 0 from the web flow in three cases. If only the code was wanted, it is
     * returned at once. If the second pass was pending, the code is merged into savedAuthData and
     * returned. Otherwise the code goes to requestClientCredential and the flow continues. A
     * missing code becomes "".
     */
    private void handleAuthCodeSuccess(Message msg) {
        Intent intent;
        Bundle bundle;
        String code = msg.getData().getString("authorization_code", "");
        if (!waitingForSecondAuth && serverAuthCodeRequested && !accessTokenRequested) {
            HwIdLog.info("WebAuthorizationActivity", "get code SUCCESS==", true);
            bundle = new Bundle();
            bundle.putString("SERVICE_AUTH_CODE", code);
            intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else if (waitingForSecondAuth) {
            BroadcastUtil.sendAuthBroadcast(appContext);
            intent = new Intent();
            // If no bundle was kept, the result is RESULT_OK with an intent that carries no
            // extras.
            if (savedAuthData != null) {
                savedAuthData.putString("SERVICE_AUTH_CODE", code);
                intent.putExtras(savedAuthData);
                HwIdLog.info("WebAuthorizationActivity", "get code again SUCCESS==", true);
            }
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            webAuthHelper.requestClientCredential(code);
        }
    }

    /**
     * Handles message 8 with the web flow's data bundle. When the service auth code is also
     * needed, the bundle is parked and a second web sign-in starts with waitingForSecondAuth set,
     * so the next message 0 takes the merge branch of handleAuthCodeSuccess.
     */
    private void handleDataSuccess(Message msg) {
        Bundle bundle = msg.getData();
        if (serverAuthCodeRequested && accessTokenRequested) {
            // keep the data and sign in again to get the service auth code as well
            this.savedAuthData = bundle;
            this.waitingForSecondAuth = true;
            webAuthHelper.startSignIn();
        } else {
            HwIdLog.info("WebAuthorizationActivity", "MSG_HANDLE_DATA_SUCCESS", true);
            BroadcastUtil.sendAuthBroadcast(appContext);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Second dispatch stage. Codes 9/109 and 10/110 both open QR login under request code 69999,
     * through switchToQrLogin and startQrLogin respectively.
     */
    private void handleMoreMessages(Message msg) {
        HwIdLog.info("WebAuthorizationActivity", "handleMsg2 msgwhat=" + msg.what, true);
        switch (msg.what) {
            case 8:
                handleDataSuccess(msg);
                break;
            // 109, 110 and 23 are the silent flow's no-account, bind and overload answers.
            case 9:
            case 109:
                dismissRequestProgressDialog();
                switchToQrLogin();
                break;
            case 10:
            case 110:
                dismissRequestProgressDialog();
                startQrLogin();
                break;
            case 11:
                handleLoginSuccess(msg);
                break;
            // 13 and 23 show the overload dialog; onDestroy dismisses it if it is still open.
            case 13:
            case 23:
                dismissRequestProgressDialog();
                showErrorDialog();
                break;
            case 14:
                // Same cancel path as the close button and the back key.
                try {
                    webAuthHelper.stopLoading();
                    this.finishWithCancel();
                } catch (Exception e) {
                    HwIdLog.error("WebAuthorizationActivity", "exception", true);
                }
                break;
            default:
                handleRemainingMessages(msg);
                break;
        }
    }

    /**
     * Third dispatch stage, mostly for codes posted by the silent sign-in helper; unknown codes
     * are ignored.
     */
    private void handleRemainingMessages(Message msg) {
        HwIdLog.info("WebAuthorizationActivity", "handleMsg3 msgwhat=" + msg.what, true);
        switch (msg.what) {
            case 100:
                handleGetCodeSuccess(msg);
                break;
            // Like -1, but the silent flow has a progress dialog open, so this also dismisses it.
            case -101:
                HwIdLog.info("WebAuthorizationActivity", "no network", true);
                webAuthHelper.clearWebView();
                loadingLayout.setVisibility(View.INVISIBLE);
                networkFailedLayout.setVisibility(View.VISIBLE);
                requestErrorLayout.setVisibility(View.INVISIBLE);
                dismissRequestProgressDialog();
                break;
            // 12: no authorize page to load.
            case 12:
            case 101:
            case 102:
            case 103:
            case 105:
                showServerError(msg);
                break;
            // The silent flow needs the authorize page, so the web helper reloads the account and
            // the web sign-in begins as a first pass.
            case 104:
                dismissRequestProgressDialog();
                webAuthHelper.loadAccount();
                startWebAuth();
                break;
            case 108:
                handleSilentDataSuccess(msg);
                break;
            case 111:
                authRequestHelper.requestUserInfo();
                break;
            default:
                break;
        }

    }

    /**
     * Handles code 100 from the silent flow. It does not check waitingForSecondAuth. In every case
     * except code-only, the code is merged into savedAuthData when one was kept, and RESULT_OK is
     * returned either way.
     */
    private void handleGetCodeSuccess(Message msg) {
        HwIdLog.info("WebAuthorizationActivity",
                "handleGetCodeSuccess: mIsGetServerAuthCode:" + serverAuthCodeRequested + ", mIsGetAccesssToken:"
                + accessTokenRequested,
                true);
        String code = msg.getData().getString("authorization_code", "");
        // Code-only finishes without dismissing the progress dialog here; onDestroy dismisses it.
        if (serverAuthCodeRequested && !accessTokenRequested) {
            HwIdLog.info("WebAuthorizationActivity", "get code SUCCESS==", true);
            Bundle bundle = new Bundle();
            bundle.putString("SERVICE_AUTH_CODE", code);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            dismissRequestProgressDialog();
            BroadcastUtil.sendAuthBroadcast(appContext);
            Intent intent = new Intent();
            if (savedAuthData != null) {
                savedAuthData.putString("SERVICE_AUTH_CODE", code);
                intent.putExtras(savedAuthData);
                HwIdLog.info("WebAuthorizationActivity", "get code again SUCCESS==", true);
            }
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Handles 108 from the silent flow. With both kinds requested, it keeps the bundle and reruns
     * the silent sign-in in mode 1 to obtain the code, which then arrives as 100.
     */
    private void handleSilentDataSuccess(Message msg) {
        Bundle bundle = msg.getData();
        if (serverAuthCodeRequested && accessTokenRequested) {
            this.savedAuthData = bundle;
            authRequestHelper.startSilentSignIn(1);
        } else {
            HwIdLog.info("WebAuthorizationActivity", "MSG_HANDLE_DATA_SUCCESS", true);
            dismissRequestProgressDialog();
            BroadcastUtil.sendAuthBroadcast(appContext);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Handles 11. It continues to the user-info request at 90% unless message 5 has already
     * flagged the check as invalid.
     */
    private void handleLoginSuccess(Message msg) {
        if (isOpenGwCheckInvalid) {
            HwIdLog.error("WebAuthorizationActivity", "impossible, opengw check st invalid but up success", true);
            // Rewriting what to 5 makes getErrorMessage choose the generic web-request failure
            // text.
            msg.what = 5;
            showServerError(msg);
        } else {
            updateProgress(90);
            webAuthHelper.requestUserInfo();
        }
    }

    /**
     * Shows the request-error layout over the web page and clears the progress dialog. The
     * activity stays open, so only the close button or the back key leaves it.
     */
    private void showServerError(Message msg) {
        webAuthHelper.stopWebView();
        loadingLayout.setVisibility(View.INVISIBLE);
        requestErrorLayout.setVisibility(View.VISIBLE);
        networkFailedLayout.setVisibility(View.INVISIBLE);
        HwIdLog.error("WebAuthorizationActivity", "server failed:", true);
        String message = getErrorMessage(msg);
        errorDescriptionView.setText(message);
        this.dismissRequestProgressDialog();
    }

    /**
     * Only codes 1 and 2 produce the server-connection message; 3, 5, 12, 101–103 and 105 all get
     * the web-request failure text.
     */
    private String getErrorMessage(Message msg) {
        if (msg.what == 2 || msg.what == 1) {
            return this.getString(R.string.hwid_CloudSetting_err_conn_server_failed);
        }
        return this.getString(R.string.hwid_CloudSetting_err_webview_req_failed);
    }

    private void startQrLogin() {
        Intent intent = LoginByQRActivity.buildLoginIntent(clientId, packageName);
        startActivityForResult(intent, 69999);
    }

    private void showErrorDialog() {
        errorDialog = DialogHelper.buildOverloadDialog(this).create();
        DialogHelper.applyDialogStyle(errorDialog);
        errorDialog.show();
    }

    private void finishWithCancel() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    private void retryLoading() {
        HwIdLog.info("WebAuthorizationActivity", "retryLoading", true);
        networkFailedLayout.setVisibility(View.INVISIBLE);
        requestErrorLayout.setVisibility(View.INVISIBLE);
        webAuthHelper.setWebVisibility(View.VISIBLE);
    }

    /**
     * Values below 100 show the loading layout at that level, while 100 or more hides it. For
     * example, updateProgress(70) shows 70%.
     */
    private void updateProgress(int progress) {
        if (progress < 100) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            this.loadingLayout.setVisibility(View.GONE);
        }
    }

    private void switchToQrLogin() {
        Intent intent = LoginByQRActivity.buildLoginIntent(clientId, packageName);
        startActivityForResult(intent, 69999);
    }

    /**
     * Only request codes 69999 and 3001 are acted on. A non-OK result is passed straight to the
     * caller, which also ends the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HwIdLog.info("WebAuthorizationActivity", "onActivityResult:" + requestCode + "," + resultCode, true);
        // Clears BaseActivity's launch gate, so a later QR login can be started.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 69999 || requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                // Picks up the account that QR login just signed in before the silent sign-in
                // reloads it.
                this.account = AccountMemCache.getInstance(appContext).getLoginAccount();
                authRequestHelper.loadAccount();

                // Same mode rule as onCreate, so a QR login resumes exactly like a logged-in
                // start.
                int silentMode = (serverAuthCodeRequested && !accessTokenRequested) ? 1 : 0;
                showProgressDialog(null);
                authRequestHelper.startSilentSignIn(silentMode);
            } else {
                setResult(resultCode);
                finish();
            }
        }
    }

    /**
     * Mirrors the WebView's load progress on the bar. At 100 it hides the loading hint and layout,
     * and nothing in this class shows the hint again.
     */
    class WebViewProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    loadingHintView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Below 100 this repeats the visibility and progress updates through
                    // updateProgress, keeping a single path for partial values.
                    updateProgress(newProgress);
                }
            }
        }
    }
}
