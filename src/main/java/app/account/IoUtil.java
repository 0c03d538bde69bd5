/*
 * A static helper for closing streams in finally blocks: a null argument does nothing, and an
 * IOException from close is logged as a warning instead of being thrown.
 */
package app.account;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Closes a stream, ignoring null and close failures.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                GrsLogger.logWarn("closeQuietly IOException", false);
            }
        }
    }
}
