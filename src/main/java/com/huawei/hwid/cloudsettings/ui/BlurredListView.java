package com.huawei.hwid.cloudsettings.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.account.OverScrollListener;

public class BlurredListView extends ListView {
    private OverScrollListener overScrollListener;

    public BlurredListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOverScrollListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    /**
     * Passes each over-scroll position to the listener through onOverScrolled(scrollX, scrollY);
     * with no listener only the default handling runs.
     */
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (this.overScrollListener != null) {
            this.overScrollListener.onOverScrolled(scrollX, scrollY);
        }
    }
}
