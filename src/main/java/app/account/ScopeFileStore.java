/*
 * Reads and writes a single Serializable object at a fixed file path, one whole object per call.
 * write replaces whatever the file held.
 */
package app.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One object kept in one file by Java serialization.
 */
public final class ScopeFileStore<T extends Serializable> {
    private final String path;

    public ScopeFileStore(String path) {
        this.path = path;
    }

    /**
     * The stored object, or null when the file does not exist.
     */
    @SuppressWarnings("unchecked")
    public T read() throws IOException, ClassNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked, so an object of another class fails only where the caller
            // uses it as T. A corrupt file surfaces as IOException or ClassNotFoundException.
            return (T) in.readObject();
        }
    }

    public void write(T value) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // A bare file name has no parent. Otherwise missing directories are created first, and a
        // failure to create them is thrown here rather than left to the stream.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Failed to create " + dir);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        }
    }
}
