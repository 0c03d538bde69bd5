package app.account;

import android.content.Context;

/**
 * Client state an API call reads: app id, connection flag, connector class name and context.
 */
public interface ApiClient {
    String getAppId();

    boolean isConnected();

    String getConnectorClassName();

    Context getContext();
}
