/*
 * Text view whose alpha tracks touch and enable state. Once setOnTouchListenerWithAlpha has stored
 * a pressed alpha and registered the view as its own listener, touch-down shows that alpha and
 * touch-up or cancel restores 1.0. setEnabled forces 0.2 when disabled and 1.0 when enabled.
 */
package com.huawei.hwid.cloudsettings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MyChangeAlphaRightTextView extends TextView implements View.OnTouchListener {
    private float pressedAlpha = 0.5f;

    public MyChangeAlphaRightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyChangeAlphaRightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChangeAlphaRightTextView(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling sets 1.0 even if a press is still in progress, so a held finger loses the
        // dimmed look.
        if (!enabled) {
            this.setAlpha(0.2f);
        } else {
            this.setAlpha(1f);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListenerWithAlpha(float alpha) {
        this.pressedAlpha = alpha;
        this.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.setAlpha(1.0f);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setAlpha(pressedAlpha);
        }
        // Not consuming the event lets click and long-press handling continue normally.
        return false;
    }
}
