/*
 * Builds the ServiceTokenAuthReq XML from the token, site id, device id, agreement flag and
 * language. It reads userID, agrFlags and countryIsoCode from the server's answer into fields that
 * getBundle adds to the base bundle. packRequest supplies the body, parseXmlContent hands the
 * answer to BaseRequest's parseResult, and readTag picks out the tags this request cares about.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The service-token check (stauth): the account server checks the token and, when it is valid,
 * renews the account's session. With checkAgrFlag set it also answers the user's agreement flags
 * and country.
 */
public class ServiceTokenAuthRequest extends BaseRequest {
    /**
     * Evaluated when the object is built, before the constructor body runs, so it depends only on
     * getAppKey().
     */
    private final String requestUrl = getAppKey() + "/IUserInfoMng/stAuth";

    private final Context context;

    private final String serviceToken;

    private final String checkAgrFlag;

    private String userId;

    private String agrFlags;

    private String countryIsoCode;

    public ServiceTokenAuthRequest(Context context, String serviceToken, int siteId, String checkAgrFlag) {
        this.context = context;
        this.serviceToken = serviceToken;
        this.checkAgrFlag = checkAgrFlag;
        setSiteId(siteId);
    }

    /**
     * A null or empty token counts as invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(serviceToken);
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("ServiceTokenAuthReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "serviceToken", serviceToken);
            XmlHelper.writeTextTag(serializer, "siteID", String.valueOf(getSiteId()));
            // Fixed client type, the same value SiteIdRequest sends.
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
            XmlHelper.writeTextTag(serializer, "deviceID", LocalDeviceInfo.getDeviceId(context));
            XmlHelper.writeTextTag(serializer, "checkAgrFlag", checkAgrFlag);
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    @Override
    protected void readTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // nextText reads the element's text and leaves the parser on its end tag. Other tags are
        // ignored. A field whose tag never came stays null, and the bundle then holds null for it.
        if ("userID".equals(tag)) {
            userId = parser.nextText();
        } else if ("agrFlags".equals(tag)) {
            agrFlags = parser.nextText();
        } else if ("countryIsoCode".equals(tag)) {
            countryIsoCode = parser.nextText();
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putString("userID", userId);
        bundle.putString("agrFlags", agrFlags);
        bundle.putString("countryIsoCode", countryIsoCode);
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
