/*
 * Hosts a JumpActivityDelegate chosen by name from an Intent extra. onCreate styles the window,
 * fetches the delegate from JumpDelegateCenter and calls its onCreate. When no delegate is found,
 * the activity finishes at once with RESULT_FIRST_USER. Results of activities started later go to
 * the delegate first, and onDestroy is passed on to it.
 */
package com.huawei.hms.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.account.JumpActivityDelegate;
import app.account.JumpDelegateCenter;
import app.account.Logger;
import app.account.SdkInfo;

public class JumpActivity extends Activity {
    private JumpActivityDelegate delegate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, because requestWindowFeature is only accepted before
        // that.
        setupWindow(this);
        if (!resolveDelegate()) {
            setResult(RESULT_FIRST_USER);
            Logger.info("JumpActivity", "Call finish.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A true return means the delegate handled the result. Otherwise the code and data become
        // this activity's result, and the isFinishing check avoids finishing a second time.
        if ((delegate == null || !delegate.onActivityResult(this, requestCode, resultCode, data)) && !isFinishing()) {
            setResult(resultCode, data);
            Logger.info("JumpActivity", "Call finish.");
            finish();
        }
    }

    @Override
    public void finish() {
        Logger.info("JumpActivity", "Enter finish.");
        super.finish();
    }

    private boolean resolveDelegate() {
        boolean result = false;
        Intent intent = getIntent();

        if (intent == null) {
            Logger.error("JumpActivity", "Must not pass in a null intent.");
            return false;
        }

        String delegateName;
        try {
            // Guarded because unpacking the extras can throw, and any exception is treated as
            // having no delegate.
            delegateName = intent.getStringExtra("intent.extra.hms.core.DELEGATE_NAME");
        } catch (Exception e) {
            Logger.debugWithThrowable("JumpActivity", "Exception when calling 'intent.getStringExtra'.", e);
            return false;
        }

        // A null or empty name, or a name JumpDelegateCenter does not return a delegate for,
        // leaves result false and delegate null.
        if (TextUtils.isEmpty(delegateName)) {
            Logger.error("JumpActivity", "Must not pass in a null or empty delegate.");
        } else {
            delegate = JumpDelegateCenter.getInstance().getDelegate(delegateName);
            if (delegate != null) {
                delegate.onCreate(this);
                result = true;
            }
        }
        return result;
    }

    private static void setupWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status flag and the floating call are applied only when
        // SdkInfo.Version.sdkInt is at least 9.
        if (SdkInfo.Version.sdkInt >= 9) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setHwFloating(window, true);
        }
    }

    private static void setHwFloating(Window window, boolean floating) {
        try {
            // Looked up by reflection because setHwFloating is not a standard Window method. Where
            // it is absent, the exception is only logged and onCreate goes on.
            Method method = window.getClass().getMethod("setHwFloating", boolean.class);
            method.invoke(window, floating);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.errorWithThrowable("JumpActivity", "Failed to call Window.setHwFloating().", e);
        }
    }
}
