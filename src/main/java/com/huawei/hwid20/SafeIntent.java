/*
 * Wraps a received intent so that reading its extras cannot crash the screen: each getter calls
 * the normal Intent getter and falls back to its default on any runtime exception.
 */
package com.huawei.hwid20;

import android.content.Intent;
import android.os.Bundle;

/**
 * An intent whose extra getters answer the default instead of throwing when the extras sent by
 * another app cannot be unparcelled.
 */
public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        // A null intent becomes an empty one, so every getter then returns its default.
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            // Null is also the answer for a missing extra, so callers cannot tell the two cases
            // apart.
            return null;
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (RuntimeException e) {
            // A bundle that fails to load gives null, as an intent with no extras does.
            return null;
        }
    }
}
