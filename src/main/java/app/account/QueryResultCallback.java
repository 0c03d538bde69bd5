package app.account;

import java.util.Map;

/**
 * query result callback.
 */
public interface QueryResultCallback {

    /**
     * When query success, the callback method is run.
     *
     * @param resultObjectService result object service.
     */
    void onSuccess(Map<String, String> resultObjectService);

    /**
     * When query error, the callback method is run.
     *
     * @param errCode error code.
     */
    void onError(int errCode);

}
