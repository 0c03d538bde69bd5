/*
 * Closes an input stream when it is non-null, logging and swallowing any IOException so that
 * callers can close it inside finally blocks.
 */
package app.account;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    public static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                HwIdLog.error("StreamUtil", "close InputStream error!" + e.getClass().getSimpleName(), true);
            }
        }
    }
}
