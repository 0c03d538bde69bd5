/*
 * EditText that reports AUTOFILL_TYPE_NONE from getAutofillType, so the Android autofill framework
 * treats it as not fillable. The one-argument constructor passes the application context instead
 * of the given one.
 */
package com.huawei.hwid.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextNoAutoFill extends EditText {
    private int autofillType = AUTOFILL_TYPE_NONE ;

    public EditTextNoAutoFill(Context context) {
        super(context.getApplicationContext());
    }

    public EditTextNoAutoFill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNoAutoFill(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getAutofillType(){
        return autofillType ;
    }
}
