/*
 * Stand-in for the analytics SDK's API-call event: a CallEvent of the "api call" kind.
 */
package app.account;

public class ApiCallEvent extends CallEvent {
    public ApiCallEvent() {
        super("HMS_API_CALLED");
    }
}
