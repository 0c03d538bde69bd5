/*
 * Shows an about screen for the account app and opens three legal documents from it. createIntent
 * builds the launching intent carrying a user id and account, and onCreate closes the screen when
 * either is empty; otherwise it inflates the layout and reads the app version and device id. Each
 * onResume wires the open-source, user-agreement and notice buttons, after closing the screen if
 * no login account is cached. Every button starts PrivacyPolicyActivity with a document code and
 * the agreement country code, then reports an analytics event tagged with the device id.
 */
package com.huawei.hwid20.accountCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.hwid.R;
import com.huawei.hwid20.Base20Activity;
import com.huawei.hwid20.login.PrivacyPolicyActivity;

import app.account.AccountMemCache;
import app.account.AgreementManager;
import app.account.AnalyticsHelper;
import app.account.DeviceUtils;
import app.account.HwIdLog;

public class AboutAccountActivity extends Base20Activity {
    private static final String LOG_TAG = "AboutAccountActivity";

    private Intent intent = null;

    private TextView versionView, openSourceLicensesView = null, userAgreementView = null,
            noticeStatementView = null, copyrightView;

    private String deviceId = "";

    private String userId;

    private String userAccount;

    /**
     * Targets the app by package plus action rather than by class, so the receiving component is
     * the one in that package whose intent filter matches the action; both ids travel as string
     * extras that onCreate requires to be non-empty.
     */
    public static Intent createIntent(String userId, String userAccount) {
        HwIdLog.debug(LOG_TAG, "start about activity", true);
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwid.car");
        intent.setAction("com.huawei.hwid.ACTION_ABOUT_ACCOUNT");
        intent.putExtra("userId", userId);
        intent.putExtra("userAccount", userAccount);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are checked before any layout is inflated, so a missing id ends the screen
        // with initViews never run; because finish() is called inside onCreate, the platform goes
        // straight to onDestroy and the view lookups in onResume are not reached.
        intent = getIntent();
        userId = intent.getStringExtra("userId");
        userAccount = intent.getStringExtra("userAccount");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userAccount)) {
            HwIdLog.info(LOG_TAG, "mUserId or mUserAccount is null", true);
            finish();
            return;
        }
        initViews();
    }

    /**
     * Puts the same code 18 both in the int extra and in the string privacyType extra; the country
     * code is read from AgreementManager at click time rather than cached in a field.
     */
    private View.OnClickListener openSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openIntent = new Intent(AboutAccountActivity.this, PrivacyPolicyActivity.class);
            openIntent.putExtra("isEmotionIntroduce", 18);
            openIntent.putExtra("privacyType", "18");
            openIntent.putExtra("agreementCountryCode",
                    AgreementManager.getInstance(AboutAccountActivity.this).getCountryCode());
            startActivity(openIntent);
            AnalyticsHelper.getInstance().reportEvent("HWID_CLK_OPENSOURCE", deviceId, "normal");
        }
    };

    /**
     * Same pattern as the open-source listener with code 0, sent as the int 0 and as the string
     * "0", and reported under its own event name.
     */
    private View.OnClickListener userAgreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openIntent = new Intent(AboutAccountActivity.this, PrivacyPolicyActivity.class);
            openIntent.putExtra("isEmotionIntroduce", 0);
            openIntent.putExtra("privacyType", String.valueOf(0));
            openIntent.putExtra("agreementCountryCode",
                    AgreementManager.getInstance(AboutAccountActivity.this).getCountryCode());
            startActivity(openIntent);
            AnalyticsHelper.getInstance().reportEvent("HWID_CLK_USERAGREEMENT", deviceId, "normal");
        }
    };

    /**
     * Same pattern with code 16, sent as the int 16 and as the string "16".
     */
    private View.OnClickListener noticeStatementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openIntent = new Intent(AboutAccountActivity.this, PrivacyPolicyActivity.class);
            openIntent.putExtra("isEmotionIntroduce", 16);
            openIntent.putExtra("privacyType", String.valueOf(16));
            openIntent.putExtra("agreementCountryCode",
                    AgreementManager.getInstance(AboutAccountActivity.this).getCountryCode());
            startActivity(openIntent);
            AnalyticsHelper.getInstance().reportEvent("HWID_CLK_NOTICESTAGEMENT", deviceId, "normal");
        }
    };

    /**
     * Sets deviceId, which the three click listeners read when reporting; the listeners are only
     * attached later in onResume, so the id is already filled in before any click can report.
     */
    private void initViews() {
        setContentView(R.layout.hwid_about_activity_new);
        copyrightView = findViewById(R.id.huawei_ltd);
        copyrightView.setText(getString(R.string.hwid_terminal_copyright,
                2013, 2019));
        versionView = findViewById(R.id.version);
        String versionName = DeviceUtils.getAppVersion(this, "");
        versionView.setText(versionName);
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(R.string.CloudSetting_about_new);
        deviceId = DeviceUtils.getDeviceId(this);
    }

    /**
     * Runs on every resume, so the buttons are looked up and their listeners re-attached each
     * time; setOpenSourceLsText still runs after setCloudPolicyText has called finish(), because
     * finish() does not return from this method.
     */
    @Override
    public void onResume() {
        super.onResume();
        HwIdLog.debug(LOG_TAG, "enter onResume", true);
        setCloudPolicyText();
        setOpenSourceLsText();
    }

    /**
     * Any exception thrown by the superclass back handling is logged and swallowed, so in that
     * case the screen stays open instead of the app crashing.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            HwIdLog.error(LOG_TAG, "catch Exception throw by FragmentManager!", true);
        }
    }

    @Override
    public void onDestroy() {
        HwIdLog.debug(LOG_TAG, "in AboutAccountActivity onDestroy", true);
        super.onDestroy();
    }

    private void setOpenSourceLsText() {
        HwIdLog.info(LOG_TAG, "enter set setOpenSourceLsText", true);
        openSourceLicensesView = findViewById(R.id.about_opensource_licenses);
        openSourceLicensesView.setText(R.string.CloudSetting_opensource_licenses);
        openSourceLicensesView.setOnClickListener(openSourceClickListener);
    }

    /**
     * With no cached login account the screen is finished and neither agreement button is wired;
     * otherwise only the user-agreement and notice buttons get their listeners here.
     */
    private void setCloudPolicyText() {
        HwIdLog.info(LOG_TAG, "enter set CloudPolicyText", true);
        if (null == AccountMemCache.getInstance(this).getLoginAccount()) {
            finish();
        } else {
            userAgreementView = findViewById(R.id.about_user_agreement);
            userAgreementView.setOnClickListener(userAgreementClickListener);
            noticeStatementView = findViewById(R.id.about_notice_stagement);
            noticeStatementView.setOnClickListener(noticeStatementClickListener);
        }
    }
}
