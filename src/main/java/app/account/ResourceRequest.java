/*
 * Requests one resource by id and version in a GetResourceReq body and keeps the text of the
 * answer's resourceContent tag. getBundle adds that text to the base class's bundle. The stored
 * context is used only for the language code when the body is packed.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one named resource of the account server (e.g. "AppSigned-<package>", the signing
 * digests accepted for an app); the answer is in the bundle under "ResourceContent".
 */
public class ResourceRequest extends BaseRequest {
    /**
     * Field initializers run before the constructor body, so getAppKey() is called while the
     * fields below are still unset.
     */
    private final String requestUrl = getAppKey() + "/IUserInfoMng/getResource";

    private final Context context;

    private final String resourceId;

    private final String resourceVersion;

    /**
     * Stays null when the answer has no resourceContent tag, and getBundle then stores null under
     * ResourceContent.
     */
    private String resourceContent;

    public ResourceRequest(Context context, String resourceId, String resourceVersion) {
        this.context = context;
        this.resourceId = resourceId;
        this.resourceVersion = resourceVersion;
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("GetResourceReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "resourceID", resourceId);
            XmlHelper.writeTextTag(serializer, "resourceVersion", resourceVersion);
            // Unlike the phone-code request, the language is read when the body is packed, not at
            // construction.
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        parseResult(content);
    }

    @Override
    protected void readTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if ("resourceContent".equals(tag)) {
            resourceContent = parser.nextText();
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putString("ResourceContent", resourceContent);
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
