/*
 * Asks the QR login service for the outcome of a scanned code and exposes the account data it
 * returns. The host comes from qrSiteId through getBaseUrl. onUrlResponse copies each JSON field
 * it finds into this object, and getBundle passes those fields on. isReadyToSend and shouldCache
 * both return false.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LoginByQrRequest extends BaseRequest {
	private String accountType;
	private String asyncPath = "/DimensionalCode/async";
	private String qrSiteId = "";
	private String siteId;
	private String token;
	private String userAccount;
	private String userId;

	public LoginByQrRequest(String qrSiteId) {
		this.qrSiteId = qrSiteId;
		// Sets authType to 0, hands every error code to the UI handler and sets a timeout of 25,
		// in the base class's units.
		this.authType = 0;
		setRequestType(BaseRequest.ResponseType.URLType);
		setUiHandlerAllErrCode(true);
		setTimeout(25);
	}

	@Override
	protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
		return null;
	}

	@Override
	protected void parseXmlContent(String xml) throws XmlPullParserException, IOException {
	}

	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		bundle.putString("userID", this.userId);
		bundle.putString("siteID", this.siteId);
		bundle.putString("token", this.token);
		bundle.putString("userAccount", this.userAccount);
		bundle.putString("accountType", this.accountType);
		return bundle;
	}

	@Override
	public String getBaseUrl() {
		// An empty or non-numeric qrSiteId falls back to 0. For example, "2" gives 2 and "abc"
		// gives 0 with a log entry.
		int site = 0;
		if (!TextUtils.isEmpty(this.qrSiteId)) {
			try {
				site = Integer.parseInt(this.qrSiteId);
			} catch (Throwable e) {
				HwIdLog.info("GetLoginByQrRequest", "getHostUrl error except", true);
			}
		}
		return getQrServerUrl(site) + this.asyncPath;
	}

	@Override
	public boolean isReadyToSend() {
		return false;
	}

	@Override
	protected void onUrlResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Both codes are set once the body parses as JSON. The server's own resultCode field
			// goes into errorCode, not resultCode. Each other field is copied only when present,
			// so a missing key keeps its earlier value, which starts as null.
			this.responseCode = 200;
			this.resultCode = 0;

			if (json.has("resultCode"))
				this.errorCode = ImageFileUtils.parseIntSafe(json.getString("resultCode"));
			if (json.has("errorDesc"))
				this.errorDesc = json.getString("errorDesc");
			if (json.has("userID"))
				this.userId = json.getString("userID");
			if (json.has("siteID"))
				this.siteId = json.getString("siteID");
			if (json.has("token"))
				this.token = json.getString("token");
			if (json.has("userAccount"))
				this.userAccount = json.getString("userAccount");
			if (json.has("accountType"))
				this.accountType = json.getString("accountType");
		} catch (JSONException e) {
			// A body that is not valid JSON leaves responseCode and resultCode untouched and is
			// only logged.
			HwIdLog.error("GetLoginByQrRequest", "json error except", true);
		} catch (Throwable t) {
			HwIdLog.error("GetLoginByQrRequest", "json Throwable except", true);
		}
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

	@Override
	protected String getLanguageCode(Context context) {
		// No language code is supplied for this request.
		return null;
	}
}
