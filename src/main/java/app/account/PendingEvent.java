package app.account;

/**
 * Key/value pair that holds an event in the tracker's queue until flushPending replays it.
 */
public class PendingEvent {
    private String key;
    private String value;

    public PendingEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
