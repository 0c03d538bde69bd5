/*
 * Wraps a JSON object as a push message whose command byte is fixed at 0x43, and hands back that
 * same object to readers.
 */
package app.account;

import org.json.JSONObject;

/**
 * A push message carrying a JSON body (command 0x43), such as a token response with cmdid 249.
 */
public class DecoupledPushMessage extends PushMessage {
    private final JSONObject json;

    public DecoupledPushMessage(JSONObject json) {
        super((byte) 0x43);
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
