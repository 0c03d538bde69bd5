/*
 * Performs one HTTP GET per open/close cycle, copying a 200 response body into a caller's stream
 * and the first value of each response header into a caller's map. request calls open, which
 * builds the connection with 20-second timeouts, applies the socket factory from SslUtil for
 * HTTPS, and adds the constructor's headers as request properties. The status field is shared
 * state: open sets it to 0 and close resets it to -1 and disconnects, so callers must call close
 * between requests.
 */
package app.account;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpConnection
 * 支持SSL加密传输
 * 
 */

public class DefaultHttpConnection implements HttpConnection {
	
	/**
     * HttpURLConnection实例
     */
    private HttpURLConnection connection;
    
    /**
     * 请求头
     */
    private Map<String, String> headers = null;
    
    /**
     * 请求状态
     */
    private int status = -1;
	
	public DefaultHttpConnection() {
	}
	
    public DefaultHttpConnection(Map<String, String> headers) {
        this.headers = headers;
    }
    
    @Override
    public void close() {
        // Resetting to -1 is what lets the next open build a fresh connection; without it open
        // would return early and keep the disconnected one.
        status = -1;
        if (connection != null) {
            connection.disconnect();
        }
    }
    
    private void addRequestProperties(Map<String, String> headers) {
        // A null or empty map adds no properties; addRequestProperty adds rather than replaces, so
        // a key already present gains another value.
        if (headers != null && headers.size() > 0) {
            for (Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.addRequestProperty(key, value);
            }
        }
    }
    
    @Override
    public int request(String url, OutputStream out, Map<String, String> headers) throws IOException {
        int statusCode;
        InputStream inputStream = null;

        try {
            open(url);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request; any code other than 200 is returned with nothing
            // written to out and the headers map left untouched.
            statusCode = connection.getResponseCode();
            GrsLogger.logError("statusCode---- " + statusCode, false);
            if (statusCode == 200) {
                inputStream = connection.getInputStream();
                copyHeaders(connection.getHeaderFields(), headers);
                // The buffered wrapper and copyStream both work in 4096-byte blocks; out is
                // flushed but left open, since the caller owns it.
                copyStream(new BufferedInputStream(inputStream, 4096), out);
                out.flush();
            }
                
        } finally {
            // Only the input stream is closed here; the connection itself stays open until close
            // is called.
            IoUtil.closeQuietly(inputStream);
        }
        return statusCode;
    }
    
    private void copyHeaders(Map<String, List<String>> origin, Map<String, String> header) {
        if (origin != null && origin.size() > 0) {
            for (Entry<String, List<String>> entry : origin.entrySet()) {
                // Only the first value of each header is kept, and a key already in the caller's
                // map is overwritten.
                header.put(entry.getKey(), entry.getValue().get(0));
            }
        }
    }

	private void open(String url) throws IOException {
        // 状态0表示连接已打开
        if (status == 0) {
            GrsLogger.logError("mStatus == STATUS_OPENED", false);
            return;
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            SslUtil.applySocketFactory((HttpsURLConnection) connection, GrsContextHolder.getInstance().getContext());
        }
        // Both timeouts are in milliseconds, so connecting and each read may block up to 20
        // seconds before an exception.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        addRequestProperties(headers);
        status = 0;
    }
	
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int len = -1;
        while (true) {
            len = inputStream.read(buffer);
            // read returns -1 only at end of stream; a zero-length read just loops again.
            if (-1 == len) {
                return;
            }
            outputStream.write(buffer, 0, len);
        }

    }
}
