package app.account;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer serializer = XmlHelper.newXmlSerializer(out);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "GetActivateEMailURLReq");
        XmlHelper.writeTextTag(serializer, "version", "26500");
        XmlHelper.writeTextTag(serializer, "userAccount", userAccount);
        XmlHelper.writeTextTag(serializer, "accountType", DeviceUtils.getAccountType(userAccount));
        XmlHelper.writeTextTag(serializer, "email", email);
        XmlHelper.writeTextTag(serializer, "languageCode", languageCode);
        XmlHelper.writeTextTag(serializer, "reqClientType", "7");
        serializer.endTag(null, "GetActivateEMailURLReq");
        serializer.endDocument();
        return out.toString("UTF-8");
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
            bundle.putAll(extras);
        }
        bundle.putString("activateEMailURL", activateUrl);
        return bundle;
    }

    @Override
    protected String buildUrl(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }

    @Override
    public String getBaseUrl() {
        return requestUrl;
    }
}
