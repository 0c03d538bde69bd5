/*
 * Adjusts its own alpha from touch and enable state. setOnTouchListenerWithAlpha stores the
 * pressed level and registers the view as its own touch listener. onTouch then switches between
 * that level and full opacity, and setEnabled overrides alpha on every enable change.
 */
package com.huawei.hwid.cloudsettings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Text view that dims to a chosen alpha while pressed, once setOnTouchListenerWithAlpha has been
 * called, and fades to 0.2 when disabled.
 */
public class MyChangeAlphaLeftTextView extends TextView implements View.OnTouchListener {

    /**
     * Alpha used while a finger is down; it stays 0.5 unless setOnTouchListenerWithAlpha replaces
     * it.
     */
    private float pressedAlpha = 0.5f;

    public MyChangeAlphaLeftTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyChangeAlphaLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChangeAlphaLeftTextView(Context context) {
        super(context);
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
        // Returning false leaves the event unconsumed, so the view's normal handling, such as
        // click dispatch, still runs after the alpha change.
        return false;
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

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view gets no OnTouchListener callbacks, so onTouch cannot override this 0.2
        // until the view is enabled again.
        if (!enabled) {
            this.setAlpha(0.2f);
        } else {
            this.setAlpha(1f);
        }
    }

}
