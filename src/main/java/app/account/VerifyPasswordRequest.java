/*
 * The constructor captures all inputs. packRequest writes them, together with the derived account
 * type, the device id and the language, into VerifyPasswordReq. The answer is read only by the
 * base parseResult, so the outcome is its result and error codes, with no extra fields. The URL is
 * fixed when the object is built.
 */
package app.account;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Password verification: the account server checks an account's password, sent RSA-encrypted
 * (RsaHelper). A wrong password answers 70002003 (or 70002057 / 70001201).
 */
public class VerifyPasswordRequest extends BaseRequest {
    /**
     * Field initializer: getAppKey runs before the constructor body.
     */
    private final String requestUrl = getAppKey() + "/IUserPwdMng/verifyPassword";

    private final Context context;

    private final String userAccount;

    private final String appId;

    private final String password;

    private final String verifyType;

    private final int reqClientType;

    public VerifyPasswordRequest(Context context, String userAccount, String appId, String password,
            String verifyType, int reqClientType) {
        this.context = context;
        this.userAccount = userAccount;
        this.appId = appId;
        this.password = password;
        this.verifyType = verifyType;
        this.reqClientType = reqClientType;
    }

    @Override
    protected String packRequest() throws IOException {
        // The elements are written in this order inside VerifyPasswordReq.
        return packXml("VerifyPasswordReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userAccount", userAccount);
            // The account type is derived from userAccount itself, not passed in by the caller.
            XmlHelper.writeTextTag(serializer, "accountType", DeviceUtils.getAccountType(userAccount));
            XmlHelper.writeTextTag(serializer, "appID", appId);
            // Written exactly as passed; this class applies no encoding of its own.
            XmlHelper.writeTextTag(serializer, "password", password);
            XmlHelper.writeTextTag(serializer, "verifyType", verifyType);
            // The int client type is written as its decimal text.
            XmlHelper.writeTextTag(serializer, "reqClientType", String.valueOf(reqClientType));
            XmlHelper.writeTextTag(serializer, "deviceID", LocalDeviceInfo.getDeviceId(context));
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        // No readTag override here, so nothing beyond the base result fields is kept.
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
