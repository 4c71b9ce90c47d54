/*
 * fail() always throws an IllegalStateException with no message, so it never returns.
 */
package unnamed;

public final class Errors {
    public static void fail() {
        throw new IllegalStateException();
    }
}
