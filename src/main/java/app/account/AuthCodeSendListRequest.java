/*
 * Builds a GetAuthCodeSendListReq XML body from values captured at construction, and parses the
 * reply into a list of account entries plus two response-level strings that getBundle hands back.
 * packRequest and parseXmlContent share no fields. The parser keeps currentSentInfo as a cursor:
 * it is replaced at each userAcctInfo start tag and appended to sendList at the matching end tag.
 * Start tags feed the list and the response-level strings only while resultCode is 0; after a
 * result element carries a non-zero code, start tags feed only errorCode and errorDesc.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Asks for the accounts an auth code can be sent to for a scene. It collects one UserAccountInfo per
 * userAcctInfo element, plus the response-level frequentlyDev and riskfreeKey values.
 */
public class AuthCodeSendListRequest extends BaseRequest {

    private String accountType;

    private UserAccountInfo currentSentInfo;

    private String frequentlyDev;

    private String checkFrequently;

    private String sceneId;

    private ArrayList<UserAccountInfo> sendList = new ArrayList();

    private String riskfreeKey = null;

    private String uuid;

    /**
     * Built from getAppKey() in the field initializer, so it is fixed before the constructor body
     * runs.
     */
    private String url = (getAppKey() + "/IUserInfoMng/getAuthCodeSendList");

    private String userAccount;

    private String userId;

    private DeviceInfo deviceInfo;

    /**
     * The uuid and device info are read from the context here, once, so every later packRequest
     * call sends the same snapshot.
     */
    public AuthCodeSendListRequest(String userId, Context context, String accountType, String userAccount, String sceneId, String checkFrequently) {
        setSuppressErrors(true);
        this.userId = userId;
        this.uuid = LocalDeviceInfo.getUuid(context);
        this.deviceInfo = DeviceInfo.fromContext(context);
        this.deviceInfo.setDeviceProperty(LocalDeviceInfo.getDeviceProperty(context));
        this.accountType = accountType;
        this.userAccount = userAccount;
        this.sceneId = sceneId;
        this.checkFrequently = checkFrequently;
        setUiHandlerAllErrCode(true);
    }

    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
        String str;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            XmlSerializer xSerializer = XmlHelper.newSafeXmlSerializer(bos);
            xSerializer.startDocument("UTF-8", true);
            xSerializer.startTag(null, "GetAuthCodeSendListReq");
            XmlHelper.writeTextTag(xSerializer, "version", "26500");
            XmlHelper.writeTextTag(xSerializer, "uuid", this.uuid);
            XmlHelper.writeTextTag(xSerializer, "userID", this.userId);
            XmlHelper.writeTextTag(xSerializer, "userAccount", this.userAccount);
            XmlHelper.writeTextTag(xSerializer, "accountType", this.accountType);
            XmlHelper.writeTextTag(xSerializer, "sceneID", this.sceneId);
            XmlHelper.writeTextTag(xSerializer, "reqClientType", "7");
            XmlHelper.writeTextTag(xSerializer, "languageCode", getLanguageCode(CoreApplication.getAppContext()));
            // When checkFrequently is null or empty, the chkFrequentlyDev element is left out
            // entirely rather than sent empty.
            if (!TextUtils.isEmpty(this.checkFrequently)) {
                XmlHelper.writeTextTag(xSerializer, "chkFrequentlyDev", this.checkFrequently);
            }
            if (this.deviceInfo != null) {
                xSerializer.startTag(null, "deviceInfo");
                DeviceInfo.writeXml(xSerializer, this.deviceInfo);
                xSerializer.endTag(null, "deviceInfo");
            }
            xSerializer.endTag(null, "GetAuthCodeSendListReq");
            xSerializer.endDocument();
            // The serializer writes into bos, so the body is read out only after endDocument has
            // closed the root tag; closing bos in finally happens after this, and a close failure
            // is logged and swallowed.
            str = bos.toString("UTF-8");
            HwIdLog.info("GetAuthCodeSendListRequest", "GetAuthCodeSendListRequest : " + this.sceneId, true);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                HwIdLog.error("GetAuthCodeSendListRequest", "GetAuthCodeSendListRequest pack error", true);
            }
        }
        return str;
    }

    @Override
    protected void parseXmlContent(String str) throws XmlPullParserException, IOException {
        // The reply string is re-encoded as UTF-8 bytes for the pull parser, which walks it event
        // by event until END_DOCUMENT.
        XmlPullParser parser = XmlHelper.newPullParser(str.getBytes("UTF-8"));
        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("result".equals(name)) {
                        this.resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
                    }
                    // resultCode may have been set just above, so the result element itself and
                    // every element after it are routed by the latest code; elements before any
                    // result element are routed by whatever value resultCode already held.
                    if (this.resultCode == 0) {
                        parseSendListField(parser, name);
                        break;
                    } else if ("errorCode".equals(name)) {
                        this.errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
                        break;
                    } else if ("errorDesc".equals(name)) {
                        this.errorDesc = parser.nextText();
                        break;
                    } else {
                        break;
                    }
                case XmlPullParser.END_TAG:
                    // Closing a userAcctInfo element commits the entry built since its start tag;
                    // this branch does not look at resultCode.
                    if (!"userAcctInfoList".equals(name) && "userAcctInfo".equals(name)) {
                        this.sendList.add(this.currentSentInfo);
                        break;
                    }
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Fills currentSentInfo from the child elements of one userAcctInfo, or stores frequentlyDev
     * and riskfreeKey on the request, where a repeated response-level element overwrites the
     * earlier value; other element names are ignored.
     */
    private void parseSendListField(XmlPullParser parser, String name) {
        try {
            if (!"userAcctInfoList".equals(name)) {
                if ("userAcctInfo".equals(name)) {
                    // A fresh object per entry keeps the list items distinct, since the same field
                    // is reused as the cursor for every entry.
                    this.currentSentInfo = new UserAccountInfo();
                } else if ("accountType".equals(name)) {
                    // If an account element arrives before any userAcctInfo, currentSentInfo is
                    // null; the resulting NullPointerException is caught below and only logged.
                    this.currentSentInfo.setAccountType(parser.nextText());
                } else if ("userAccount".equals(name)) {
                    this.currentSentInfo.setUserAccount(parser.nextText());
                } else if ("accountState".equals(name)) {
                    this.currentSentInfo.setAccountState(parser.nextText());
                } else if ("frequentlyDev".equals(name)) {
                    this.frequentlyDev = parser.nextText();
                } else if ("riskfreeKey".equals(name)) {
                    this.riskfreeKey = parser.nextText();
                }
            }
        } catch (Throwable th) {
            HwIdLog.info("GetAuthCodeSendListRequest", "getSendListReqResult error exception", true);
        }
    }

    @Override
    public String getBaseUrl() {
        return this.url;
    }

    @Override
    public Bundle getBundle() {
        // sendList is empty and the two strings are null when the reply had no matching elements.
        Bundle bundle = super.getBundle();
        bundle.putParcelableArrayList("authCodeSendList", this.sendList);
        bundle.putString("frequentlyDev", this.frequentlyDev);
        bundle.putString("riskfreeKey", this.riskfreeKey);
        return bundle;
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }
}
