package app.account;

import android.content.Context;

/**
 * Client state an API call reads: app id, connection flag, token and context.
 */
public interface ApiClient {
    String getAppId();

    boolean isConnected();

    String getToken();

    Context getContext();
}
