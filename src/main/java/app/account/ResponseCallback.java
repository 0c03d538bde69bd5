/*
 * Reply channel a task uses: sendResponse for a result body, sendStatus for a status code alone.
 */
package app.account;

public interface ResponseCallback {
    void sendResponse(ApiMessage apiResponse);

    void sendStatus(int statusCode);
}
