/*
 * Builds the request that has the account server text a verification code to a phone. The
 * constructor fixes the endpoint and every field, packRequest writes them as a GetSMSAuthCodeReq
 * XML body, and parseXmlContent hands the answer to the shared parseResult. Nothing changes after
 * construction, so every call to packRequest writes the same body.
 */
package app.account;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the account server to send a verification code by SMS to a phone number of the account.
 * As with the e-mail code, needVerify selects the endpoint: getSMSAuthCode, or
 * getSMSCodeAfterAuth for the user of the session.
 */
public class PhoneAuthCodeRequest extends BaseRequest {
    private final String requestUrl;
    private final String countryCode;
    private final String userAccount;
    private final String accountType;
    private final String mobilePhone;
    private final String languageCode;

    public PhoneAuthCodeRequest(Context context, String countryCode, String userAccount, String accountType,
            String phone, int siteId, boolean needVerify) {
        // needVerify true picks getSMSAuthCode and false picks getSMSCodeAfterAuth, both under the
        // base from getAppKey().
        this.requestUrl = getAppKey() + (needVerify ? "/IUserInfoMng/getSMSAuthCode" : "/IUserInfoMng/getSMSCodeAfterAuth");
        this.countryCode = countryCode;
        this.userAccount = userAccount;
        this.accountType = accountType;
        // The number is normalized once here, so packRequest sends the normalized form, not the
        // raw input.
        this.mobilePhone = DeviceUtils.normalize(phone);
        // The language is read at construction, so a later locale change does not reach this
        // request's body.
        this.languageCode = DeviceUtils.getLanguageCode(context);
        setSiteId(siteId);
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("GetSMSAuthCodeReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userAccount", userAccount);
            XmlHelper.writeTextTag(serializer, "accountType", accountType);
            XmlHelper.writeTextTag(serializer, "mobilePhone", mobilePhone);
            XmlHelper.writeTextTag(serializer, "countryCode", countryCode);
            XmlHelper.writeTextTag(serializer, "languageCode", languageCode);
            // The client type is the fixed value 7 for every request of this class.
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }

    @Override
    public String getBaseUrl() {
        return requestUrl;
    }
}
