/*
 * Builds and parses a request that asks for an SMS verification code. The constructor picks the
 * endpoint and scene from the login state. initFields then fills the account, device info,
 * language, login channel, normalized phone number and network code, and registers the error codes
 * this request accepts. packRequest serializes those fields as an SMSCodeV3Req document at the
 * time it is called, so setLoginChannel can still change the channel after construction.
 * parseXmlContent reads the reply into the inherited result fields and responseSiteId.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 获取短信验证码
 */
public class GetSmsCodeV3Request extends BaseRequest {
    private String loginChannel;

    private String languageCode;

    private String userAccount;

    /**
     * This default is kept when the constructor gets a null or empty accountType.
     */
    private String accountType = "2";

    private DeviceInfo deviceInfo;

    private String mobilePhone;

    /**
     * The only constructor replaces this with userLoginState, even when that is null, so the
     * default is always overwritten.
     */
    private String sceneId = "2";

    private String plmn;

    /**
     * 站点值
     */
    private int responseSiteId = 0;

    private String requestUrl;

    public GetSmsCodeV3Request(Context context, String account, String phone, String plmn, int siteId, String userLoginState, String accountType) {
        // Example: userLoginState "1" gives the getSMSCodeV3Authed path and sceneID "1". "0" or
        // null gives the getSMSCodeV3 path and sceneID "0" or null.
        if ("1".equals(userLoginState)) {
            this.requestUrl = getAppKey() + "/IDM/getSMSCodeV3Authed";
        } else {
            this.requestUrl = getAppKey() + "/IDM/getSMSCodeV3";
        }
        this.sceneId = userLoginState;
        if (!TextUtils.isEmpty(accountType)) {
            this.accountType = accountType;
        }
        initFields(context, account, phone, plmn, siteId);
    }

    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = XmlHelper.newXmlSerializer(outputStream);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "SMSCodeV3Req");
            XmlHelper.writeTextTag(serializer, "version", "26500");
            XmlHelper.writeTextTag(serializer, "accountType", this.accountType);
            XmlHelper.writeTextTag(serializer, "userAccount", this.userAccount);
            XmlHelper.writeTextTag(serializer, "languageCode", this.languageCode);
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
            XmlHelper.writeTextTag(serializer, "loginChannel", this.loginChannel);
            XmlHelper.writeTextTag(serializer, "sceneID", this.sceneId);
            XmlHelper.writeTextTag(serializer, "mobilePhone", this.mobilePhone);
            // The deviceInfo element is written only when DeviceInfo.fromContext returned an
            // object, and its children come from DeviceInfo.writeXml.
            if (this.deviceInfo != null) {
                serializer.startTag(null, "deviceInfo");
                DeviceInfo.writeXml(serializer, this.deviceInfo);
                serializer.endTag(null, "deviceInfo");
            }
            XmlHelper.writeTextTag(serializer, "plmn", this.plmn);
            serializer.endTag(null, "SMSCodeV3Req");
            serializer.endDocument();
            return outputStream.toString("UTF-8");
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                HwIdLog.error("GetSMSCodeV3Request", "exception:", true);
            }
        }
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        byte[] contentBytes = content.getBytes("UTF-8");
        XmlPullParser parser = XmlHelper.newPullParser(contentBytes);
        // Only START_TAG events are handled. The result tag must come before siteID, errorCode and
        // errorDesc, because those are read according to the resultCode current at that point.
        for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser.next()) {
            String tag = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if ("result".equals(tag)) {
                        // Integer.parseInt is not guarded here, so a missing or non-numeric
                        // resultCode attribute throws NumberFormatException out of this method.
                        resultCode = Integer.parseInt(parser.getAttributeValue(null, "resultCode"));
                    }
                    // This logs on every start tag, whatever its name, and does not include the
                    // value.
                    HwIdLog.verbose("GetSMSCodeV3Request", "mResultCode: ", true);

                    if (resultCode == 0) {
                        if ("siteID".equals(tag)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, which the loop's next() then steps past.
                            String siteId = parser.nextText();
                            try {
                                // A non-numeric siteID is logged and responseSiteId keeps its previous
                                // value, 0 unless set before.
                                this.responseSiteId = (Integer.parseInt(siteId));
                            } catch (Exception e) {
                                HwIdLog.info("GetSMSCodeV3Request", "rsp siteId[" + siteId + "] is invalid", true);
                            }
                            HwIdLog.info("GetSMSCodeV3Request", "mSiteId: " + this.responseSiteId, true);
                        }
                    } else if ("errorCode".equals(tag)) {
                        // As with resultCode, a non-numeric errorCode propagates
                        // NumberFormatException, unlike the caught siteID parse.
                        errorCode = Integer.parseInt(parser.nextText());
                    } else if ("errorDesc".equals(tag)) {
                        this.errorDesc = parser.nextText();
                    }
                    break;
            }
        }
    }

    @Override
    public String getBaseUrl() {
        return this.requestUrl;
    }


    private void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    private void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    private void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    private void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    private void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    /**
     * This setter is public and the field is read only by packRequest, so a call after
     * construction replaces the channel set by initFields.
     */
    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }

    /**
     * This is called once from the constructor. Besides the fields packRequest sends, it registers
     * the error codes with the base class.
     */
    private void initFields(Context context, String userAccount, String phone, String plmn, int siteId) {
        setUserAccount(userAccount);
        setDeviceInfo(DeviceInfo.fromContext(context));
        setLanguageCode(DeviceUtils.getLanguageCode(context));
        setLoginChannel("7000000");
        // The phone number is sent in the one form DeviceUtils.normalize gives it.
        setMobilePhone(DeviceUtils.normalize(phone));
        setPlmn(LocalDeviceInfo.getPlmn(context, -999));
        addErrorCode(70002011);
        addErrorCode(70002001);
        addErrorCode(70002028);
        addErrorCode(70001201);
        addErrorCode(70002030);
        addErrorCode(70001104);
        addErrorCode(70001102);
        addErrorCode(70008804);
        addErrorCode(70002039);
        addErrorCode(70002083);
        addErrorCode(70009032);
        addErrorCode(70002002);
        addErrorCode(70002082);
        addErrorCode(70002090);
    }
}
