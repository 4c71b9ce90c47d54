/*
 * Raw replies come from the package-private five-argument constructor and have text null. Decoded
 * replies come from the public four-argument constructor and have body null.
 */
package unnamed;

/**
 * A reply: raw (body bytes, maybe gzipped) as HttpClient receives it, or decoded to text.
 */
public final class NetResponse {
    public final String header;
    public final String text;
    public final int code;
    public final boolean gzipped;
    public final byte[] body;

    public NetResponse(String header, String text, int code, boolean gzipped) {
        this(header, text, code, gzipped, null);
    }

    NetResponse(String header, String text, int code, boolean gzipped, byte[] body) {
        this.header = header;
        this.text = text;
        this.code = code;
        this.gzipped = gzipped;
        this.body = body;
    }
}
