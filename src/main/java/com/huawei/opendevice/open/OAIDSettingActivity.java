/*
 * Fills the settings screen from OpenDeviceManager: the OAID text and the limit-tracking switch,
 * whose changes are written straight back.
 */
package com.huawei.opendevice.open;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.account.Logger;
import app.account.OpenDeviceException;
import app.account.OpenDeviceManager;

import com.huawei.hwid.R;

/**
 * OAID settings: shows the device's OAID and the switch that limits tracking by it.
 */
public class OAIDSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oaid_setting);
        String oaid = "";
        try {
            oaid = OpenDeviceManager.getInstance().getOaid();
        } catch (OpenDeviceException e) {
            // A failed read is logged and the screen shows an empty identifier instead of closing.
            Logger.warn("OAIDSettingActivity", "OAID not read: " + e.getMessage());
        }
        ((TextView) findViewById(R.id.oaid_value)).setText(oaid);
        CompoundButton limit = findViewById(R.id.oaid_limit_tracking);
        // The stored state is set before the listener is attached, so showing it does not write it
        // back.
        limit.setChecked(OpenDeviceManager.getInstance().isTrackLimited());
        limit.setOnCheckedChangeListener((button, checked) -> OpenDeviceManager.getInstance().setTrackLimited(checked));
    }
}
