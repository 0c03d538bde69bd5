/*
 * Requests the agreements a user has accepted and the latest agreement versions, then parses the
 * reply into two lists. parseXmlContent walks the XML and hands each start tag to parseElement.
 * The two methods share eventType, inUserAgrs, inNewVers, currentAgreement and currentVersion as
 * parse state. Start tags create a list or an entry and fill it, while end tags append the entry
 * and close the section. getBundle returns both lists filtered to supported agreement ids.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.Agreement;
import com.huawei.hwid.core.datatype.AgreementVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 获取用户所有协议信息，包括已同意协议信息、最新版本协议信息
 */
public class GetUserAgrsRequest extends BaseRequest {

	/**
	 * 用户ID
	 */
	private String userId;

	private String requestUrl = getAppKey() + "/IUserInfoMng/getUserAgrs";

	/**
	 * 用户已经同意协议信息
	 */
	private ArrayList<Agreement> userAgreements;

	/**
	 * 最新版本协议信息
	 */
	private ArrayList<AgreementVersion> newAgreements;

	/**
	 * This parse state is shared by parseXmlContent and parseElement, and the loop header resets
	 * all of it at the start of every parseXmlContent call.
	 */
	int eventType = 0;
	boolean inUserAgrs = false;
	boolean inNewVers = false;
	Agreement currentAgreement = null;
	AgreementVersion currentVersion = null;

	/**
	 * userId is sent by packRequest, and parseElement overwrites it with the reply's userID when
	 * the result is 0.
	 */
	public GetUserAgrsRequest(String id) {
		this.userId = id;
		setSuppressErrors(true);
	}
	
    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = XmlHelper.newXmlSerializer(outputStream);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "GetUserAgrsReq");
            
            XmlHelper.writeTextTag(serializer, "version", "26500");
            XmlHelper.writeTextTag(serializer, "userID", this.userId);
            // The language code is read here from the application context.
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(CoreApplication.getAppContext()));
            serializer.endTag(null, "GetUserAgrsReq");
            serializer.endDocument();

            return outputStream.toString("UTF-8");
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                HwIdLog.error("GetUserAgrsRequest", e.getClass().getSimpleName(), true);
            }
        }
	}

	private void parseElement(String tag, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Branch order matters. While inUserAgrs is true, every tag other than userID, userAgrs
		// and Agr goes to Agreement.parseAgreementTag, so newVers and AgrVer are recognised only
		// after userAgrs has closed.
		if (resultCode == 0) {
			if ("userID".equals(tag)) {
				userId = parser.nextText();
			} else if ("userAgrs".equals(tag)) {
				inUserAgrs = true;
				// A new list replaces any earlier one each time a userAgrs section opens.
				userAgreements = new ArrayList<Agreement>();
			} else if ("Agr".equals(tag)) {
				currentAgreement = new Agreement();
			} else if (inUserAgrs) {
				// This fills currentAgreement, the entry opened by the most recent Agr tag.
				Agreement.parseAgreementTag(parser, currentAgreement, tag);
			} else if ("newVers".equals(tag)) {
				inNewVers = true;
				newAgreements = new ArrayList<AgreementVersion>();
			} else if ("AgrVer".equals(tag)) {
				currentVersion = new AgreementVersion();
			} else if (inNewVers) {
				Agreement.parseVersionTag(parser, currentVersion, tag);
			}
		} else if ("errorCode".equals(tag)) {
			errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
		} else if ("errorDesc".equals(tag)) {
			errorDesc = parser.nextText();
		}
	}

	@Override
	protected void parseXmlContent(String content)
			throws XmlPullParserException, IOException {
		byte[] contentBytes = content.getBytes("UTF-8");
		XmlPullParser parser = XmlHelper.newPullParser(contentBytes);
		// Example: a userAgrs section with two Agr children leaves userAgreements with two entries
		// and inUserAgrs false. A newVers section with AgrVer children builds newAgreements the
		// same way.
		for (eventType = parser.getEventType(), inUserAgrs = false, inNewVers = false, currentAgreement = null, currentVersion = null; 
			 XmlPullParser.END_DOCUMENT != eventType; 
			 eventType = parser.next()) {
			String tag = parser.getName();
			switch (eventType){
                case XmlPullParser.START_TAG:
                    // The result tag sets resultCode before parseElement sees the same tag, so
                    // that code governs this tag and every later one.
                    if ("result".equals(tag)) {
                    	resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
					}
                    parseElement(tag, parser);
                    break;
                // End tags are matched by name only. An Agr or AgrVer end appends the current
                // entry to the list its section created.
                case XmlPullParser.END_TAG:
                    if ("Agr".equals(tag)) {
                    	userAgreements.add(currentAgreement);
					}  else if ("userAgrs".equals(tag)) {
								inUserAgrs = false;
					}   else if ("AgrVer".equals(tag)) {
								newAgreements.add(currentVersion);
					} else if ("newVers".equals(tag)) {
								inNewVers = false;
					}
                    break;
			}
		}
	}

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        // A list is null here when its section never appeared in the reply, and both filters pass
        // null through unchanged.
        bundle.putParcelableArrayList("new_agrs", this.filterNewAgreements(this.newAgreements));
        bundle.putParcelableArrayList("useragrs", this.filterUserAgreements(this.userAgreements));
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

	/**
	 * Keeps only non-null entries whose id is in AgreementCodes.SUPPORTED_CODES, in order. Null input
	 * is returned as null, and empty input gives a new empty list.
	 */
	private ArrayList<AgreementVersion> filterNewAgreements(ArrayList<AgreementVersion> agreements) {
        if(agreements != null){
            ArrayList<AgreementVersion> filtered = new ArrayList<AgreementVersion>();
            for(AgreementVersion agreement : agreements){
                if(agreement != null){
                    String id = agreement.getId();
                    if(AgreementCodes.SUPPORTED_CODES.contains(id)){
                        filtered.add(agreement);
                    }
                }
            }
            return filtered;
        }
        return agreements;
    }
	
	/**
	 * This applies the same filter as filterNewAgreements to the accepted agreements, which
	 * getBundle stores under useragrs.
	 */
	private ArrayList<Agreement> filterUserAgreements(ArrayList<Agreement> agreements){
	    if(agreements != null){
            ArrayList<Agreement> filtered = new ArrayList<Agreement>();
            for(Agreement agreement : agreements){
                if(agreement != null){
                    String id = agreement.getId();
                    if(AgreementCodes.SUPPORTED_CODES.contains(id)){
                        filtered.add(agreement);
                    }
                }
            }
            return filtered;
        }
        return agreements;
	}
}
