/*
 * Asks the server to check a device for an account and reads back a bindDeviceFlag that is trusted
 * only if the reply's signature verifies. packRequest obtains a fresh salt from SignatureUtils and
 * stores it on the request, so it must run before parseXmlContent, and the reply must echo that
 * salt. While parsing, SignedResponse collects the elements inside CheckDeviceRsp except
 * resultDigest. verifySignature then sorts them by name, joins them as name=value pairs separated
 * by '&' and checks the digest with a fixed key. A successful result whose check fails forces the
 * flag to 1, and getBindDeviceFlag turns the stored string into an int.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CheckDeviceRequest extends BaseRequest {

    private String accountType;

    private String checkUrl = (getAppKey() + "/IUserDeviceMng/checkDevice");

    private Context context = null;

    private String salt;

    private String userAccount;

    /**
     * Starts empty, which getBindDeviceFlag cannot parse, so it reports 2 until a reply sets the
     * flag.
     */
    private String bindDeviceFlag = "";

    /**
     * Accumulates the name/value pairs of one reply and tracks whether the parser is currently
     * inside the CheckDeviceRsp element.
     */
    public static class SignedResponse {

        private String resultDigest;

        private String salt;

        private boolean inResponse = false;

        private List<Pair<String, String>> fields = new ArrayList();

        /**
         * resultDigest is held apart because it is the signature rather than signed data; salt is
         * kept both for the echo check and as an ordinary signed field. Duplicate names are all
         * kept.
         */
        public void addField(String name, String value) throws XmlPullParserException, IOException {
            if ("resultDigest".equals(name)) {
                this.resultDigest = value;
            } else {
                if ("salt".equals(name)) {
                    this.salt = value;
                }
                this.fields.add(new Pair(name, value));
            }
        }

        public boolean isInResponse() {
            return this.inResponse;
        }

        public void onStartTag(String name) {
            if ("CheckDeviceRsp".equals(name)) {
                this.inResponse = true;
            }
        }

        public void onEndTag(String name) {
            if ("CheckDeviceRsp".equals(name)) {
                this.inResponse = false;
            }
        }

        /**
         * Sorts the list in place by name using String.compareTo, so uppercase names come before
         * lowercase ones, and returns the same list; the sort is stable, so duplicate names keep
         * document order.
         */
        static List<Pair<String, String>> sortFields(List<Pair<String, String>> fields) {
            Collections.sort(fields, new Comparator() {
                public int compareFields(Pair<String, String> field1, Pair<String, String> field2) {
                    return field1.first.compareTo(field2.first);
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareFields((Pair) first, (Pair) second);
                }
            });
            return fields;
        }

        // The fields, sorted by name and joined as name=value pairs, must match the response digest.
        public boolean verifySignature(String salt) {
            // A missing salt in the reply, or one that differs from the salt sent, fails at once;
            // if packRequest never ran, the argument is null and this check also fails.
            if (this.salt != null && this.salt.equals(salt)) {
                StringBuilder signData = new StringBuilder();
                List<Pair<String, String>> sortedFields = sortFields(this.fields);
                int n = sortedFields.size();
                int i = 0;
                while (i < n) {
                    signData.append(sortedFields.get(i).first).append("=").append(sortedFields.get(i).second);
                    // For fields b=2 and a=1 the signed text is a=1&b=2, with no trailing '&'; no
                    // fields at all gives an empty string.
                    if (i != n - 1) {
                        signData.append('&');
                    }
                    i++;
                }
                if (SignatureUtils.verify(signData.toString(), this.resultDigest, SignatureUtils.VERIFY_KEY)) {
                    return true;
                }
            }
            return false;
        }
    }

    public CheckDeviceRequest(Context context, String userAccount, String accountType) {
        this.context = context;
        setUserAccount(userAccount);
        setAccountType(accountType);
        setUiHandlerAllErrCode(true);
    }

    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = XmlHelper.newXmlSerializer(bos);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "CheckDeviceReq");
            XmlHelper.writeTextTag(serializer, "version", "26500");
            XmlHelper.writeTextTag(serializer, "userAccount", this.userAccount);
            XmlHelper.writeTextTag(serializer, "accountType", this.accountType);
            XmlHelper.writeTextTag(serializer, "reqClientType", "7");
            XmlHelper.writeTextTag(serializer, "uuid", LocalDeviceInfo.getUuid(this.context));
            XmlHelper.writeTextTag(serializer, "languageCode", getLanguageCode(this.context));
            // The salt is stored before it is written so parseXmlContent can later compare the
            // echoed value; each pack call replaces it.
            this.salt = SignatureUtils.generateSalt();
            XmlHelper.writeTextTag(serializer, "salt", this.salt);
            serializer.endTag(null, "CheckDeviceReq");
            serializer.endDocument();
            return bos.toString("UTF-8");
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                HwIdLog.error("CheckDeviceRequest", "exception", true);
            }
        }
    }

    /**
     * Only elements inside CheckDeviceRsp are recorded; nextText moves the parser to the element's
     * end tag, so an element with child elements makes it throw.
     */
    private void parseField(SignedResponse signedResponse, XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if (signedResponse.isInResponse()) {
            String value = parser.nextText();
            signedResponse.addField(tag, value);
            if ("bindDeviceFlag".equals(tag)) {
                this.bindDeviceFlag = value;
            }
        }
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
        SignedResponse signedResponse = new SignedResponse();
        XmlPullParser parser = XmlHelper.newPullParser(content.getBytes("UTF-8"));
        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String tag = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("result".equals(tag)) {
                        this.resultCode = ImageFileUtils.parseIntSafe(parser.getAttributeValue(null, "resultCode"));
                    }
                    if (this.resultCode == 0) {
                        parseField(signedResponse, parser, tag);
                    } else if ("errorCode".equals(tag)) {
                        this.errorCode = ImageFileUtils.parseIntSafe(parser.nextText());
                    } else if ("errorDesc".equals(tag)) {
                        this.errorDesc = parser.nextText();
                    }
                    // onStartTag runs after parseField, so the CheckDeviceRsp start tag is not
                    // itself recorded; inResponse turns on only for the elements after it.
                    signedResponse.onStartTag(tag);
                    break;
                case XmlPullParser.END_TAG:
                    signedResponse.onEndTag(tag);
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        // Error replies skip signature checking. When the result is an error or the signature
        // verifies, only errorCode 70002076 changes the flag, by copying that number into it;
        // otherwise the flag stays as parsed.
        if (this.resultCode != 0 || signedResponse.verifySignature(this.salt)) {
            if (this.errorCode == 70002076) {
                HwIdLog.info("CheckDeviceRequest", "account is forzen.", true);
                this.bindDeviceFlag = String.valueOf(70002076);
                return;
            }
            return;
        }
        // Reached only for resultCode 0 with a failed check, so any parsed flag is discarded in
        // favour of 1.
        this.bindDeviceFlag = String.valueOf(1);
        HwIdLog.error("CheckDeviceRequest", "Failed to verify the digital signature of CheckDevice response.", true);
    }

    @Override
    public String getBaseUrl() {
        return this.checkUrl;
    }

    /**
     * An empty type is derived from userAccount, which is why the constructor sets the account
     * first.
     */
    public void setAccountType(String accountType) {
        if (TextUtils.isEmpty(accountType)) {
            this.accountType = DeviceUtils.getAccountType(this.userAccount);
        } else {
            this.accountType = accountType;
        }
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getBindDeviceFlag() {
        try {
            return Integer.parseInt(this.bindDeviceFlag);
        } catch (NumberFormatException e) {
            HwIdLog.error("CheckDeviceRequest", "get bind flag NumberFormatException", true);
            return 2;
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putString("bindDeviceFlag", this.bindDeviceFlag);
        return bundle;
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }
}
