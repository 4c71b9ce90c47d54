/*
 * Stores the given array itself, not a copy.
 */
package unnamed;

public final class SecurityToken {
    public final byte[] data;

    public SecurityToken(byte[] data) {
        this.data = data;
    }
}
