/*
 * Packs the account name and type with the caller's site, request id, device language and client
 * type into a GetUserSiteIDReq XML body. From the answer it reads only the siteID element, parsed
 * to an int, into accountSiteId, which getBundle adds to the base bundle. The outgoing siteID text
 * is the caller's site, while the answer's siteID is the account's.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.app.CoreApplication;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the account server which site an account lives on; the answer is the int "siteID" of the
 * bundle. The caller's site and request id travel with the question.
 */
public class SiteIdRequest extends BaseRequest {
    private final String requestUrl = getAppKey() + "/IUserInfoMng/getUserSiteID";
    private final String accountName;
    private final String accountType;
    private final String siteId;
    private final String requestId;
    /**
     * Stays 0 when the answer has no siteID element.
     */
    private int accountSiteId;

    public SiteIdRequest(String accountName, String accountType, String siteId, String requestId) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.siteId = siteId;
        this.requestId = requestId;
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("GetUserSiteIDReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userAccount", accountName);
            XmlHelper.writeTextTag(serializer, "accountType", accountType);
            XmlHelper.writeTextTag(serializer, "siteID", siteId);
            XmlHelper.writeTextTag(serializer, "requestID", requestId);
            // The language comes from the application context, since this request holds no Context
            // of its own.
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(CoreApplication.getAppContext()));
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    @Override
    protected void readTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if ("siteID".equals(tag)) {
            accountSiteId = ImageFileUtils.parseIntSafe(parser.nextText());
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        // Stored as an int under "siteID", so readers must use getInt, not getString.
        bundle.putInt("siteID", accountSiteId);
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
