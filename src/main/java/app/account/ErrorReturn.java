/*
 * An immutable value holder: the constructor sets all four fields once and they are only read
 * through getters. None of the strings is checked for null, and errorCode has no range defined
 * here.
 */
package app.account;

/**
 * An OAuth gateway error: its code, reason, extra text (the server's raw answer) and the
 * authorize URL the server may name.
 */
public class ErrorReturn {
    private final int errorCode;

    private final String errorReason;

    private final String extra;

    private final String authorizeUrl;

    public ErrorReturn(int errorCode, String errorReason, String extra, String authorizeUrl) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.extra = extra;
        this.authorizeUrl = authorizeUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getExtra() {
        return extra;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }
}
