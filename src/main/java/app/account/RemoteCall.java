/*
 * execute returns a string result or throws a JSON, I/O or timeout exception.
 */
package app.account;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

abstract public class RemoteCall {

    abstract public String execute() throws JSONException, IOException, TimeoutException;

}
