/*
 * Shows the title and text for the agreement type passed in the intent. createIntent packs the
 * type and a country code; onCreate picks the title, and for supported agreement types it looks up
 * the version for this device's site and that country.
 */
package com.huawei.hwid20.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.hwid.R;
import com.huawei.hwid20.Base20Activity;

import app.account.AgreementManager;
import app.account.DeviceUtils;
import app.account.AgreementCodes;
import app.account.SiteCountryManager;

/**
 * Shows one agreement: extra "privacyType" names it ("0" user agreement, "16" privacy notice,
 * "7" parental consent, "18" open-source licences), "agreementCountryCode" the country whose
 * version applies.
 */
public class PrivacyPolicyActivity extends Base20Activity {
    public static Intent createIntent(Context context, int type) {
        // The type travels as a string because onCreate reads it with getStringExtra; the country
        // code is the one AgreementManager holds when the intent is built, not when the screen
        // opens.
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("privacyType", String.valueOf(type));
        intent.putExtra("agreementCountryCode", AgreementManager.getInstance(context).getCountryCode());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwid_privacy_policy);
        String type = getIntent().getStringExtra("privacyType");
        String countryCode = getIntent().getStringExtra("agreementCountryCode");
        ((TextView) findViewById(R.id.title)).setText(titleOf(type));
        // Supported types show their version and type "18" shows the licence text; any other type
        // leaves the content as the layout sets it.
        if (AgreementCodes.SUPPORTED_CODES.contains(type)) {
            String version = SiteCountryManager.getInstance().getAgreementCode(type, DeviceUtils.getSiteId(this),
                    countryCode);
            ((TextView) findViewById(R.id.agreement_content)).setText(
                    getString(R.string.CloudSetting_agreement_version, version));
        } else if ("18".equals(type)) {
            ((TextView) findViewById(R.id.agreement_content)).setText(R.string.CloudSetting_opensource_licenses_text);
        }
    }

    /**
     * Maps "16", "7" and "18" to their titles; anything else, a null type included, gets the
     * user-agreement title.
     */
    private static int titleOf(String type) {
        if ("16".equals(type)) {
            return R.string.CloudSetting_privacy_notice;
        } else if ("7".equals(type)) {
            return R.string.CloudSetting_parent_agreement;
        } else if ("18".equals(type)) {
            return R.string.CloudSetting_opensource_licenses;
        }
        return R.string.CloudSetting_user_agreement;
    }
}
