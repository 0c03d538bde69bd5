/*
 * Makes an Activity whose creation, resources, assets, theme and base context all pass through an
 * ActivityDelegate made for it in the constructor. onCreate runs the framework setup before
 * telling the delegate. Each getter hands the framework's own value to the delegate and returns
 * whatever the delegate gives back.
 */
package com.huawei.hmf.orb.dexloader;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import app.account.ActivityDelegate;
import app.account.DelegateHost;

public class ExposedActivity extends Activity implements DelegateHost {
    ActivityDelegate delegate;

    public ExposedActivity() {
        delegate = ActivityDelegate.create(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onActivityCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        return delegate.wrapResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        return delegate.wrapAssets(super.getAssets());
    }

    @Override
    public Resources.Theme getTheme() {
        return delegate.wrapTheme(super.getTheme());
    }

    @Override
    public Context getBaseContext() {
        return delegate.wrapBaseContext(super.getBaseContext());
    }

}
