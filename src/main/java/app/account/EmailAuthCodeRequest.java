/*
 * Asks the server for an email verification code in one XML call and reads the outcome back. The
 * constructor fixes every field and the endpoint. packRequest serializes those fields into a
 * GetEMailAuthCodeReq document, and parseXmlContent reads the reply into the shared result, error
 * and email fields. getBundle passes the email on, so it holds the server's value only after a
 * successful parse.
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

public class EmailAuthCodeRequest extends BaseRequest {
	private String accountType;
	private String email;
	private String emailReqType;
	private String languageCode;
	private String requestUrl;
	private String userAccount;
	private String userId;

	public EmailAuthCodeRequest(Context context, String userId, String userAccount, String accountType, String email, String emailReqType, boolean needAuth) {

		// needAuth picks the endpoint: true sends to getEMailAuthCode and false to
		// getEMailCodeAfterAuth, with the same body for both.
		if (needAuth)
			this.requestUrl = (getAppKey() + "/IUserInfoMng/getEMailAuthCode");
		else
			this.requestUrl = (getAppKey() + "/IUserInfoMng/getEMailCodeAfterAuth");
		setUserId(userId);
		setUserAccount(userAccount);

		// A caller-supplied type is kept only if it belongs to one of the two recognised groups;
		// otherwise it is derived from userAccount.
		if (DeviceChecks.isFirstGroupCode(accountType) || DeviceChecks.isSecondGroupCode(accountType)) {
			setAccountType(accountType);
		} else {
			setAccountType(DeviceUtils.getAccountType(userAccount));
		}
		setEmail(email);
		setEmailReqType(emailReqType);
		setLanguageCode(DeviceUtils.getLanguageCode(context));
		addErrorCode(70001102);
		addErrorCode(70001104);
		addErrorCode(70008804);
	}

	@Override
	protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			XmlSerializer serializer = XmlHelper.newXmlSerializer(out);
			// Children are written in a fixed order under one root, and the bytes are decoded back
			// as UTF-8 to match the declared encoding.
			serializer.startDocument("UTF-8", true);
			String rootTag = "GetEMailAuthCodeReq";
			serializer.startTag(null, rootTag);
			XmlHelper.writeTextTag(serializer, "version", "26500");
			XmlHelper.writeTextTag(serializer, "userID", this.userId);
			XmlHelper.writeTextTag(serializer, "email", this.email);
			XmlHelper.writeTextTag(serializer, "emailReqType", this.emailReqType);
			XmlHelper.writeTextTag(serializer, "languageCode", this.languageCode);
			XmlHelper.writeTextTag(serializer, "reqClientType", "7");
			XmlHelper.writeTextTag(serializer, "accountType", this.accountType);
			XmlHelper.writeTextTag(serializer, "userAccount", this.userAccount);
			serializer.endTag(null, rootTag);
			serializer.endDocument();
			return out.toString("UTF-8");
		} finally {
			try {
				// Closing runs even when serialization throws, and a failure here is only logged.
				out.close();
			} catch (IOException e) {
				HwIdLog.error("GetEmailAuthCodeRequest", "exception", true);
			}
		}
	}

	@Override
	protected void parseXmlContent(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlHelper.newPullParser(xml.getBytes("UTF-8"));
		// Reads events until END_DOCUMENT; continue still advances, because it jumps to the
		// parser.next() update.
		for (int eventType = parser.getEventType();; eventType = parser.next()) {
			if (XmlPullParser.END_DOCUMENT == eventType)
				return;

			String name = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("result".equals(name))
					this.resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
				// This check runs on every start tag. Once a result tag sets resultCode to 0, only
				// an email tag is read. Any other code makes errorCode and errorDesc be read
				// instead.
				if (this.resultCode == 0) {
					if (!"email".equals(name))
						continue;
					// Replaces the email given to the constructor with the one in the reply.
					this.email = parser.nextText();
				} else if ("errorCode".equals(name))
					this.errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
				else if ("errorDesc".equals(name)) {
					this.errorDesc = parser.nextText();
				}
			default:
			}
		}
	}

	@Override
	public String getBaseUrl() {
		return this.requestUrl;
	}

	private void setEmail(String email) {
		this.email = email;
	}

	private void setEmailReqType(String emailReqType) {
		this.emailReqType = emailReqType;
	}

	private void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	private void setAccountType(String accountType) {
		// Empty or null values are ignored, so an earlier value is never cleared.
		if (!TextUtils.isEmpty(accountType))
			this.accountType = accountType;
	}

	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		bundle.putString("email", getEmail());
		return bundle;
	}

	@Override
	protected String getLanguageCode(Context context) {
		return DeviceUtils.getLanguageCode(context);
	}

	private String getEmail() {
		return this.email;
	}
}
