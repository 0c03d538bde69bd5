/*
 * Collects chunks of bytes into one array that grows as needed and hands back a copy trimmed to
 * the bytes written so far.
 */
package app.account;

import java.util.Arrays;

/**
 * A growable byte buffer for response bodies.
 */
public class ByteArrayBuilder {
    private byte[] buffer;

    private int size;

    public ByteArrayBuilder() {
        this(1024);
    }

    public ByteArrayBuilder(int capacity) {
        this.buffer = new byte[Math.max(capacity, 16)];
    }

    public void append(byte[] bytes, int length) {
        if (size + length > buffer.length) {
            // Doubles the array, or grows it to exactly the needed size when doubling is too
            // little: 16 bytes holding 10, then appending 40, gives 50.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, size + length));
        }
        System.arraycopy(bytes, 0, buffer, size, length);
        size += length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, size);
    }

    public int getSize() {
        return size;
    }
}
