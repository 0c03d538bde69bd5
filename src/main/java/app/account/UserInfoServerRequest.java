/*
 * packRequest writes the user id, the query flag and the language. parseXmlContent reads the
 * result codes, an optional userInfo block and an optional list of linked accounts into fields.
 * onBeforeSend stores those fields and the time. getBundle returns them to the caller. Both
 * userInfo and accountsInfo stay null when the answer lacks their elements.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the account server for a user's info; the query flag selects the parts as in
 * LocalUserRepository (position 1 user info, 4 linked accounts). A successful answer is saved
 * locally and stamped, so the local copy counts as fresh for a day.
 */
public class UserInfoServerRequest extends BaseRequest {
    /**
     * Built in a field initializer, so getAppKey runs before the constructor body has set any
     * field of this class.
     */
    private final String requestUrl = getAppKey() + "/IUserInfoMng/getUserInfo";

    private final Context context;

    private final String userId;

    private final String queryRangeFlag;

    private UserInfo userInfo;

    private ArrayList<UserAccountInfo> accountsInfo;

    public UserInfoServerRequest(Context context, String userId, String queryRangeFlag) {
        this.context = context;
        this.userId = userId;
        this.queryRangeFlag = queryRangeFlag;
    }

    @Override
    protected String packRequest() throws IOException {
        // The elements are written in this order inside GetUserInfoReq.
        return packXml("GetUserInfoReq", serializer -> {
            XmlHelper.writeTextTag(serializer, "userID", userId);
            XmlHelper.writeTextTag(serializer, "queryRangeFlag", queryRangeFlag);
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(context));
        });
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        // The text is re-encoded as UTF-8 bytes for the pull parser.
        XmlPullParser parser = XmlHelper.newPullParser(content.getBytes("UTF-8"));
        UserAccountInfo account = null;
        boolean inUserInfo = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // getName returns null for text events, which the checks below skip.
            String tag = parser.getName();
            if (event == XmlPullParser.END_TAG) {
                // Only the closing userInfo tag ends the block; closing tags of its child fields
                // leave the flag set.
                inUserInfo = inUserInfo && !"userInfo".equals(tag);
                continue;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("result".equals(tag)) {
                // The code comes from the resultCode attribute of result, not from its text.
                resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
            } else if ("errorCode".equals(tag)) {
                errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
            } else if ("errorDesc".equals(tag)) {
                errorDesc = parser.nextText();
            } else if ("userInfo".equals(tag)) {
                userInfo = new UserInfo();
                inUserInfo = true;
            } else if (inUserInfo) {
                // nextText reads the field's text and moves the parser to that field's end tag,
                // which the following next() passes over.
                setUserInfoField(tag, parser.nextText());
            } else if ("userAccountInfoList".equals(tag)) {
                accountsInfo = new ArrayList<>();
            } else if ("userAccountInfo".equals(tag)) {
                account = new UserAccountInfo();
                // Each userAccountInfo element starts a new entry, and the field tags after it
                // fill that entry until the next one starts.
                accountsInfo.add(account);
            } else if ("accountType".equals(tag)) {
                account.setAccountType(parser.nextText());
            } else if ("userAccount".equals(tag)) {
                account.setUserAccount(parser.nextText());
            } else if ("accountState".equals(tag)) {
                account.setAccountState(parser.nextText());
            }
        }
    }

    /**
     * Tags not listed here are ignored, so new server fields do not break parsing.
     */
    private void setUserInfoField(String tag, String value) {
        switch (tag) {
            case "userID": userInfo.setUserId(value); break;
            case "nickName": userInfo.setNickName(value); break;
            case "headPictureURL": userInfo.setHeadPictureUrl(value); break;
            case "userState": userInfo.setUserState(value); break;
            case "userAccount": userInfo.setUserAccount(value); break;
            case "loginUserName": userInfo.setLoginUserName(value); break;
            case "guardianUserID": userInfo.setGuardianUserId(value); break;
            case "guardianAccount": userInfo.setGuardianAccount(value); break;
            case "languageCode": userInfo.setLanguageCode(value); break;
            // The server's nationalCode is stored as the ISO country code, and srvNationalCode as
            // the service country code.
            case "nationalCode": userInfo.setIsoCountryCode(value); break;
            case "srvNationalCode": userInfo.setServiceCountryCode(value); break;
            case "gender": userInfo.setGender(value); break;
            default: break;
        }
    }

    /** Called by RequestTask on success: keeps the answer locally. */
    @Override
    public void onBeforeSend(Context context) {
        // A null userInfo or accountsInfo is passed on as it is when the answer lacked those
        // parts.
        LocalUserRepository repository = LocalUserRepository.getInstance(context);
        repository.saveUserInfo(userInfo);
        repository.saveAccountInfos(accountsInfo);
        // The stamp uses this device's clock at the moment of saving.
        AccountInfoPreferences.getInstance(context).putLong("lastUserInfoModified", System.currentTimeMillis());
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        // Keys "userInfo" and "accountsInfo" are added to whatever the base bundle holds.
        bundle.putParcelable("userInfo", userInfo);
        bundle.putParcelableArrayList("accountsInfo", accountsInfo);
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
