/*
 * Sends the user's consent to a set of agreement versions. The constructor only stores its
 * arguments; packRequest writes them into an UpdateUserAgrsReq body together with the device ID
 * and the current language, and the reply goes through the shared result parser, so success or
 * failure is read from the base bundle alone.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.AgreementVersion;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The agreement update: the user consents to the given agreement versions. A child account's
 * update carries its account name and the guardian's encrypted password.
 */
public class AgreementUpdateRequest extends BaseRequest {
    private final String requestUrl = getAppKey() + "/IUserInfoMng/updateUserAgrs";

    private final Context context;

    private final String userId;

    /**
     * Written as given by AgreementVersion.writeVersions inside the agrVers element; this class
     * does not check it.
     */
    private final AgreementVersion[] versions;

    private final String userAccount;

    private final String password;

    public AgreementUpdateRequest(Context context, String userId, AgreementVersion[] versions, String userAccount,
            String password) {
        this.context = context;
        this.userId = userId;
        this.versions = versions;
        this.userAccount = userAccount;
        this.password = password;
    }

    /** The site of the account whose agreements are updated. */
    public void setSessionType(int siteId) {
        setSiteId(siteId);
    }

    @Override
    protected String packRequest() throws IOException {
        return packXml("UpdateUserAgrsReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userID", userId);
            serializer.startTag(null, "agrVers");
            AgreementVersion.writeVersions(serializer, versions);
            serializer.endTag(null, "agrVers");
            // The child-account fields are written together and only when a password is present:
            // with an empty or null password the account name is left out even if one was given.
            if (!TextUtils.isEmpty(password)) {
                XmlHelper.writeTextTag(serializer, "userAccount", userAccount);
                XmlHelper.writeTextTag(serializer, "password", password);
            }
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
            XmlHelper.writeTextTag(serializer, "deviceID", LocalDeviceInfo.getDeviceId(context));
            // The language is read each time the body is packed, not at construction.
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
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
