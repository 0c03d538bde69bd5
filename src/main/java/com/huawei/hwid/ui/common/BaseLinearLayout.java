/*
 * LinearLayout that, once its children are inflated from XML, sets the edit-text background
 * drawable unless DeviceUtils reports the new UI. All three constructors pass straight to
 * LinearLayout, and layouts built in code never get onFinishInflate, so they keep their default
 * background.
 */
package com.huawei.hwid.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.hwid.R;

import app.account.DeviceUtils;

public class BaseLinearLayout extends LinearLayout {
    public BaseLinearLayout(Context context) {
        super(context);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onFinishInflate (){
        super.onFinishInflate();
        if(!DeviceUtils.isNewUi()){
            setBackgroundResource(R.drawable.cs_edittext_background);
        }
    }
}
