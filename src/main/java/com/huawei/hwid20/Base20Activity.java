/*
 * Turns the presenter's view callbacks into screen actions: it shows or hides progress, routes
 * errors to a result handler, passes results back to the caller and starts next screens for a
 * result. It also tracks at most one pending dialog, which subclasses set and dismiss.
 */
package com.huawei.hwid20;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwid.ui.common.BaseActivity;

import app.account.AccountPresenter;
import app.account.ActivityCallback;

/**
 * Base of the account screens driven by a presenter: the presenter's view callbacks (wait,
 * error, result, next screen) and the one pending dialog the screen keeps.
 */
public abstract class Base20Activity extends BaseActivity implements ActivityCallback {
    protected AccountPresenter basePresenter;

    private AlertDialog pendingDialog;

    @Override
    public void onBundleReceived(Bundle bundle) {
        // Every bundle delivered here is handled as an error, by a new ResultHandler bound to this
        // screen.
        new ResultHandler(this).onError(bundle);
    }

    @Override
    public void showProgress() {
        showProgressDialog(null);
    }

    @Override
    public void hideProgress() {
        dismissRequestProgressDialog();
    }

    @Override
    public void onResultCode(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        // The result is set before finishing so that the caller receives it.
        finish();
    }

    @Override
    public void onResultIntent(int requestCode, Intent intent) {
        startActivityForResult(intent, requestCode);
    }

    public void dismissPendingDialog() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        // The reference is cleared even when the dialog was already closed, so a second dismiss
        // does nothing.
        pendingDialog = null;
    }

    public void setPendingDialog(AlertDialog dialog) {
        pendingDialog = dialog;
        // The dialog is also registered as a managed dialog of the base activity.
        addManagedDialog(dialog);
    }
}
