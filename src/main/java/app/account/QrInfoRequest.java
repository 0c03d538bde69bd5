/*
 * Fetches QR login information for this device and splits the returned link into site, token and
 * code values. getRequestTag builds the query string from device details and loginChannel.
 * onUrlResponse stores the JSON content and its query parameters. getBundle reports them and marks
 * the call as failed when no content arrived. The host is always the one for site 0.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class QrInfoRequest extends BaseRequest {
	Context context;
	private String content = "";
	private String loginChannel = "7000700";
	private String qrCode = "";
	private String qrInfoPath = "/DimensionalCode/getqrInfo";
	private String qrSiteId = "";
	private String qrToken = "";

	public QrInfoRequest(Context context, String loginChannel) {
		this.context = context;
		this.authType = 0;

		// An empty loginChannel keeps the default channel.
		if (!TextUtils.isEmpty(loginChannel))
			this.loginChannel = loginChannel;
		setRequestType(BaseRequest.ResponseType.URLType);
	}

	@Override
	protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
		return null;
	}

	@Override
	protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
	}

	@Override
	public Bundle getBundle() {
		// Empty content means no usable reply, so both codes become -1 before the base bundle is
		// built. A null qrSiteId is sent as an empty string.
		if (TextUtils.isEmpty(this.content))
			this.responseCode = (this.resultCode = -1);
		Bundle bundle = super.getBundle();
		bundle.putString("qrinfo", this.content);
		bundle.putString("qrSiteID", this.qrSiteId != null ? this.qrSiteId : "");
		bundle.putString("qrCode", this.qrCode);
		bundle.putString("qrToken", this.qrToken);
		return bundle;
	}

	@Override
	public String getBaseUrl() {
		return getQrServerUrl(0) + this.qrInfoPath;
	}

	@Override
	protected String getRequestTag() {
		StringBuffer buffer = new StringBuffer();
		// Values are appended unencoded. lang is the device language code from getLanguageCode.
		buffer.append("version=").append("26500").append("&").append("appID=").append("YOUR_APP_ID").append("&").append("deviceID=").append(LocalDeviceInfo.getDeviceId(this.context)).append("&").append("deviceType=").append(LocalDeviceInfo.getDeviceType(this.context, LocalDeviceInfo.getDeviceId(this.context))).append("&").append("loginChannel=").append(this.loginChannel).append("&").append("reqClientType=").append("710").append("&").append("confirmFlag=").append("1").append("&").append("deviceAliasName=").append(LocalDeviceInfo.getDeviceAliasName(this.context)).append("&").append("terminalType=").append(LocalDeviceInfo.getTerminalType()).append("&").append("lang=").append(getLanguageCode(context));
		return buffer.toString();
	}

	@Override
	public boolean isReadyToSend() {
		return false;
	}

	@Override
	protected void onUrlResponse(String response) {
		try {
			this.resultCode = 0;
			this.responseCode = 200;
			this.content = new JSONObject(response).getString("content");

			if (!TextUtils.isEmpty(this.content)) {
				// Parse the query part of the returned URL into key/value pairs
				String[] params = this.content.substring(1 + this.content.indexOf("?"), this.content.length()).split("&");
				HashMap<String, String> paramMap = new HashMap<>();

				for (String qrInfo : params) {
					String[] keyValue = qrInfo.split("=");

					// Pairs with no "=" or an empty value are skipped, and a failed decode stores
					// null for that key.
					if (keyValue.length > 1) {
						String value = null;
						try {
							value = URLDecoder.decode(keyValue[1], "UTF-8");
						} catch (UnsupportedEncodingException e) {
							HwIdLog.error("GetQrInfoRequest", "response decode error", true);
						}
						paramMap.put(keyValue[0], value);
					}
				}

				// A key absent from the link sets its field to null.
				this.qrSiteId = paramMap.get("qrSiteID");
				this.qrToken = paramMap.get("qrToken");
				this.qrCode = paramMap.get("qrCode");
			}
		} catch (JSONException e) {
			HwIdLog.error("GetQrInfoRequest", "json error except", true);
		} catch (Throwable t) {
			HwIdLog.error("GetQrInfoRequest", "json Throwable except", true);
		}
	}

	@Override
	protected String getLanguageCode(Context context) {
		// Supplies the device language, which getRequestTag also sends as the lang parameter.
		return DeviceUtils.getLanguageCode(context);
	}
}
