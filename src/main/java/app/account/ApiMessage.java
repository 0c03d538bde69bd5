/*
 * Marker interface, without members, for request and response payloads.
 */
package app.account;

public interface ApiMessage {

}
