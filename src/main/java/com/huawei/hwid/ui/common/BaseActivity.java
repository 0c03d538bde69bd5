/*
 * Abstract base for activities that ties together shared dialog, intent and account-callback
 * handling. onCreate reads the logged-in account from the memory cache, registers an observer that
 * refreshes it on code 1003, and finishes at once if the launch intent's extras cannot be read;
 * onDestroy dismisses tracked dialogs and unregisters the observer. A single progress dialog is
 * built lazily, tracked in the managed list and shown or dismissed around requests. The inner
 * ResultHandler maps callback bundles to dismissing that dialog or showing error dialogs and
 * toasts. startActivityForResult, which startActivity also goes through, blocks a second same-task
 * launch until onActivityResult arrives.
 */
package com.huawei.hwid.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid20.SafeIntent;
import com.huawei.hwid20.login.loginbyqr.LoginByQRActivity;

import java.util.ArrayList;

import app.account.AccountMemCache;
import app.account.AuthCallbackBase;
import app.account.CountObserver;
import app.account.DataAnalyseUtil;
import app.account.DeviceUtils;
import app.account.DialogHelper;
import app.account.ErrorHandler;
import app.account.HwIdLog;
import app.account.NotifierManager;

public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    private int titleResId = 0;

    private int themeResId = 0;

    /**
     * When true, a success callback, or a failure bundle flagged isRequestSuccess, dismisses the
     * progress dialog.
     */
    private boolean finishOnSuccess = true;
    /**
     * Dialogs registered through addManagedDialog; dismissed together on destroy and before a new
     * error dialog is shown. Additions lock on the list itself.
     */
    private ArrayList<Dialog> managedDialogs = new ArrayList<Dialog>();
    /**
     * True while a same-task launch awaits onActivityResult; during that time further same-task
     * launches are dropped silently.
     */
    protected boolean activityResultPending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = AccountMemCache.getInstance(getApplicationContext()).getLoginAccount();
        NotifierManager.getInstance().registerObserver(memObserver);
        // super.onCreate has already run, so finishing here still leaves the observer registered
        // until onDestroy unregisters it.
        if (hasInvalidIntent()) {
            finish();
        } else {
            DialogHelper.applyTheme(this);
        }
    }

    private boolean hasInvalidIntent() {
        boolean hasInvalidIntent = false;
        // Probes the raw intent rather than the SafeIntent wrapper that getIntent installs. A null
        // intent also counts as invalid, because the NullPointerException is caught too.
        Intent intent = super.getIntent();
        try {
            // reading any extra fails if the intent's extras cannot be unparcelled
            intent.getStringExtra("ANYTHING");
        } catch (Exception e) {
            hasInvalidIntent = true;
        }
        return hasInvalidIntent;
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (intent != null && !(intent instanceof SafeIntent)) {
            intent = new SafeIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HwIdLog.info(TAG, "onResume", true);
    }

    /**
     * Null dialogs are ignored; the list is not checked for duplicates, so adding the same dialog
     * twice keeps two entries.
     */
    public void addManagedDialog(Dialog dialog) {
        if (dialog != null) {
            synchronized (managedDialogs) {
                HwIdLog.info(TAG, "mManagedDialogList.size = " + managedDialogs.size(), true);
                managedDialogs.add(dialog);
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissManagedDialogs();
        NotifierManager.getInstance().unregisterObserver(memObserver);
        super.onDestroy();
    }

    public void dismissManagedDialogs() {
        DialogHelper.dismissDialogs(managedDialogs);
    }

    /**
     * Keeps one dialog per activity. The first call builds it, using DialogHelper's theme only
     * when that theme is non-zero and isOverseaUniversal holds, and registers it as managed. Later
     * calls only update the message and show the dialog if hidden. A null or empty message falls
     * back to the loading string, and nothing is shown while the activity is finishing.
     */
    public synchronized void showProgressDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.CloudSetting_loading);
        }

        int theme = DialogHelper.getThemeResId(this);

        if (progressDialog == null) {
            if (theme != 0 && DataAnalyseUtil.isOverseaUniversal()) {
                progressDialog = new ProgressDialog(this, theme) {
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        // Key presses go to handleProgressKey first; the dialog's own handling
                        // runs only when it returns false.
                        return BaseActivity.this.handleProgressKey(keyCode, event)
                                || super.onKeyDown(keyCode, event);
                    }
                };
            } else {
                progressDialog = new ProgressDialog(this) {
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        return BaseActivity.this.handleProgressKey(keyCode, event)
                                || super.onKeyDown(keyCode, event);
                    }
                };
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);

            addManagedDialog(progressDialog);
        } else {
            HwIdLog.debug(TAG, "mProgressDialog != null", true);
        }

        HwIdLog.debug(TAG, "this.isFinishing():" + this.isFinishing(), true);
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.setMessage(message);
            DialogHelper.prepareDialog(progressDialog);
            progressDialog.show();
        }
    }

    /**
     * Search is always consumed. With finishOnBack false, Back is consumed and other keys pass
     * through; with it true, every non-Search key finishes the activity and returns false, so the
     * dialog still handles the key.
     */
    private boolean handleProgressKey(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            return true;
        }
        if ((KeyEvent.KEYCODE_BACK == keyCode && !finishOnBack)) {
            return true;
        } else if (finishOnBack) {
            finish();
        }
        return false;
    }

    /**
     * Does nothing once the activity is finishing. After a dismiss the field is cleared, so the
     * next showProgressDialog builds a new dialog; an existing but hidden dialog is kept for
     * reuse.
     */
    public synchronized void dismissRequestProgressDialog() {
        HwIdLog.info(TAG, "dismissRequestProgressDialog", true);
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        int theme = DialogHelper.getThemeResId(this);
        if (theme != 0) {
            setTheme(theme);
        }
        if (DialogHelper.useActionBar || titleResId == 0 || themeResId == 0) {
            try {
                super.setContentView(layoutResID);
            } catch (IllegalStateException e) {
                HwIdLog.error(TAG, "illegalStateException :", true);
            } catch (Exception e) {
                HwIdLog.error(TAG, "exception :", true);
            }
            if (DialogHelper.useActionBar) {
                try {
                    ActionBar actionBar = getActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
                        if (titleResId != 0) {
                            actionBar.setTitle(titleResId);
                        }
                    }
                } catch (RuntimeException e) {
                    HwIdLog.warn(TAG, "exception", true);
                } catch (Exception e) {
                    HwIdLog.warn(TAG, "exception", true);
                }
            }
        }
        else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * Skips the theme and action bar setup of setContentView and lets inflation errors propagate.
     */
    public void setContentViewRaw(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is always consumed, even when homeAsUp is false and no back navigation
        // happens.
        if (item.getItemId() == android.R.id.home) {
            if (homeAsUp) {
                onBackPressed();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected HwAccount account;

    /**
     * Code 1003 reloads account from the cache; other codes are ignored.
     */
    private CountObserver memObserver = new CountObserver() {
        @Override
        public void onCountChanged(int code) {
            if (1003 == code) {
                HwIdLog.info(TAG, "----memObserver", true);
                account = AccountMemCache.getInstance(getApplicationContext()).getLoginAccount();
            }
        }
    };

    /**
     * Callback bound to this activity: success dismisses the progress dialog, and errors go
     * through handleFailMessage. Null bundles are ignored on both paths.
     */
    public class ResultHandler extends AuthCallbackBase {
        public ResultHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            if (bundle != null) {
                HwIdLog.info(TAG, "dispose Success msg ", true);
                if (finishOnSuccess) {
                    dismissRequestProgressDialog();
                }
            }
        }

        @Override
        public void onError(Bundle bundle) {
            if (bundle != null) {
                handleFailMessage(context, bundle);
            }
        }

        /**
         * If ErrorHandler reports the account frozen, the method returns without dismissing the
         * progress dialog. Otherwise it dismisses it and starts the QR login screen with request
         * code 69999, a launch the single-pending guard drops if another same-task result is
         * awaited.
         */
        protected void handleStFailure(Context context, Bundle bundle) {
            HwIdLog.info(TAG, "handle ST failed:", true);
            boolean accountFrozen = ErrorHandler.isAccountFrozen(context, bundle);
            if (accountFrozen) {
                HwIdLog.info(TAG, "show accountfrozen dialog", true);
                return;
            }
            dismissRequestProgressDialog();
            Intent intent = LoginByQRActivity.buildLoginIntent("", "");
            startActivityForResult(intent, 69999);
        }

        /**
         * Chooses a reaction by error code and returns a builder, or null when there is nothing to
         * show. All branches except 4099 dismiss the progress dialog first. Unknown codes get the
         * generic unable-to-get-data alert, while 70002044 gets a fail dialog with the status
         * reason.
         */
        private AlertDialog.Builder buildErrorDialog(Context context, Bundle bundle,
                                                     ErrorStatus errorStatus) {
            AlertDialog.Builder builder = null;
            int errorCode = errorStatus.getErrorCode();
            String errorDesc = errorStatus.getErrorReason();

            boolean finishActivity = bundle.getBoolean("finishActivity", false);
            // 1007 yields no builder and only toasts the network error, unless the bundle sets
            // ShowNoNetDialog to false.
            if (1007 == errorCode) {
                dismissRequestProgressDialog();
                boolean showNoNetDlg = bundle.getBoolean("ShowNoNetDialog", true);
                if (showNoNetDlg) {
                    DialogHelper.showToast(context, getString(R.string.CS_network_connect_error),
                            1);
                }
            } else if (4098 == errorCode
                    || 3008 == errorCode) {
                dismissRequestProgressDialog();
                builder = DialogHelper.buildErrorDialog(context, 0, errorDesc, finishActivity);
            } else if (4097 == errorCode) {
                dismissRequestProgressDialog();
                builder = DialogHelper.buildAlertDialog(context,
                        R.string.CS_ERR_for_unable_get_data, 0, finishActivity);
            } else if (4099 == errorCode) {
                // The frozen check or the QR login replaces any dialog here, so the builder stays
                // null.
                handleStFailure(context, bundle);
            } else if (70002076 == errorStatus.getErrorCode()) {
                dismissRequestProgressDialog();
                builder = DialogHelper.buildOverloadDialog(context);
            } else if (7009999 == errorStatus.getErrorCode()) {
                dismissRequestProgressDialog();
                builder = DialogHelper.buildAlertDialog(context,
                        bundle.getString("errorDesc", ""), "",
                        context.getString(R.string.CS_i_known), null);
            } else if (70002083 == errorStatus.getErrorCode()) {
                dismissRequestProgressDialog();
                builder = DialogHelper.buildAlertDialog(context,
                        context.getString(R.string.hwid_overload_retrieve), "",
                        context.getString(R.string.hwid_string_ok), null);
            } else if (70008800 == errorStatus.getErrorCode()) {
                dismissRequestProgressDialog();
                // Unlike the other branches, this alert always passes true for finishing instead
                // of the bundle's finishActivity.
                builder = DialogHelper.buildAlertDialog(context,
                        R.string.hwid_risk_refuse_req, 0,
                        true);
            } else {
                dismissRequestProgressDialog();
                if (70002044 == errorCode) {
                    builder = DialogHelper.buildFailDialog(context, errorDesc, finishActivity);
                } else {
                    builder = DialogHelper.buildAlertDialog(context,
                            R.string.CS_ERR_for_unable_get_data, 0, finishActivity);
                }
            }
            return builder;
        }

        /**
         * Without a requestError parcelable, every managed dialog, the progress one included, is
         * still dismissed but nothing new is shown. A built dialog is shown and tracked so
         * onDestroy dismisses it.
         */
        private void handleRequestError(Context context, Bundle bundle) {
            AlertDialog.Builder builder = null;
            ErrorStatus errorStatus = bundle.getParcelable("requestError");
            if (errorStatus != null) {
                builder = buildErrorDialog(context, bundle, errorStatus);
            }

            dismissManagedDialogs();
            if (builder != null) {
                addManagedDialog(builder.show());
            }
        }

        /**
         * An error callback whose bundle says isRequestSuccess is treated like a success;
         * otherwise the error display path runs.
         */
        private void handleFailMessage(Context context, Bundle bundle) {
            if (bundle != null) {
                boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
                HwIdLog.info(TAG, "dispose onFail msg  isRequestSuccess:" + isRequestSuccess,
                        true);
                if (isRequestSuccess) {
                    if (finishOnSuccess) {
                        dismissRequestProgressDialog();
                    }
                } else {
                    handleRequestError(context, bundle);
                }
            }
        }
    }

    /**
     * Read by handleProgressKey; while false, Back on the progress dialog is consumed.
     */
    private boolean finishOnBack = false;

    /**
     * Controls both the action bar up arrow and whether the home item calls onBackPressed.
     */
    private boolean homeAsUp = true;

    /**
     * The single lazily built progress dialog; only dismissRequestProgressDialog sets it back to
     * null.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Locks the activity, as the synchronized startActivityForResult does, so the pending flag
        // is reset and read under one lock.
        synchronized (this) {
            activityResultPending = false;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public synchronized void startActivityForResult(Intent intent, int requestCode) {
        // Only same-task launches are guarded: a call while one is pending returns without
        // starting anything or raising an error. Launches with FLAG_ACTIVITY_NEW_TASK never set or
        // check the flag.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            if (activityResultPending) {
                return;
            }
            activityResultPending = true;
        }
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // Nothing was started (no app takes the intent, for one): a same-task launch waits for
            // no result.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                activityResultPending = false;
            }
            throw e;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes plain starts through the guard with request code 0. A non-negative code asks for
        // a result, so these starts also set the pending flag, and a start while a result is
        // pending is dropped.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is logged and swallowed, so the activity
        // stays open.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            HwIdLog.error(TAG, "catch Exception throw by FragmentManager!", true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs when landscape is unsupported; no orientation change is made here.
        if (!DeviceUtils.isLandscapeSupported(this)) {
            HwIdLog.info(TAG, "not support land", true);
        }
    }
}
