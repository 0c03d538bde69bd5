/*
 * Builds and parses one security-code request. The constructor fixes the endpoint, account,
 * account type and language. packRequest writes them as a GetSecurityCodeReq XML document, and
 * parseXmlContent reads the reply into the inherited result fields and the list of code
 * destinations. getBundle then hands that list to the caller, so it has a value only after a
 * successful parse has set it.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 获取安全验证码
 */
public class GetSecurityCodeRequest extends BaseRequest {
	private String requestUrl;

	private String userAccount;

	/**
	 * 账号类型
	 */
	private String accountType;

	/**
	 * 验证码发送地址列表
	 */
	private String sentCodeList;

	private String languageCode;

	/**
	 * userAccount must be assigned before setAccountType runs, because an empty account type is
	 * derived from this.userAccount.
	 */
	public GetSecurityCodeRequest(Context context, String userAccount, String accountType) {
		this.requestUrl = getAppKey() + "/IUserInfoMng/getSecurityCode";
		this.userAccount = userAccount;
		setAccountType(accountType);
		setLanguageCode(DeviceUtils.getLanguageCode(context));
		addErrorCode(70001102);
		addErrorCode(70001104);
		addErrorCode(70001105);
	}

	@Override
	protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			XmlSerializer serializer = XmlHelper.newXmlSerializer(outputStream);
			// The serializer writes into an in-memory buffer. endDocument closes any open tags and
			// flushes the serializer, so the buffer holds the whole document before it is decoded
			// as UTF-8.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "GetSecurityCodeReq");
			XmlHelper.writeTextTag(serializer, "version", "26500");
			XmlHelper.writeTextTag(serializer, "userAccount", this.userAccount);
			XmlHelper.writeTextTag(serializer, "accountType", this.accountType);
			XmlHelper.writeTextTag(serializer, "languageCode", this.languageCode);
			XmlHelper.writeTextTag(serializer, "reqClientType", "7");
			serializer.endTag(null, "GetSecurityCodeReq");
			serializer.endDocument();
			return outputStream.toString("UTF-8");
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				HwIdLog.error("GetSecurityCodeRequest", "exception", true);
			}
		}
	}

	@Override
	protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
		byte[] contentBytes = content.getBytes("UTF-8");
		XmlPullParser parser = XmlHelper.newPullParser(contentBytes);
		// Only START_TAG events are handled. A result tag sets resultCode, and each later tag is
		// read according to it: on 0 only authCodeSentList is taken, otherwise errorCode and
		// errorDesc are read.
		for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser.next()) {
			String tag = parser.getName();
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("result".equals(tag)) {
						resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
					}
					if (resultCode == 0) {
						if ("authCodeSentList".equals(tag)) {
							this.sentCodeList = parser.nextText();
						}
					} else if ("errorCode".equals(tag)) {
						errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
					} else if ("errorDesc".equals(tag)) {
						errorDesc = parser.nextText();
					}
					break;
			}
		}
	}

	@Override
	public String getBaseUrl() {
		return this.requestUrl;
	}

	private void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	private void setAccountType(String accountType) {
		// TextUtils.isEmpty is true for null as well as for an empty string, so both fall back to
		// the type derived from the account.
		if (TextUtils.isEmpty(accountType)) {
			this.accountType = DeviceUtils.getAccountType(this.userAccount);
		} else {
			this.accountType = accountType;
		}
	}

	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		// This key holds null when no parse has set sentCodeList, for example after a nonzero
		// result or a reply without authCodeSentList.
		bundle.putString("allsentlist", this.sentCodeList);
		return bundle;
	}

	@Override
	protected String getLanguageCode(Context context) {
		return DeviceUtils.getLanguageCode(context);
	}

}
