/*
 * Fetches an image from a caller-given URL as a raw stream and keeps its bytes in memory for
 * getBundle to return; no XML body is packed or parsed.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SecReleaseNumPicRequest extends BaseRequest {

    private byte[] imageBytes = null;

    private String url;

    public SecReleaseNumPicRequest(String url) {
        this.url = url;
        setRequestType(ResponseType.URLType);
        setResponseType(ResponseType.Stream);
    }

    @Override
    protected void onStreamResponse(ByteArrayBuilder baBuilder, long totalSize, String contentType) {
        this.resultCode = 0;
        // The whole body is held as one array; until a stream response arrives, imageBytes stays
        // null and getBundle stores null under its key.
        this.imageBytes = baBuilder.toByteArray();
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        bundle.putByteArray("sec_release_num_pic_byte", this.imageBytes);
        return bundle;
    }

    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
        return null;
    }

    @Override
    protected void parseXmlContent(String str) throws XmlPullParserException, IOException {
    }

    @Override
    public String getBaseUrl() {
        return this.url;
    }

    @Override
    public boolean isReadyToSend() {
        return false;
    }
}
