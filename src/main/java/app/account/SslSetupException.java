/*
 * Checked exception for TLS setup failures, carrying a message and cause.
 */
package app.account;

public class SslSetupException extends Exception {
    public SslSetupException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
