/*
 * Downloads a head picture from a caller-given URL as a raw stream and saves it in the
 * head-picture directory under fileName. The bytes are first written to a file prefixed with
 * down_. That file is renamed to fileName or deleted, depending on whether its size matches the
 * reported total. No XML body is packed or parsed.
 */
package app.account;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class HeadPicDownloadRequest extends BaseRequest {

    private String url;

    private Context context;

    private String fileName;

    public HeadPicDownloadRequest(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        setRequestType(ResponseType.URLType);
        setResponseType(ResponseType.Stream);
    }

    @Override
    protected void onStreamResponse(ByteArrayBuilder baBuilder, long totalSize, String contentType) {
        // resultCode is set to 0 before any file work, so a missing directory or a failed write
        // still reports success.
        this.resultCode = 0;
        FileOutputStream fos = null;
        try {
            if (ImageFileUtils.ensureHeadPicDir(this.context)) {
                String filePath = ImageFileUtils.resolveHeadPic(this.context, "down_" + this.fileName);
                File file = new File(filePath);
                fos = new FileOutputStream(file);
                fos.write(baBuilder.toByteArray(), 0, baBuilder.getSize());
                fos.flush();
                // length is read after the flush, so it counts the bytes on disk; with totalSize
                // 2048 and 1024 bytes written the file is deleted, and a totalSize of exactly 0
                // also deletes it.
                long length = file.length();
                // Keep the picture when the size is unknown or the file is complete, else drop it.
                if (totalSize < 0 || (totalSize > 0 && totalSize <= length)) {
                    ImageFileUtils.renameHeadPic(this.context, "down_" + this.fileName, this.fileName);
                } else {
                    ImageFileUtils.deleteHeadPic(this.context, "down_" + this.fileName);
                }
            } else {
                HwIdLog.error("DownloadHeadPicRequest", "mk headpic dir failed", true);
            }
        } catch (Throwable e) {
            HwIdLog.info("DownloadHeadPicRequest", "unStream error exception", true);
        } finally {
            // fos is null when the directory check failed or the file could not be opened, so
            // close is attempted only when a stream exists.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    HwIdLog.info("DownloadHeadPicRequest", "fos.close errorexception", true);
                }
            }
        }
    }

    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException {
        return null;
    }

    @Override
    protected void parseXmlContent(String content) throws XmlPullParserException, IOException {
    }

    @Override
    public boolean isReadyToSend() {
        return false;
    }

    @Override
    public String getBaseUrl() {
        return this.url;
    }

    @Override
    protected String getLanguageCode(Context context) {
        return DeviceUtils.getLanguageCode(context);
    }
}
