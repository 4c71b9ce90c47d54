/*
 * Compresses and inflates whole byte arrays in memory with java.util.zip; decompress reads to the
 * end of the stream and throws an IOException on data that is not gzip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // The close must come before toByteArray, because closing finishes the deflate output and
        // writes the gzip trailer.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        return IoUtils.readBytes(new GZIPInputStream(new ByteArrayInputStream(data)));
    }
}
