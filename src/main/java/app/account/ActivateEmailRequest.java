/*
 * Builds one account-server request for an e-mail activation link. The constructor fixes the
 * account, e-mail, extras and the language code read at construction time; packRequest turns them
 * into a GetActivateEMailURLReq XML body, parseXmlContent hands the reply to the shared result
 * parser, readTag keeps the URL when its tag is met, and getBundle merges that URL with the
 * caller's extras.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the account server for the link that activates an e-mail address of the account; the link
 * comes back under "activateEMailURL", beside the caller's extras. Site 0 means the site of the
 * account the request is sent for.
 */
public class ActivateEmailRequest extends BaseRequest {
    private final String requestUrl = getAppKey() + "/IUserInfoMng/getActivateEMailURL";
    private final String userAccount;
    private final String email;
    private final Bundle extras;
    private final String languageCode;
    /**
     * Null until a reply holding an activateEMailURL tag has been parsed; getBundle then puts null
     * under that key.
     */
    private String activateUrl;

    public ActivateEmailRequest(Context context, String userAccount, String email, Bundle extras, int siteId) {
        this.userAccount = userAccount;
        this.email = email;
        this.extras = extras;
        this.languageCode = DeviceUtils.getLanguageCode(context);
        setSiteId(siteId);
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("GetActivateEMailURLReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userAccount", userAccount);
            // The account type is derived from the account string itself rather than passed in.
            XmlHelper.writeTextTag(serializer, "accountType", DeviceUtils.getAccountType(userAccount));
            XmlHelper.writeTextTag(serializer, "email", email);
            XmlHelper.writeTextTag(serializer, "languageCode", languageCode);
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    @Override
    protected void readTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if ("activateEMailURL".equals(tag)) {
            activateUrl = parser.nextText();
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        if (extras != null) {
            // Extras are copied first, so a caller's own activateEMailURL entry is replaced by the
            // server's value, or by null when none came back.
            bundle.putAll(extras);
        }
        bundle.putString("activateEMailURL", activateUrl);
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
