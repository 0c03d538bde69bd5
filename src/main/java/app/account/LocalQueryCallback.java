package app.account;

/**
 * Local query callback.
 */
public interface LocalQueryCallback {

    /**
     * When query error, the callback method is run.
     *
     * @param errCode error code.
     */
    void onError(int errCode);

    /**
     * When query success, the services information callback.
     *
     * @param results services information.
     */
    void onResult(String results);
}
