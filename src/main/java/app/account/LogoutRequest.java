/*
 * Builds a LogoutReq XML body from the account name, app id and service token, and sends it to the
 * logout path under getAppKey's base. Only the common result of the answer is read back.
 */
package app.account;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Logs an account out on the account server: the server ends the session of the service token.
 */
public class LogoutRequest extends BaseRequest {
    /**
     * Computed once when the request is constructed, so a later change to getAppKey's value does
     * not reach an existing request.
     */
    private final String requestUrl = getAppKey() + "/IUserInfoMng/logout";

    private final String accountName;

    private final String appId;

    private final String serviceToken;

    public LogoutRequest(String accountName, String appId, String serviceToken) {
        this.accountName = accountName;
        this.appId = appId;
        this.serviceToken = serviceToken;
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("LogoutReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userAccount", accountName);
            XmlHelper.writeTextTag(serializer, "appID", appId);
            XmlHelper.writeTextTag(serializer, "serviceToken", serviceToken);
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        // Only the common result is parsed; nothing else from the answer is kept.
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
