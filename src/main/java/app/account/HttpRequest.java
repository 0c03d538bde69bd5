/*
 * Interface for requests; HttpExecutor takes the host from getUrl.
 */
package app.account;

import java.io.IOException;
import java.net.URL;

/**
 * Http request interface
 */
public interface HttpRequest {
    URL getUrl() throws IOException;
}
