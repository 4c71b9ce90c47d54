/*
 * A replaceable static config whose version starts at "1.0.0".
 */
package unnamed;

public final class LocalConfigHolder {
    public static LocalConfig config = new LocalConfig("1.0.0");
}
