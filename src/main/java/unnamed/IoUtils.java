/*
 * Small stream helpers. readBytes copies an InputStream into memory in 8 KiB chunks until read
 * returns -1 and leaves that stream open. The File overload opens its own FileInputStream and
 * always closes it, even when reading throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class IoUtils {
    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        // Writes the encoded bytes only; the stream is neither flushed nor closed.
        out.write(text.getBytes(charset));
    }

    // Closes the stream; a failure to close is kept on the original throwable.
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable t) {
            // Any close failure, even an Error, is attached to cause so that it does not hide the
            // first failure. A null cause throws a NullPointerException here.
            cause.addSuppressed(t);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return readBytes(in);
        } finally {
            in.close();
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
