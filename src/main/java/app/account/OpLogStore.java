/*
 * Two FIFO queues share one lock. add fills the batch for the next upload, enqueue parks records
 * that arrive during an upload, poll moves the oldest parked record into the batch, and clear
 * empties the batch once an upload ends. The getters return copies, so callers can iterate them
 * without holding the lock.
 */
package app.account;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The operation-log records of the process: the queue that the next upload sends, and the records
 * that came in while an upload was running and wait for the next one.
 */
public final class OpLogStore {
    private static OpLogStore instance;
    private final Queue<OpLogRecord> queue = new ArrayDeque<>();
    private final Queue<OpLogRecord> waiting = new ArrayDeque<>();

    private OpLogStore() {
    }

    /**
     * The context is not used; the first call creates the single store for the process.
     */
    public static synchronized OpLogStore getInstance(Context context) {
        if (instance == null) {
            instance = new OpLogStore();
        }
        return instance;
    }

    /** Adds a record to the next upload. */
    public synchronized void add(OpLogRecord record) {
        queue.add(record);
    }

    /** Keeps a record that came in during an upload for a later one. */
    public synchronized void enqueue(OpLogRecord record) {
        waiting.add(record);
    }

    public synchronized Queue<OpLogRecord> getQueue() {
        return new ArrayDeque<>(queue);
    }

    /** The records waiting for a later upload. */
    public synchronized Collection<OpLogRecord> getWaiting() {
        return new ArrayList<>(waiting);
    }

    /** Moves the oldest waiting record into the next upload. */
    public synchronized void poll() {
        // One record per call, so draining the parked records takes as many polls as getWaiting
        // returned.
        OpLogRecord record = waiting.poll();
        if (record != null) {
            queue.add(record);
        }
    }

    /** Drops the records of the upload that has ended. */
    public synchronized void clear() {
        queue.clear();
    }

    /**
     * The upload text: the queued records as a JSON array.
     */
    @Override
    public synchronized String toString() {
        JSONArray array = new JSONArray();
        try {
            for (OpLogRecord record : queue) {
                array.put(record.toJson());
            }
        } catch (JSONException e) {
            HwIdLog.error("OpLogStore", "record not added to the upload", true);
        }
        return array.toString();
    }
}
