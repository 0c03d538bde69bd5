/*
 * Holds the HTTP status of a probe and renders it as a log fragment such as "ping rspCode 200".
 */
package app.account;

public final class PingResponse implements HttpResponse {
    private final int rspCode;

    public PingResponse(int rspCode) {
        this.rspCode = rspCode;
    }

    public String describe() {
        StringBuilder result = new StringBuilder();
        result.append("ping rspCode ").append(rspCode);

        return result.toString();
    }
}
