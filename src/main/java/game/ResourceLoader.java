// Singleton reader of raw resource bytes from the jar.
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

    private static ResourceLoader instance;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /** Reads the whole resource "/" + name. */
    public byte[] readBytes(String name) throws IOException {
        // The leading "/" makes the name absolute from the jar root, and getResourceAsStream
        // returns null for a missing resource, so the check below turns that into an IOException
        // naming it.
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // Copies up to 1024 bytes per read until end of stream; an empty resource yields a
            // zero-length array.
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether the copy succeeds or a read throws.
            in.close();
        }
    }
}
