package app.account;

/**
 * String result callback.
 */
public interface StringResultCallback {

    /**
     * When query success, the callback method is run.
     *
     * @param result query result.
     */
    void onResult(String result);

    /**
     * When query error, the callback method is run.
     *
     * @param errCode error code.
     */
    void onFailure(int errCode);

}
