/*
 * Holds one app's package name as an immutable value.
 */
package unnamed;

public final class AppEntry {
    public final String packageName;

    public AppEntry(String packageName) {
        this.packageName = packageName;
    }
}
