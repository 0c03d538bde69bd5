/*
 * Shows a self-service page as a QR code in a full-screen activity. Callers start it with
 * buildIntent, which carries a SelfServiceData parcelable under "servicedata". onCreate reads that
 * data back and finishes if the intent or the extra is missing. It then asks the data for a query
 * URL flagged with whether an account is cached. The title and tip come from the data's resource
 * ids, with the tip formatted around the data's URL, and the query URL is rendered as a 160x160
 * code.
 */
package com.huawei.hwid20.login.selfservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.hwid.R;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.Base20Activity;
import com.huawei.hwid20.selfservice.SelfServiceData;
import com.huawei.hwid20.util.RoundCornerImageView;

import app.account.AccountMemCache;
import app.account.DeviceUtils;
import app.account.HwIdLog;
import app.account.QrCodeGenerator;

public class HelpResetComplainActivity extends Base20Activity {
    private static String TAG = "HelpResetComplainActivity";
    private SelfServiceData selfServiceData = null;
    private TextView titleText = null;
    private TextView tipText = null;
    private RoundCornerImageView qrImage = null;

    /**
     * An implicit action intent restricted to the car package, so only activities in that package
     * can resolve it.
     */
    public static Intent buildIntent(SelfServiceData selfServiceData) {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwid.car");
        intent.setAction("com.huawei.hwid.ACTION_SELFSERVICE");
        intent.putExtra("servicedata", selfServiceData);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects it once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hwid_layout_selfservice_actiivty);
        titleText = findViewById(R.id.title_text);
        tipText = findViewById(R.id.self_tip);
        qrImage = findViewById(R.id.qr_image);
        Intent intent = getIntent();
        if (intent == null) {
            HwIdLog.info(TAG, "in HelpResetComplainActivity, intent is null", true);
            finish();
            return;
        }
        selfServiceData = intent.getParcelableExtra("servicedata");
        if (selfServiceData == null) {
            HwIdLog.info(TAG, "getParcelableExtra, exception finish", true);
            finish();
            return;
        }
        HwAccount account = AccountMemCache.getInstance(getApplicationContext()).getLoginAccount();
        // "1" when an account is logged in, "0" otherwise
        String loginFlag = "0";
        if (account != null) {
            loginFlag = "1";
        }
        String url = selfServiceData.buildQueryUrl(loginFlag);
        HwIdLog.info(TAG, "url = " + url, false);
        titleText.setText(getString(selfServiceData.getTitleResId()));
        // The tip string resource takes the data's URL as its format argument.
        tipText.setText(getString(selfServiceData.getTipResId(), selfServiceData.getUrl()));
        loadQrCode(url);
    }

    public void loadQrCode(String qrCodeUrl) {
        // Half the 320-pixel size used on the QR login screen.
        new QrCodeGenerator().generateQrCode(qrCodeUrl, 160, 160, qrImage);
    }

    @Override
    public void onResume() {
        HwIdLog.info(TAG, "onResume", true);
        super.onResume();
        DeviceUtils.refreshDisplay(this);
    }
}
