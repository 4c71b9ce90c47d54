/*
 * A mutable static version code that starts at 1.
 */
package unnamed;

public final class VersionInfo {
    public static int code = 1;
}
