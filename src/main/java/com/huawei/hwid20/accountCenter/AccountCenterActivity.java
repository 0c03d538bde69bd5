/*
 * Drives the account-center screen for the cached login account and implements the view callbacks
 * that AccountCenterContract declares, such as showUserCard, showAgreementUpdate, setGuardianInfo,
 * onPasswordRequired and the password verify results. When no login account is cached it starts QR
 * login with request code 69999, then rebuilds the screen from the new login on RESULT_OK or
 * closes on any other result. loadAccount creates the AccountCenterPresenter and wires the about
 * and logout buttons. An agreement update is accepted directly, or, for user state "2", only after
 * the guardian's password is checked in a dialog; declining clears the temporary account and logs
 * out. loginPending and the guardian id and account fields are the state these paths share.
 */
package com.huawei.hwid20.accountCenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid20.Base20Activity;
import com.huawei.hwid20.login.PrivacyPolicyActivity;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;
import com.huawei.hwid20.login.selfservice.HelpResetComplainActivity;
import com.huawei.hwid20.selfservice.ForgetData;

import app.account.AccountCenterContract;
import app.account.AccountCenterPresenter;
import app.account.AccountMemCache;
import app.account.AnalyticsHelper;
import com.huawei.hms.app.CoreApplication;
import app.account.DeviceUtils;
import app.account.DialogHelper;
import app.account.HeadPicUtil;
import app.account.HwIdLog;
import app.account.PhoneMaskUtils;
import app.account.SimpleTextWatcher;
import app.account.UseCaseHandler;
import app.account.UseCaseThreadPoolScheduler;

public class AccountCenterActivity extends Base20Activity implements
        AccountCenterContract.AccountCenterView {
    private static final String LOG_TAG = "AccountCenterActivity";

    /**
     * Assigned only in loadAccount when a login account is cached, and set to null just before
     * loadAccount rebuilds it after a successful QR login.
     */
    private AccountCenterContract.AccountCenterPresenterBase presenter;

    private ImageView headPictureView = null;

    private TextView nicknameView;

    private TextView nameView;

    private Button logoutButton = null, aboutButton = null;

    private RelativeLayout centerBtnLayout;

    /**
     * Start as empty strings; setGuardianInfo overwrites them with the guardian's id and account,
     * which the password dialog prompt and the verify call then use.
     */
    private String userId = "", userAccount = "";

    /**
     * Toggled by the eye button and reapplied whenever the password field gains or loses focus, so
     * the chosen visibility survives focus moves inside the dialog.
     */
    private boolean passwordVisible = false;

    private ImageView displayPassView;

    /**
     * Held in a field, unlike the other dialogs, so that onVerifySuccess can close it after a
     * correct password.
     */
    private AlertDialog verifyDialog;

    private EditText passwordEditText;

    private TextView errorTipView, userNameView;

    private RelativeLayout displayPassLayout;

    private String deviceId = "";

    // True from the start of a QR login (request 69999) until its result arrives.
    private boolean loginPending = false;

    /**
     * Names the component explicitly by package and this class's name, so no intent filter is
     * involved.
     */
    public static Intent createIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.hwid.car",
                AccountCenterActivity.class.getName());
        return intent;
    }

    /**
     * With a cached login account, loadAccount(true) both builds the screen and asks the presenter
     * for user info; without one, the layout is set but views are wired only after QR login
     * succeeds.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwid_account_center_layout);
        deviceId = DeviceUtils.getDeviceId(this);

        if (null == AccountMemCache.getInstance(this).getLoginAccount()) {
            loginPending = true;
            startActivityForResult(LoginByQRActivity.buildLoginIntent("",""),
                    69999);
        } else {
            loadAccount(true);
        }
    }

    private void initViews() {
        headPictureView = findViewById(R.id.account_head_picture);
        nicknameView = findViewById(R.id.account_nickname);
        nameView = findViewById(R.id.account_name);
        centerBtnLayout = findViewById(R.id.account_center_btn_layout);
        // FIRST_STRONG_LTR takes the direction from the first strong character and falls back to
        // left-to-right, so a name with no strong characters, such as a phone number, stays
        // left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && nameView != null) {
            nameView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
        }

        aboutButton = findViewById(R.id.about_id);
        aboutButton.setOnClickListener(aboutClickListener);
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(R.string.hwid_account_center);
    }

    /**
     * Returns early when initViews has not run yet, since the head picture view is only found
     * there.
     */
    @Override
    public void showHeadPic(final String headPicUrl) {
        if (headPictureView == null) {
            HwIdLog.info(LOG_TAG, "mCustomHeadView is null err!", true);
            return;
        }
        Bitmap resizedBitmap = HeadPicUtil.getHeadPicture(this, headPicUrl);
        headPictureView.setImageBitmap(resizedBitmap);
    }

    private void setNickname(final String nickname) {
        // A null or empty nickname shows the not-set placeholder string instead of a blank line.
        nicknameView.setText(TextUtils.isEmpty(nickname) ? getString(R.string.CloudSetting_not_set_nickname) : nickname);
    }

    /**
     * A null name is ignored and leaves the current text; otherwise the display name from
     * DeviceUtils is passed through PhoneMaskUtils.formatPhone with masking on before it is shown.
     */
    private void setAccountName(final String accountName) {
        if (accountName != null) {
            String displayName = DeviceUtils.getDisplayName(CoreApplication.getAppContext(), accountName);
            nameView.setText(PhoneMaskUtils.formatPhone(displayName, true));
        }
    }

    @Override
    public void showUserCard(String nickname, String headPicUrl,
            String accountName) {
        setNickname(nickname);
        setAccountName(accountName);
        showHeadPic(headPicUrl);
        // The button layout is made visible only once a user card has been filled in.
        centerBtnLayout.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the about screen is left to the presenter, which was created with this
            // account's data.
            presenter.openAboutAccount();
            AnalyticsHelper.getInstance().reportEvent("HWID_CLK_ACTIVITY_ENTER_ABOUT", deviceId, "normal");
        }
    };

    /**
     * Code 0 is the same value that AboutAccountActivity sends as privacyType for its
     * user-agreement button.
     */
    private View.OnClickListener userAgreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = PrivacyPolicyActivity.createIntent(AccountCenterActivity.this, 0);
            startActivity(intent);
        }
    };

    /**
     * Code 16 is the same value that AboutAccountActivity sends for its notice button.
     */
    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = PrivacyPolicyActivity.createIntent(AccountCenterActivity.this, 16);
            startActivity(intent);
        }
    };

    /**
     * Used only by the plain agreement dialog, because the guardian variant hides this button.
     */
    private View.OnClickListener parentAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = PrivacyPolicyActivity.createIntent(AccountCenterActivity.this, 7);
            startActivity(intent);
        }
    };

    /**
     * Hides the keyboard on any focus change of the forget-password link, gained or lost;
     * passwordEditText is already set because showVerifyPasswordDialog assigns it before attaching
     * this listener.
     */
    private View.OnFocusChangeListener hideKeyboardFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(),
                    0);
        }
    };

    /**
     * The transformation is reapplied on both gain and loss of focus, while the focus styling is
     * set only on gain and is not undone on loss.
     */
    private View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Show the previous transformation method.
            setPasswordVisible(passwordEditText, displayPassView, passwordVisible);
            if (hasFocus) {
                passwordEditText.setBackground(getResources().getDrawable(
                        R.drawable.hwid_input_focus));
                passwordEditText.setTextColor(getResources().getColor(
                        R.color.cs_text_focus));
                passwordEditText.setHintTextColor(getResources().getColor(
                        R.color.item_select_hint_color));
            }
        }

    };

    /**
     * Flips the shared flag first so that setPasswordVisible and later focus changes both see the
     * new state.
     */
    protected View.OnClickListener eyeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordEditText, displayPassView, passwordVisible);
        }
    };

    /**
     * On focus the eye icon is redrawn to match the current visibility and its container takes the
     * focused background.
     */
    private View.OnFocusChangeListener eyeFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (passwordVisible) {
                    displayPassView.setBackgroundResource(R.drawable.hwid_ic_eye_open);
                } else {
                    displayPassView.setBackgroundResource(R.drawable.hwid_ic_eye_close);
                }
                displayPassLayout.setBackgroundResource(R.drawable.hwid_btn_eye_bg_focus);
            }
        }
    };

    /**
     * The close icon inside the agreement dialog: it clears the temporary account and then logs
     * out, the same as declining through the dialog button.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clear the temporary account
            AccountMemCache.getInstance(AccountCenterActivity.this).setTempAccount(null);
            presenter.logout();
        }
    };

    /**
     * Dismissing is switched back on before logout, because verifyPasswordListener switches it off
     * on the shared verify dialog; without that, Cancel could leave the dialog open.
     */
    private DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel dialog.
            if (dialog != null) {
                DialogHelper.setDialogDismissEnabled((Dialog) dialog, true);
            }
            // Clear the temporary account
            AccountMemCache.getInstance(AccountCenterActivity.this).setTempAccount(null);
            presenter.logout();
        }
    };

    private View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the reset flow with ForgetData built for this activity and the fixed value
            // "7000000", then reports the click.
            Intent intent = HelpResetComplainActivity.buildIntent(ForgetData.create(AccountCenterActivity.this, "7000000"));
            startActivity(intent);
            AnalyticsHelper.getInstance().reportEvent("HWID_CLICK_FORGET_PWD", deviceId, "normal");
        }
    };

    /**
     * Accepts the update directly, with no password check; only the plain agreement dialog uses
     * it.
     */
    private DialogInterface.OnClickListener agreeNewPolicyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            presenter.updateUserAgreements();
        }
    };

    /**
     * In the guardian flow, agreeing only opens the password dialog; the update itself is sent
     * from onVerifySuccess.
     */
    private DialogInterface.OnClickListener updatePolicyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            showVerifyPasswordDialog();
        }
    };

    private DialogInterface.OnClickListener verifyPasswordListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwIdLog.info(LOG_TAG, "mChildVerifyPwdAgreeListener", true);
            // stay dialog if password is wrong
            if (dialog != null) {
                // Keeps the dialog on screen while the password is checked, so that onVerifyFailed
                // can show the error in place and onVerifySuccess closes it explicitly.
                DialogHelper.setDialogDismissEnabled((Dialog) dialog, false);
            }
            // userId and userAccount here hold the guardian's values, copied by
            // setGuardianInfo(UserInfo).
            presenter.verifyPassword(userId, userAccount, passwordEditText.getText().toString());
        }
    };

    private void requestData() {
        presenter.loadUserInfo();
    }

    /**
     * needRequestIntent is false after a QR login, because handleIntent then performs the fetch
     * (see onActivityResult); the login account is re-read from the cache for each constructor
     * argument.
     */
    private void loadAccount(final boolean needRequestIntent) {
        initViews();
        if (AccountMemCache.getInstance(this).getLoginAccount() != null) {
            HwIdLog.info(LOG_TAG, "has account ", true);
            presenter = new AccountCenterPresenter(
                    AccountMemCache.getInstance(this).getLoginAccount(),
                    AccountMemCache.getInstance(getApplicationContext()).getCurrentUserInfo(),
                    new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()),
                    AccountMemCache.getInstance(this).getLoginAccount().getAccountName(),
                    AccountMemCache.getInstance(this).getLoginAccount().getServiceToken(),
                    AccountMemCache.getInstance(this).getLoginAccount().getSiteId(),
                    this);
            // Shows the cached account name at once, before any user card arrives from the
            // presenter.
            setAccountName(AccountMemCache.getInstance(this).getLoginAccount().getAccountName());
            presenter.handleIntent(getIntent());
            // Also hands the presenter to the basePresenter field inherited from Base20Activity.
            basePresenter = presenter;

            // The logout button asks for confirmation; only the positive button logs out and
            // reports the event, and the empty negative handler just lets the dialog close.
            logoutButton = findViewById(R.id.logout_id);
            if (logoutButton != null) {
                logoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = DialogHelper.createAlertBuilder(AccountCenterActivity.this,
                                R.string.hwid_logout_ok, null, false);
                        builder.setNegativeButton(R.string.CS_check_identity_btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.setPositiveButton(R.string.CS_quit_hwid,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        presenter.logout();
                                        AnalyticsHelper.getInstance()
                                                .reportEvent("HWID_CLK_LOGOUT", deviceId,
                                                        "normal");
                                    }
                                });
                        AccountCenterActivity.this.dismissPendingDialog();
                        AccountCenterActivity.this.setPendingDialog(builder.show());
                    }
                });
            }
            if (needRequestIntent) {
                requestData();
            }
        } else {
            // Reached after a QR login returns RESULT_OK with still no cached account, in which
            // case QR login is started again.
            HwIdLog.info(LOG_TAG, "has no account", true);
            loginPending = true;
            startActivityForResult(LoginByQRActivity.buildLoginIntent("", ""),
                    69999);
        }
    }

    /**
     * Uses the clearing variant of the login intent; its result is handled by the same
     * request-code branch in onActivityResult.
     */
    @Override
    public void onPasswordRequired() {
        loginPending = true;
        startActivityForResult(LoginByQRActivity.buildLoginIntentAndClear("", ""),
                69999);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK rebuilds the presenter from the new login; its handleIntent fetches the user
        // info from the server. Any other result, including cancel, closes the screen.
        if (requestCode == 69999) {
            // Cleared before the result is handled so that a later onResume may close the screen
            // if the account is still missing.
            loginPending = false;
            if (resultCode == RESULT_OK) {
                presenter = null;
                loadAccount(false);
            } else {
                finish();
            }
        }
    }

    /**
     * A null or empty state shows nothing; "2" takes the guardian path, and any other non-empty
     * value shows the plain agreement dialog.
     */
    @Override
    public void showAgreementUpdate(String userState) {
        if (!TextUtils.isEmpty(userState)) {
            if ("2".equals(userState)) {
                showAgreementUpdate();
            } else {
                showAgreementUpdateDialogBody();
            }
        }
    }

    private void showAgreementUpdate() {
        // These fields start as empty strings, which pass this check. They become null only when
        // setGuardianInfo(UserInfo) copied null guardian values, and then the user is sent to
        // QR login.
        if (userId != null && userAccount != null) {
            showGuardianAgreementDialog();
        } else {
            switchToQrLogin();
        }
    }

    @Override
    public void onVerifySuccess() {
        HwIdLog.info(LOG_TAG, "updateAgreement", true);
        // Dismissing is re-enabled before dismiss() because verifyPasswordListener disabled it for
        // this dialog.
        DialogHelper.setDialogDismissEnabled(verifyDialog, true);
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
        }
        // Sends the agreement update only after the guardian's password has been accepted.
        presenter.updateUserAgreements();
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void showAgreementUpdateDialogBody() {
        LayoutInflater factory = LayoutInflater.from(this);
        View updateAgreementDialog = factory.inflate(R.layout.hwid_layout_agreement_update_dialog,
                null);

        ImageView cancelBtn = updateAgreementDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(cancelClickListener);

        Button userAgreement = updateAgreementDialog.findViewById(R.id.hwid_user_agreement);
        Button noticeStagement = updateAgreementDialog
                .findViewById(R.id.hwid_notice_stagement);
        Button parentAgree = updateAgreementDialog
                .findViewById(R.id.hwid_parent_agree);
        userAgreement.setOnClickListener(userAgreementClickListener);
        noticeStagement.setOnClickListener(noticeClickListener);
        parentAgree.setOnClickListener(parentAgreeClickListener);
        AlertDialog.Builder builder = DialogHelper.createAlertBuilder(this,
                0, null, true);
        builder.setView(updateAgreementDialog);
        builder.setNegativeButton(R.string.CS_agree_new_policy, agreeNewPolicyListener);
        builder.setPositiveButton(R.string.CS_check_identity_btn_cancel, cancelDialogListener);
        dismissPendingDialog();
        this.setPendingDialog(builder.show());
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void showGuardianAgreementDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View updateAgreementDialog = factory.inflate(R.layout.hwid_layout_agreement_update_dialog,
                null);

        ImageView cancelBtn = updateAgreementDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(cancelClickListener);

        Button userAgreement = updateAgreementDialog.findViewById(R.id.hwid_user_agreement);
        Button noticeStagement = updateAgreementDialog
                .findViewById(R.id.hwid_notice_stagement);
        Button parentAgree = updateAgreementDialog
                .findViewById(R.id.hwid_parent_agree);
        userAgreement.setOnClickListener(userAgreementClickListener);
        noticeStagement.setOnClickListener(noticeClickListener);
        parentAgree.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogHelper.getAlertDialogTheme(this))
                .setView(updateAgreementDialog)
                .setPositiveButton(R.string.CS_check_identity_btn_cancel,
                        cancelDialogListener)
                .setNegativeButton(R.string.CS_agree_new_policy, updatePolicyListener);

        dismissPendingDialog();
        this.setPendingDialog(builder.show());
    }

    /**
     * Each call inflates a new layout and overwrites the shared view fields that the listeners and
     * error helpers use; the prompt shows userId, which holds the guardian's id, masked and
     * grouped with spaces.
     */
    private void showVerifyPasswordDialog() {
        View verifyPasswordDialog = View.inflate(this,
                R.layout.hwid_check_guardian_pwd, null);
        passwordEditText = verifyPasswordDialog
                .findViewById(R.id.input_password);
        displayPassLayout = verifyPasswordDialog
                .findViewById(R.id.display_pass_layout2);
        displayPassView = verifyPasswordDialog
                .findViewById(R.id.display_pass2);
        passwordEditText.setOnFocusChangeListener(passwordFocusListener);
        errorTipView = verifyPasswordDialog.findViewById(R.id.error_tip);

        displayPassView.setOnClickListener(eyeClickListener);
        displayPassView.setOnFocusChangeListener(eyeFocusListener);
        displayPassView.setBackgroundResource(R.drawable.hwid_ic_eye_close);

        userNameView = verifyPasswordDialog
                .findViewById(R.id.user_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && userNameView != null) {
            userNameView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
        }
        String phoneNumber = PhoneMaskUtils.formatPhoneWithSeparator(userId, true, " ");
        String prompt = getString(R.string.hwid_string_input_password_to_verify_guardian_indentity,
                phoneNumber);
        if (userNameView != null) {
            userNameView.setText(prompt);
        }
        TextView forgetPwd = verifyPasswordDialog.findViewById(R.id.forget_pwd_btn);
        forgetPwd.setOnClickListener(forgetPasswordClickListener);
        forgetPwd.setOnFocusChangeListener(hideKeyboardFocusListener);
        DialogHelper.setAccessibilityText(forgetPwd, getString(R.string.CS_forget_password));

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                DialogHelper.getAlertDialogTheme(this))
                .setView(verifyPasswordDialog)
                .setNegativeButton(android.R.string.cancel, cancelDialogListener)
                .setPositiveButton(android.R.string.ok, verifyPasswordListener);
        builder.setTitle(getString(R.string.hwid_string_verify_password_title));

        // Assigned directly, not through setPendingDialog, so onVerifySuccess() can find and
        // close this dialog after verification.
        verifyDialog = builder.create();
        DialogHelper.applyDialogStyle(verifyDialog);
        DialogHelper.setDialogFlags(verifyDialog);
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.setCancelable(false);
        DialogHelper.applyDialogStyle(verifyDialog);
        verifyDialog.show();
        // The positive button is read after show(), because an AlertDialog's buttons exist only
        // once it is shown; it starts disabled so an empty password cannot be submitted.
        final Button confirmButton = verifyDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmButton.setEnabled(false);

        passwordEditText.requestFocus();

        new SimpleTextWatcher(passwordEditText) {
            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                    int before, int count) {
                super.onTextChanged(charSequence, start, before, count);

                // Enables confirm only for a non-empty field; for example, typing "a" enables it
                // and deleting that character disables it again, and every edit also hides any
                // error tip.
                if (passwordEditText != null
                        && !TextUtils.isEmpty(passwordEditText.getText()
                        .toString())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
                hideErrorTip();
            }
        };
    }

    /**
     * A null or empty message is passed to the parameter's setError and the method returns without
     * styling; otherwise the styling goes to the passwordEditText field, which is the same view
     * onVerifyFailed passes in.
     */
    private void showPasswordError(final String errorInfo,
            EditText passwordEditText) {
        if (errorTipView == null) {
            HwIdLog.warn(LOG_TAG, "setError view == null", true);
            return;
        }
        if (errorInfo == null || errorInfo.isEmpty()) {
            passwordEditText.setError(errorInfo);
            return;
        }
        this.passwordEditText.setTextColor(getResources().getColor(R.color.cs_text_focus));
        this.passwordEditText.setBackgroundResource(R.drawable.hwid_input_error);
        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setText(errorInfo);
    }

    /**
     * Only hides the tip; the error background and text color set by showPasswordError stay until
     * focus changes restyle the field.
     */
    private void hideErrorTip() {
        if (errorTipView == null || passwordEditText == null) {
            HwIdLog.warn(LOG_TAG, "setError view == null", true);
            return;
        }
        if (errorTipView.getVisibility() == View.VISIBLE) {
            errorTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when no login account is cached at resume, unless a QR login is still
        // running: its result decides.
        if (!loginPending && null == AccountMemCache.getInstance(this).getLoginAccount()) {
            HwIdLog.info(LOG_TAG, "no account", true);
            finish();
        }
    }

    @Override
    public void onVerifyFailed() {
        // 密码错误 password one input mistake
        String passwordError = getString(R.string.hwid_password_error);
        showPasswordError(passwordError, passwordEditText);
        HwIdLog.info(LOG_TAG, "showAccountPwdErrorTip", true);
    }

    @Override
    public void setGuardianInfo(UserInfo userInfo) {
        // A null userInfo leaves the fields unchanged; otherwise both are replaced, even with null
        // values.
        if (userInfo != null) {
            userId = userInfo.getGuardianUserId();
            userAccount = userInfo.getGuardianAccount();
        }
    }

    /**
     * Shows a long toast, then does the same teardown as the cancel buttons: clears the temporary
     * account and logs out.
     */
    public void switchToQrLogin() {
        DialogHelper.showToast(this, getString(R.string.cs_login_by_qr), Toast.LENGTH_LONG);
        // Clear the temporary account
        AccountMemCache.getInstance(this).setTempAccount(null);
        presenter.logout();
    }

    /**
     * Swapping the transformation method can move the caret, so its position is saved first, but
     * only when the field has focus, and restored if still within the text; for example, a caret
     * at 3 in "abcdef" stays at 3, while start stays -1 for an unfocused field and nothing is
     * restored.
     */
    public static void setPasswordVisible(EditText editText,
            ImageView displayPass, boolean visible) {
        int start = -1;
        if (editText.hasFocus()) {
            start = editText.getSelectionStart();
        }
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        if (start > -1) {
            String text = editText.getText().toString();
            if (start <= text.length()) {
                editText.setSelection(start);
            }
        }
        if (displayPass != null) {
            if (visible) {
                displayPass.setBackgroundResource(R.drawable.hwid_ic_eye_open);
            } else {
                displayPass.setBackgroundResource(R.drawable.hwid_ic_eye_close);
                // The closed-eye icon is dimmed to an alpha of 50 out of 255.
                displayPass.getBackground().setAlpha(50);
            }
        }
    }

}
