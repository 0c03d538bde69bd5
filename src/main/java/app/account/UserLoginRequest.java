/*
 * The constructor sets the site from the login data. packRequest chooses the account name and
 * writes the proof and the device details. The base parseResult reads the answer, and readTag
 * picks out the user id, service token and site. getBundle returns those three values under fixed
 * keys.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid20.usecase.loginseccode.AuthData;
import com.huawei.hwid20.usecase.loginseccode.UserLoginData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Logs an account in on its site. With auth data, the account name and the verification code
 * sent to it (and its token, if any) are the proof; without, the session the request is signed
 * with is. The server answers the user's id, service token and site.
 */
public class UserLoginRequest extends BaseRequest {
    private final String requestUrl = getAppKey() + "/IUserInfoMng/userLogin";
    private final Context context;
    private final UserLoginData loginData;
    private final AuthData authData;
    private String userId;
    private String serviceToken;
    private int userSiteId;

    public UserLoginRequest(Context context, UserLoginData loginData) {
        this(context, loginData, null);
    }

    public UserLoginRequest(Context context, UserLoginData loginData, AuthData authData) {
        this.context = context;
        this.loginData = loginData;
        this.authData = authData;
        // The request's site is taken from the login data when the request is created, before
        // anything is packed.
        setSiteId(loginData.getSiteId());
    }

    @Override
    protected String packRequest() throws IOException {
        // The auth data's account name wins only when it is non-empty. With no auth data, or an
        // empty name, the login data's account id is sent.
        String account = authData != null && !TextUtils.isEmpty(authData.getAccountName())
                ? authData.getAccountName() : loginData.getAccountId();
        return packXml("UserLoginReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userAccount", account);
            // The account type is derived from the chosen account string, so it always matches the
            // userAccount written above.
            XmlHelper.writeTextTag(serializer, "accountType", DeviceUtils.getAccountType(account));
            // authCode and token are written only with auth data; the session-based login sends
            // neither.
            if (authData != null) {
                XmlHelper.writeTextTag(serializer, "authCode", authData.getVerifyCode());
                XmlHelper.writeTextTag(serializer, "token", authData.getToken());
            }
            XmlHelper.writeTextTag(serializer, "siteID", String.valueOf(loginData.getSiteId()));
            // The device details are written inside a single deviceInfo element.
            serializer.startTag(null, "deviceInfo");
            DeviceInfo.writeXml(serializer, DeviceInfo.fromContext(context));
            serializer.endTag(null, "deviceInfo");
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        // Parsing is left to the base parseResult; readTag below is the override that picks out
        // this answer's fields.
        parseResult(content);
    }

    @Override
    protected void readTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if ("userID".equals(tag)) {
            userId = parser.nextText();
        } else if ("serviceToken".equals(tag)) {
            serviceToken = parser.nextText();
        } else if ("siteID".equals(tag)) {
            // parseIntSafe is used for the site value, so a non-numeric one is not passed to a
            // plain integer parse.
            userSiteId = ImageFileUtils.parseIntSafe(parser.nextText());
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putString("userId", userId);
        bundle.putString("serviceToken", serviceToken);
        // userSiteId stays 0 when the answer had no siteID tag.
        bundle.putInt("siteId", userSiteId);
        return bundle;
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
