/*
 * Gives a text view press feedback only after setOnTouchListenerWithAlpha runs, because that call
 * both sets the pressed alpha and installs the view as its own touch listener. Enable state
 * separately drives alpha to 0.2 or 1.0.
 */
package com.huawei.hwid.cloudsettings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Text view that dims to pressedAlpha on touch-down and restores full opacity on touch-up or
 * cancel.
 */
public class MyChangeAlphaTextView extends TextView implements View.OnTouchListener {

    private float pressedAlpha = 0.5f;

    public MyChangeAlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyChangeAlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChangeAlphaTextView(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, up and cancel change alpha. Move and other actions leave the current value,
        // so dragging off the view keeps it dimmed until up or cancel arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setAlpha(pressedAlpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.setAlpha(1.0f);
        }

        return false;
    }

    /**
     * Calling this again replaces the stored alpha and re-registers the same listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListenerWithAlpha(float alpha) {
        this.pressedAlpha = alpha;
        this.setOnTouchListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            this.setAlpha(0.2f);
        } else {
            this.setAlpha(1f);
        }
    }

}
