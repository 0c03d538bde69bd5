package app.account;

/**
 * Query services interface.
 */
public interface GrsQueryService {

    /**
     * Get query result.
     * @param requestInfo Request parameters to query GRS server addresses.
     * @param grsServerInfo Effective GRS server address.
     * @param resultCallback Query result callback.
     */
    void query(RequestInfo requestInfo, GrsServerBean grsServerInfo, GrsResultCallback<GrsResult> resultCallback);
}
