package app.account;

/**
 * Query result callback.
 *
 * @param <T> Return parameters during function execution.
 */
public interface GrsResultCallback<T extends KeyValuePair> {

    /**
     * Return parameters during execution.
     *
     * @param resultPair Return parameters for the query.
     */
    void onResult(T resultPair);
}
